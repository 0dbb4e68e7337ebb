/*
 * A full-screen launch screen that forwards to the multiplayer or main activity once it is
 * resumed. The forward is posted to the main thread on each resume, and a pause cancels it, so a
 * splash sent to the background never starts the next screen.
 */
package com.telvevel.logocore.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

public class SplashActivity extends FragmentActivity {
    private Handler handler;
    private Runnable launchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug("TestLaunchMode", "SplashActivity onCreate " + this);
        LogHelper.logDebug("TestLaunchMode", "SplashActivity task id: " + getTaskId());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.logDebug("TestLaunchMode", "SplashActivity onDestroy " + this);
        LogHelper.logDebug("TestLaunchMode", "SplashActivity A task id: " + getTaskId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a launch that is still queued, so leaving the splash before it runs does not
        // start the next activity.
        handler.removeCallbacks(launchTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.logDebug("TestLaunchMode", "SplashActivity onResume " + this);
        LogHelper.logDebug("TestLaunchMode", "SplashActivity A task id: " + getTaskId());

        // A new Handler and task are made on every resume, so the launch is posted again each time
        // the splash returns to the front.
        handler = new Handler();
        launchTask = new LaunchRunnable();
        handler.post(launchTask);
    }

    private class LaunchRunnable implements Runnable {
        @Override
        public void run() {
            Class clazz;
            // Standalone multiplayer mode opens MPMainActivity; any other mode opens MainActivity.
            if (ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
                clazz = MPMainActivity.class;
            } else {
                clazz = MainActivity.class;
            }
            Intent intent = new Intent(SplashActivity.this, clazz);
            // A tapped notification opens the launcher; its extras go on to the main screen.
            intent.putExtras(getIntent());
            // The launching intent itself (a link's data) goes on whole; multiplayer reads it there.
            intent.putExtra(Intent.EXTRA_INTENT, getIntent());
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target, which then
            // receives the intent through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so back from the main screen does
            // not return to it.
            finish();
        }
    }
}
