package com.telvevel.logocore.views;

import android.app.Activity;
import android.content.Context;

import com.telvevel.logocore.models.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: {@code mvn -B -q test -Dtest=StartApp}. Starts the game-server
 * stand-in on loopback, then the app as Android would, and prints the screen it reaches; the
 * screenshot goes to target/start.png. With -Dstart.standalone=true the standalone-multiplayer
 * setting is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.useGameServer();
        if (Boolean.getBoolean("start.standalone")) {
            RuntimeEnvironment.getApplication()
                    .getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putBoolean("multiplayer_standalone_mode", true).commit();
        }
        Activity activity = AppRun.startFromLauncher();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppRun.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + AppRun.screenshot(activity, "target/start.png"));
    }
}
