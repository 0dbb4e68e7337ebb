/*
 * Decides when the rate prompt may appear and acts on the user's answer. The host builds it with a
 * context, which must be a FragmentActivity for mode 3, then calls loadConfig and loadPreferences
 * or applyPreferences, brackets each visit with startSession and endSession, and calls showIfReady
 * or showWithSource. The rated flag, show count, last shown time, session count and last session
 * time persist in SharedPreferences, while session timing sits in static fields shared by every
 * instance. The dialogs report back through the three listener fields, which open the store page,
 * mark the app rated, schedule the incentive and notify RateUsCallback.
 */
package app.ratedialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.utils.AppStore;
import app.utils.RemoteConfig;
import app.utils.event.EventLogger;

public class RateUsHelper {

    protected Context context;

    protected Handler handler;

    protected boolean rated;

    /**
     * Unix seconds of the last prompt, or of the first applyPreferences call if no prompt has been
     * shown yet.
     */
    protected int lastShownTime;

    protected int timesShown;

    protected AppStore storeType;

    protected ReminderListener reminderCallback;

    protected RateUsCallback callback;

    protected IncentiveListener incentiveCallback;

    /**
     * The static session fields are in seconds and carry over between startSession calls, so a
     * quick return continues the same session.
     */
    static protected int sessionEnd;

    protected int sessionTimeout = 300;

    protected int sessionCount;

    protected static int sessionDuration;

    public static int sessionStart;

    protected int lastSessionTime;

    protected SharedPreferences preferences;

    protected RateUsConfig config;

    EventLogger analytics;

    public interface HelperProvider {

        RateUsHelper getRateUsHelper();
    }

    public interface ReminderListener {
        void onRemind();
    }

    public interface RateUsCallback {
        void onRateFlowDone();
        void onNotNow();
        void onDeclined();
    }

    public interface IncentiveListener {
        void onIncentive(int reward);
    }

    public RateUsHelper(Context context) {
        this.context = context;
        this.storeType = AppStore.GOOGLE;
        this.handler = new Handler();
    }

    /**
     * With sessionTimeout 300, an end at 1000 and a start at 1200 keep the accumulated duration
     * and do not raise the count, while a start at 1400 clears it and counts and saves a new
     * session. preferences must already be set. lastSessionTime is read before the save, so it
     * holds the previous session's start, or now on the very first run.
     */
    private void recordSession() {
        sessionStart = (int)(System.currentTimeMillis()/1000);
        if(sessionEnd != 0) {
            int timelapse = sessionStart - sessionEnd;
            if (timelapse > sessionTimeout) {
                sessionEnd = 0;
                sessionDuration = 0;
            }
        }
        sessionCount = preferences.getInt("rate_us_session_count", 0);
        lastSessionTime = preferences.getInt("rate_us_last_session_time", sessionStart);

        if(sessionDuration == 0) {
            logDebug("Rate Us - Session New");
            sessionCount++;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("rate_us_session_count", sessionCount);
            editor.putInt("rate_us_last_session_time", sessionStart);
            editor.apply();
        }
        logDebug("Rate Us - Session Count: " + sessionCount + " Last Session Time: " + lastSessionTime);
    }

    public void applyPreferences(SharedPreferences preferences) {
        // The preferences cannot be swapped once a session has started with earlier ones.
        if(this.preferences != null && sessionStart > 0) {
            Log.e("RateUsHelper", "Cannot set preferences after onStart() is called!");
            return;
        }
        this.preferences = preferences;
        rated = preferences.getBoolean("rated_us", false);
        lastShownTime = preferences.getInt("rate_us_last_shown", 0);
        // On first use, the current time is stored as the last shown time, so minWait counts from
        // now: with 3600 the first prompt can come an hour later.
        if(lastShownTime == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            lastShownTime = (int)(System.currentTimeMillis()/1000);
            editor.putInt("rate_us_last_shown", lastShownTime);
            editor.apply();
        }
        timesShown = preferences.getInt("rate_us_times_shown", 0);
    }

    public boolean isRated() {
        return rated;
    }

    public void loadDefaultPreferences() {
        loadPreferences(null);
    }

    public void startSession() {
        recordSession();
    }

    public void endSession() {
        sessionEnd = (int)(System.currentTimeMillis()/1000);
        // Adds this visit's length to the total that sessionElapsed and the timeout check in
        // recordSession rely on.
        sessionDuration += (sessionEnd - sessionStart);
    }

