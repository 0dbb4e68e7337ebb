/*
 * Checks the crash handler that CrashSafeApplication installs. An uncaught exception closes the
 * current activity, launches SplashActivity, kills the process and stamps the crash time. A crash
 * that comes too soon after the last one is passed on to the handler that stood behind the app's.
 * Each test resets the static handlingCrash flag, installs a handler of its own and then the
 * app's, and calls crash() to feed an exception to whichever default handler is in place.
 */
package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.SplashActivity;

import app.resources.CrashSafeApplication;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    /** Turns the handler's System.exit into an exception, so the test's JVM lives on. */
    private static final class NoExit extends SecurityManager {
        /**
         * Does nothing, so every permission other than exit stays granted while this manager is
         * installed.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing here stops System.exit before the JVM halts, and the exit status is kept in
            // the message.
            throw new SecurityException("exit " + status);
        }
    }

    private static void crash(Throwable error) {
        // The previous manager is saved so the finally block can put it back even when the handler
        // throws.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // This calls whatever default handler is installed at the moment, so setUpCrashHandler
            // must run first for the app's handler to be the one that receives the error.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void anUncaughtExceptionClosesTheScreenAndStartsTheAppAgainOnce() throws Exception {
        // handlingCrash is static and outlives a single test in the same JVM. A true value left
        // over would make the first crash here only be logged.
        ReflectionHelpers.setStaticField(CrashSafeApplication.class, "handlingCrash", false);
        // As on a device, a system handler stands behind the app's.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        ((CrashSafeApplication) RuntimeEnvironment.getApplication()).setUpCrashHandler();
        FragmentActivity activity = Steps.start();
        // Reads the launch intent once so that the read after the crash can only return the
        // restart.
        Steps.lastStarted();

        crash(new IllegalStateException("boom"));

        assertTrue(activity.isFinishing());
        Intent restart = Steps.lastStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The crash time must have been stamped during crash(); five seconds only needs to cover
        // the test's own run.
        assertTrue(System.currentTimeMillis() - GamePrefs.getLastCrashTime() < 5000);
        // a further crash in the same process is only logged
        crash(new IllegalStateException("again"));
        // handlingCrash is now true, so the second crash queues no new launch.
        assertNull(Steps.lastStarted());
    }

    @Test
    public void aSecondCrashWithinHalfASecondGoesToTheSystemHandler() throws Exception {
        ReflectionHelpers.setStaticField(CrashSafeApplication.class, "handlingCrash", false);
        Steps.start();
        Throwable[] seen = new Throwable[1];
        // This handler is set before setUpCrashHandler so it becomes the one the app's handler
        // passes errors on to. The one-slot array lets the lambda record what it received.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> seen[0] = error);
        ((CrashSafeApplication) RuntimeEnvironment.getApplication()).setUpCrashHandler();
        // A last crash stamped at this moment puts the next crash inside the half-second window.
        GamePrefs.setLastCrashTime(System.currentTimeMillis());

        Throwable error = new IllegalStateException("boom");
        crash(error);

        // assertSame proves the very same throwable was forwarded and not a wrapper around it.
        assertSame(error, seen[0]);
        assertNull(Steps.lastStarted());
    }
}
