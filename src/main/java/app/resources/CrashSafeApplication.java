/*
 * Installs a process-wide uncaught-exception handler in attachBaseContext, keeps the application
 * context in a static for getAppContext, then runs AppInitializer in onCreate. The handler logs
 * every uncaught throwable and lets only the first one proceed. It stores that crash's time
 * through GamePrefs. If the previous stored crash was under 500 ms earlier, it passes the
 * exception to the handler that was default before; otherwise it calls CrashHandler.handleCrash.
 * If that path throws, the new error goes to the log and Crashlytics, and the original exception
 * goes to the previous default handler.
 */
package app.resources;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.utils.AppInitializer;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.activity.CrashHandler;
import com.telvevel.logocore.utils.activity.LastActivityTracker;

public class CrashSafeApplication extends Application
{
    private CrashHandler crashReporter;

    /**
     * Null until onCreate assigns it, so a crash handled between attachBaseContext and onCreate
     * passes null to handleCrash.
     */
    private static Context appContext;
    public static Context getAppContext()
    {
    	return appContext;
    }
    
    /**
     * Set by the first crash that gets past the check and never cleared in this class; volatile so
     * the write is visible to whichever thread crashes next.
     */
    private static volatile boolean handlingCrash;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // MultiDex.install has to run in attachBaseContext, before code from secondary dex files
        // is loaded.
        MultiDex.install (this);

        // Installed here rather than in onCreate so exceptions thrown by onCreate and
        // AppInitializer.initialize are caught too.
        this.setUpCrashHandler();

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        AppInitializer.initialize(this);
    }

    public void setUpCrashHandler()
    {
        this.crashReporter = new CrashHandler(this);

        // Captured before being replaced so both delegation paths below can reach it.
        final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
            	try
            	{

            		// Log it first, before trying to do anything else.
            		LogHelper.logError(LastActivityTracker.TAG, "Unhandled Exception!", ex);

            		// Later crashes are still logged by the line above, but nothing else happens
            		// for them.
            		if (handlingCrash)
            		{ // We are already handling one. Don't do anything else!
            			return;
            		}

            		handlingCrash = true;

            		long lastCrashTime = GamePrefs.getLastCrashTime();
            		long currentTime = System.currentTimeMillis();


            		// Saved before the comparison, so the next crash is measured against this one.
            		GamePrefs.setLastCrashTime(currentTime);

            		long timeDiff = currentTime - lastCrashTime;

            		LogHelper.logDebug(LastActivityTracker.TAG, "Crash time difference: " + timeDiff);
					// Example: last crash at 10000, now 10300, difference 300 is under 500, so the
					// previous default handler runs; at 10600 the difference is 600 and
					// CrashHandler runs instead.
					if (timeDiff < 500)
					{ // Crashed again within 500 ms: go directly to the default crash handler.
						defaultUEH.uncaughtException(thread, ex);
					}
					else
					{
						// Hand the crash to the app's own crash handler.
						crashReporter.handleCrash(getAppContext());
					}
				}
                catch (Throwable t)
                {
                	// The crash handling itself failed: log and report it.
                    LogHelper.logError(LastActivityTracker.TAG, "Unknown error occurred while closing Application!", t);
					FirebaseCrashlytics.getInstance().recordException(t);
					// Passes the original exception ex, not the handling error t.
					defaultUEH.uncaughtException(thread, ex);
                }
            }
        });
    }
}
