/*
 * Remembers the most recently created activity through lifecycle callbacks registered on the
 * application, holding it weakly so the activity can still be garbage collected. getLastActivity
 * returns it or null, and clearLastActivity drops it. A static helper fetches the ActivityManager
 * system service and throws a checked exception instead of returning null.
 */
package com.telvevel.logocore.utils.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvevel.logocore.utils.LogHelper;

import java.lang.ref.WeakReference;

public class LastActivityTracker {

    public static final String TAG = "a";

    /**
     * Starts empty, so getLastActivity returns null until an activity is created.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public LastActivityTracker(@NonNull Application application) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

                LogHelper.logDebug(TAG, "New Activity added: " + activity.toString());
                // Only creation updates the reference; resuming an earlier activity does not make
                // it the last one again.
                lastActivity     = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

                // NO OP
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

                // NO OP
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

                // NO OP
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

                // Destruction only logs; the reference stays until the activity is collected,
                // clearLastActivity runs or a new activity is created.
                LogHelper.logDebug(TAG, "Activity destroyed: " + activity.toString());
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

                // NO OP
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {

                // NO OP
            }
        });
    }

    @Nullable
    public Activity getLastActivity() {

        LogHelper.logDebug(TAG,"Get LastActivity: " + lastActivity.get());
        // The weak reference is read again here, so the result can differ from the logged value if
        // it was cleared in between.
        return lastActivity.get();
    }

    @NonNull
    public static ActivityManager getActivityManager(@NonNull final Context context) throws ServiceNotFoundException {

        return (ActivityManager)getSystemService(context, Context.ACTIVITY_SERVICE);
    }

    @NonNull
    private static Object getSystemService(@NonNull final Context context, @NonNull final String serviceName)
            throws ServiceNotFoundException {

        final Object service = context.getSystemService(serviceName);
        // Turns a null service into ServiceNotFoundException, so getActivityManager either returns
        // a non-null manager or throws.
        if (service == null) {

            throw new ServiceNotFoundException("Unable to load SystemService " + serviceName);
        }

        return service;
    }

    /**
     * Clears last activity.
     */
    public void clearLastActivity() {

        // Clears the current WeakReference in place; the next onActivityCreated replaces it with a
        // new one.
        lastActivity.clear();
    }

    static class ServiceNotFoundException extends Exception {

        ServiceNotFoundException(String detailMessage) {

            super(detailMessage);
        }
    }
}