    public void dismissPrompt() {
        // Result 0 goes through handleRateResult like a rating: the store page opens and the app
        // is marked rated.
        handleRateResult(0);
    }

    /**
     * Makes canRate false from now on; used for ratings and declines alike, and needs preferences
     * set.
     */
    public void markRated() {
        rated = true;
        //Save rating information
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("rated_us", rated);
        editor.apply();
    }

    /**
     * Receives the rating codes: 1 or 21 from RateDialog, 24 or 25 from the star fragment.
     */
    public RateDialog.ResultListener rateListener = new RateDialog.ResultListener() {
        @Override
        public void onResult(int action) {
            handleRateResult(action);
        }
    };

    public RateDialog.ResultListener notReallyListener = new RateDialog.ResultListener() {
        @Override
        public void onResult(int action) {
            // Only 22, from "No, thanks" after "Not really" in mode 2, stops future prompts; 0, 1
            // and 21 only lead to onNotNow.
            if(action == 22) {
                //Record that the user declined
                markRated();
            }
            if(callback != null) {
                callback.onNotNow();
            }
        }
    };

    /**
     * Given to RateDialog as its feedback listener only when a reminder callback is set.
     */
    public RateDialog.ResultListener declineListener = new RateDialog.ResultListener() {
        @Override
        public void onResult(int action) {
            markRated();
            if(reminderCallback != null) {
                reminderCallback.onRemind();
            }
            if(callback != null) {
                callback.onDeclined();
            }
        }
    };

    /**
     * This call should be made after {@link #loadDefaultPreferences} or {@link #applyPreferences}.
     */
    public boolean showAutoPrompt() {
        // With delayShow 2, the dialog is posted after 2000 ms; timing conditions are not checked
        // here.
        return showDialogWithDelay((long)(1000 * config.delayShow), "auto_prompt");
    }

    /**
     * With sessionStart 1000, now 1100 and 120 seconds carried from joined visits, the result is
     * 220, which passes a sessionMinWait of 180.
     */
    private int sessionElapsed(int now) {
        return now - sessionStart + sessionDuration;
    }

    private boolean checkSession(int now) {
        if(sessionCount < config.sessionMinCount) {
            logDebug("min sessions count hasn't been passed");
            return false;
        }
        if(now - lastSessionTime > config.sessionMaxInterval) {
            logDebug("the last session time wasn't recent enough");
            return false;
        }
        if(sessionElapsed(now) < config.sessionMinWait) {
            logDebug("the time from the start of the session wasn't long enough");
            return false;
        }
        return true;
    }

    private boolean checkMinProgress(int progress) {
        //Check the progress level
        if(progress != -1 && progress < config.minProgress) {
            logDebug("min progress hasn't been reached");
            return false;
        }
        return true;
    }

    /**
     * With minWait 3600 and lastShownTime 10000, the first prompt passes from now 13600; after one
     * has been shown, showInterval applies instead.
     */
    private boolean checkTime(int now) {
        //Check the time passed since the dialog was last shown
        if(timesShown == 0) {
            //This is the first time the dialog will be presented.
            if (lastShownTime + config.minWait <= now) {
                return true;
            }
            logDebug("its less than min_wait time");
            return false;
        } else {
            //This dialog was shown at least once before
            if (lastShownTime + config.showInterval <= now) {
                return true;
            }
            logDebug("its less than show_interval time");
            return false;
        }
    }

    private boolean isShowLimitReached() {
        if(config.showLimit <= 0) {
            return false;
        }
        return timesShown >= config.showLimit;
    }

    public void loadPreferences(SharedPreferences preferences) {
        // null selects the private preferences file "rate_us".
        if(preferences == null) {
            preferences = context.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
        }
        applyPreferences(preferences);
    }

    public boolean showIfReady(int progress) {
        if(checkDialogConditions(progress)) {
            return showAutoPrompt();
        }
        logDebug("showDialog(): Show Dialog Failed");
        return false;
    }

    private void logDebug(String msg) {
    }

    public void setReminderCallback(ReminderListener reminderCallback) {
        this.reminderCallback = reminderCallback;
    }

    public void setIncentiveCallback(IncentiveListener incentiveCallback) {
        this.incentiveCallback = incentiveCallback;
    }

    public void setCallback(RateUsCallback callback) {
        this.callback = callback;
    }

