package com.telvevel.logocore.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.config.ConfigManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: {@code mvn -B -q test -Dtest=StartApp}. Starts the game-server
 * stand-in on loopback, then the app as Android would, and prints the screen it reaches once the
 * start's background work has ended: the texts of the activity's window, then of each dialog over
 * it. The screenshot of them all goes to target/start.png. With -Dstart.standalone=true the
 * standalone-multiplayer setting is on.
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
        // the start's sign-in and sync end, and the "connecting" spinner they show with them
        AppRun.awaitBackgroundWork();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        List<View> windows = AppRun.windows(activity);
        for (View root : windows) {
            System.out.println(root == windows.get(0) ? "Screen: " + activity.getClass().getName() : "Dialog: " + dialogName(activity, root));
            for (String text : AppRun.visibleTexts(root)) {
                System.out.println("  " + text);
            }
        }
        System.out.println("Screenshot: " + AppRun.screenshot(activity, "target/start.png"));
    }

    /** The class of the dialog whose window this is: its fragment's, where a fragment shows it. */
    private static String dialogName(Activity activity, View root) {
        String name = fragmentName(((FragmentActivity) activity).getSupportFragmentManager(), root);
        if (name != null) return name;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow().getDecorView() == root) return dialog.getClass().getName();
        }
        return String.valueOf(((WindowManager.LayoutParams) root.getLayoutParams()).getTitle());
    }

    private static String fragmentName(FragmentManager manager, View root) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().getWindow().getDecorView() == root) {
                return fragment.getClass().getName();
            }
            String name = fragmentName(fragment.getChildFragmentManager(), root);
            if (name != null) return name;
        }
        return null;
    }
}
