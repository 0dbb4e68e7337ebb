package com.telvevel.logocore.views;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: {@code mvn -B -q test -Dtest=StartApp}. Starts the app as Android
 * would and prints the screen it reaches; the screenshot goes to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.startFromLauncher();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppRun.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + AppRun.screenshot(activity, "target/start.png"));
    }
}