    public void loadConfig(RemoteConfig rc) {
        config = new RateUsConfig();
        config.loadFrom(rc);
    }

    public void setAnalytics(EventLogger analytics) {
        this.analytics = analytics;
    }

    public boolean showWithSource(String source) {
        return showDialogWithDelay(0L, source);
    }

    public boolean showDialogWithDelay(long delay, final String source) {
        // Only canRate and the context are checked; timing and limits are left to
        // checkDialogConditions.
        if(!canRate() || context == null) {
            logDebug("showDialogUnconditionallyWithDelay(): Show Dialog Failed");
            return false;
        }
        if(getAnalytics() != null) {
            getAnalytics().logEvent("rate_us_dialog_open", "source", source);
        }
        // The count and time are saved when the dialog is scheduled, before the delayed show.
        SharedPreferences.Editor editor = preferences.edit();
        timesShown++;
        editor.putInt("rate_us_times_shown", timesShown);
        lastShownTime = (int)(System.currentTimeMillis()/1000);
        editor.putInt("rate_us_last_shown", lastShownTime);
        editor.apply();

        if(config.mode == 1 || config.mode == 2) {
            final RateDialog dialog = new RateDialog(context);
            dialog.setConfig(config);

            dialog.setRateListener(rateListener);
            // Without a reminder callback, the dialog gets no feedback listener, which switches
            // its feedback button off.
            dialog.setFeedbackListener(reminderCallback != null ? declineListener : null);
            dialog.setLaterListener(notReallyListener);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, delay);
        } else if(config.mode == 3) {
            final RateDialogFragment fragment = RateDialogFragment.newInstance(config, source);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An IllegalStateException from show, such as after the activity has saved
                        // its state, is caught and the dialog is skipped.
                        if (context == null || ((FragmentActivity) context).getSupportFragmentManager() == null) {
                            logDebug("showNewRaeUsDialogHandler: context is null");
                        } else {
                            fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "rate_us_dialog");
                        }
                    } catch (IllegalStateException ex) {
                    }
                }
            }, delay);
        }
        return true;
    }

    public EventLogger getAnalytics() {
        return analytics;
    }

    /**
     * Returns with no change when context is null. The incentive runs incentiveDelay ms later
     * (3000 by default) and checks the callback again at that time.
     */
    public void handleRateResult(int result) {
        if(context == null) {
            return;
        }
        if(result != 25) {
            //Open Google Play if the user didn't provide feedback
            storeType.openAppPage(context, context.getPackageName());
        }
        //Record that the user rated the app. We'll never ask again
        markRated();

        if(config.incentiveEnabled) {
            if(incentiveCallback != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (incentiveCallback != null) {
                            incentiveCallback.onIncentive(config.incentiveAmount);
                        }
                    }
                }, config.incentiveDelay);
            }
        }
        if(callback != null) {
            callback.onRateFlowDone();
        }
    }

    /**
     * The checks run in this order: canRate, show limit, session, then the first-show shortcut,
     * minimum progress and time. With showOnProgress 30, a progress of 30 on the first show passes
     * even if minProgress or minWait would fail, but not if the session check fails.
     */
    public boolean checkDialogConditions(int progress) {
        if(!canRate()) {
            logDebug("checkDialogConditions() - canRate: Show Dialog Failed");
            return false;
        }

        int now = (int)(System.currentTimeMillis()/1000);

        if(isShowLimitReached()) {
            logDebug("show limit reached");
            logDebug("checkShownLimit(): Show Dialog Failed");
            return false;
        }

        if(!checkSession(now)) {
            logDebug("checkSession(): Show Dialog Failed");
            return false;
        }

        if(progress == config.showOnProgress && timesShown == 0) {
            logDebug("progress is equal to show_on_progress: We can show dialog");
            return true;
        }

        if(!checkMinProgress(progress)) {
            logDebug("checkMinProgress(): Show Dialog Failed");
            return false;
        }

        if(!checkTime(now)) {
            logDebug("checkTime(): Show Dialog Failed");
            return false;
        }
        return true;
    }

    /**
     * False until loadConfig has run, when the prompt is disabled in the config, or once markRated
     * has been called.
     */
    public boolean canRate() {
        if(config == null) {
            return false;
        }
        if(!config.promptEnabled) {
            return false;
        }
        if(rated) {
            return false;
        }
        return true;
    }
}
