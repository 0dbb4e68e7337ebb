/*
 * Coordinates interstitial and rewarded video ads over an AppLovin MAX wrapper, which exists only
 * when Config names the applovin_max provider. Callers ask it to load or show ads, and it applies
 * Config switches, request throttles and pacing rules kept in static timestamps and counters
 * before delegating to AppLovinAds. AppLovinAds reports display, hide, reward and reload events
 * back through the AdEventListener methods here, which update pacing state, award hints and notify
 * the caller's listener. initialize must run before any ad can load, and release ends this
 * instance's work.
 */
package com.telvevel.logocore.helpers.engagement.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.AppStateTracker;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.dialogs.QueuedDialogFragment;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AdManager implements AppLovinAds.AdEventListener {
    public static final String TAG = "h";
    /**
     * Pacing state is static, so it outlives any one manager and is shared by all instances. Times
     * are whole seconds from AppUtils.nowInSeconds.
     */
    public static int rewardedVideoCount = 0;
    public static boolean rewardedFlag;
    public static int interstitialCount = 0;
    /**
     * Restarted when an interstitial show succeeds and on each return to the foreground;
     * canShowAds waits interstitial_ad_interval seconds after it.
     */
    public static int lastLogoAdTime = 0;
    /**
     * Stamped in onInterstitialDisplayed; canShowAds keeps interstitial_ad_min_delay seconds after
     * it.
     */
    public static int lastInterstitialTime = 0;
    public static int lastRewardedShownTime = 0;
    /**
     * Hint amounts whose earned dialog could not be shown yet. removeFinishedFragments retries
     * them, and each is removed only when the dialog helper reports success.
     */
    private static ArrayList<Integer> pendingFragmentIds = new ArrayList<>();
    /**
     * Counts the one-second retry ticks of the rewarded timer; the timer stops re-arming at 60.
     */
    private static int rewardedTimerCount = 0;
    /**
     * Hints granted when the current rewarded video rewards the user; set by showRewardedVideo.
     */
    private static int rewardAmount = 0;
    private static int lastRewardedRequestTime = 0;
    /**
     * Unlike the rewarded request time, this one belongs to the instance, so a new manager may
     * request an interstitial at once.
     */
    private int lastInterstitialRequestTime = 0;
    private String adProvider = "";
    private Handler handler;
    private CountDownTimer rewardedTimer;
    private AppStateTracker achievements;
    private Context context;
    /**
     * Source of the latest showRewardedVideo call. onRewardedVideoCompleted reads it for logging
     * and to decide whether the video counts toward pacing.
     */
    private String screenSource;
    /**
     * Source recorded only when an interstitial actually shows, then used when logging its view
     * event.
     */
    private String adSource;
    private InterstitialCallback interstitialListener;
    private RewardedListener rewardedListener;
    private AppLovinInitializer initializer;

    @Nullable
    private AppLovinAds appLovinAds;

    public AdManager(Activity context, AppStateTracker achievements) {
        this.context = context;
        this.handler = new Handler();
        this.initializer = new AppLovinInitializer(this.context);
        this.achievements = achievements;

        // Any other provider value leaves appLovinAds null and adProvider empty. In that case
        // every readiness check is false and show attempts report that nothing was shown.
        if (Config.getAdsProvider().equals("applovin_max")) {
            appLovinAds = new AppLovinAds(context, this);
            adProvider = "applovin_max";
        }

    }

    /**
     * Checks, in order, the testing override, pending achievements, a visible queued dialog, the
     * minimum delay since the last interstitial, the wait after a counted rewarded video, and the
     * interval since the last logo ad. For example, with interstitial_ad_interval at 60 and the
     * last logo ad 45 seconds ago, the first five gates pass and the last fails, logging 15
     * seconds remaining.
     */
    public static boolean canShowAds() {
        if (GamePrefs.shouldShowAdsForTesting()) {
            LogHelper.logVerbose(TAG, "Show Ads: Testing Mode");
            return true;
        }

        if (!AchievementDetector.pendingQueue.isEmpty()) {
            LogHelper.logVerbose(TAG, "Skip Ads: Achievements are being executed");
            return false;
        }

        if (QueuedDialogFragment.isAnyShowing()) {
            LogHelper.logVerbose(TAG, "Skip Ads: Achievement dialog showing");
            return false;
        }

        if (AppUtils.nowInSeconds() < lastInterstitialTime + Config.interstitial_ad_min_delay) {
            LogHelper.logVerbose(TAG, "Skip Ads: Interstitial last viewed");
            LogHelper.logVerbose(TAG, "Total time for next Ad: " + (lastInterstitialTime + Config.interstitial_ad_min_delay - AppUtils.nowInSeconds()) + " sec");
            return false;
        }

        if (AppUtils.nowInSeconds() - lastRewardedShownTime < Config.interstitial_rv_wait_time) {
            LogHelper.logVerbose(TAG, "Skip Ads: Rewarded video recently shown");
            LogHelper.logVerbose(TAG, "Total time for next Ad: " + (lastRewardedShownTime + Config.interstitial_rv_wait_time - AppUtils.nowInSeconds()) + " sec");
            return false;
        }

        // The comparison is strict, so an elapsed time exactly equal to the interval still skips.
        if (AppUtils.nowInSeconds() - lastLogoAdTime > Config.interstitial_ad_interval) {
            LogHelper.logVerbose(TAG, "Show Ads: Interstitial logo last time");
            return true;
        }
        LogHelper.logVerbose(TAG, "Skip Ads: Interstitial logo last time");
        LogHelper.logVerbose(TAG, "Total time for next Ad: " + (lastLogoAdTime + Config.interstitial_ad_interval - AppUtils.nowInSeconds()) + " sec");
        return false;
    }

    private void scheduleInitialAds() {
        // Loads both ad types once the configured delay after SDK setup has passed; the delay is
        // set in seconds and multiplied into milliseconds.
        handler.postDelayed(() -> {
            requestInterstitial(false, "After init");
            requestRewardedAd(false, "After init");
        }, Config.interstitial_ad_load_delay * 1000); //In milliseconds
    }

    private void resetRewardedTimerCount() {
        rewardedTimerCount = 0;
    }

    /**
     * Polls for a rewarded video while the network is up. Every second, if none is ready, it
     * requests one and re-arms itself, and a ready video ends the polling at once. Each tick's
     * request still passes through the 10 second throttle in canRequestRewardedVideo.
     */
    private void startRewardedTimer() {

        if (AppUtils.isNetworkAvailable()) {

            resetRewardedTimerCount();

            // The timer object is built once and reused; cancel followed by start restarts the
            // one-second countdown after the tick count was zeroed.
            if (rewardedTimer == null) {
                rewardedTimer = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (!isRewardedReady()) {
                            rewardedTimerCount++;
                            requestRewardedAd(false, "Timer");
                            // Ticks 1 to 59 re-arm. At 60 the timer stays stopped until onResume
                            // or an unavailable rewarded show calls startRewardedTimer again.
                            if (rewardedTimerCount < 60) {
                                start();
                            }

                            LogHelper.logDebug(TAG, rewardedTimerCount + "");
                            LogHelper.logDebug(TAG, "RewardedVideoRequest timer STARTED");
                        } else {
                            LogHelper.logErrorMessage(TAG, "--- Rewarded video is already AVAILABLE ---");
                        }
                    }
                };
            }

            //Start or Restart the Timer
            rewardedTimer.cancel();
            rewardedTimer.start();
        }
    }

    public void initialize(final InitCallback listener) {

        // After the SDK reports ready, the provider initializer runs first, then the caller is
        // told, then the delayed first loads are scheduled. Without an AppLovin wrapper this
        // callback never runs.
        InitCallback initCallback = config -> {
            initializer.initializeForProvider(config, adProvider);
            listener.onInitialized(config);
            scheduleInitialAds();
        };

        if (appLovinAds != null) {
            appLovinAds.initialize(initCallback);
        }
    }

    /**
     * Loads a rewarded video unless the feature is disabled or one is already ready. fromUser
     * bypasses the 10 second throttle. The request time is stamped only when a load really
     * started, so a missing wrapper never arms the throttle.
     */
    public void requestRewardedAd(boolean fromUser, String screenSource) {
        if (!Config.rewarded_video_ad_enabled)
            return;

        if (isRewardedReady())
            return;

        if (canRequestRewardedVideo() || fromUser) {
            boolean isLoading = false;
            if (appLovinAds != null) {
                isLoading = appLovinAds.loadRewardedAd();

            }

            if (isLoading) {
                LogHelper.logDebug(TAG, "Request Video Ad called: Source: " + screenSource);
                lastRewardedRequestTime = AppUtils.nowInSeconds();
            }
        }
    }

    /**
     * Shows the default interstitial when one is ready and canShowAds allows it. If none is ready
     * it asks for a reload instead and returns false, while a ready ad blocked by pacing returns
     * false without reloading.
     */
    public boolean tryShowInterstitial(String screenSource) {
        if (!Config.interstitial_ad_enabled)
            return false;

        boolean isAdDisplaying = false;

        if (isInterstitialReady()) {
            if (canShowAds()) {
                if (appLovinAds != null) {
                    isAdDisplaying = appLovinAds.showDefaultInterstitial();
                }
            }
        } else {
            onInterstitialReload(screenSource);
        }

        if (isAdDisplaying) {
            this.adSource = screenSource;
            lastLogoAdTime = AppUtils.nowInSeconds();
        }
        return isAdDisplaying;
    }

    /**
     * Same flow as tryShowInterstitial but without the canShowAds pacing gates, and it uses the
     * pack interstitial. Only the enabled switch and readiness are honoured.
     */
    public boolean tryShowInterstitialCounted(String screenSource) {
        if (!Config.interstitial_ad_enabled)
            return false;

        boolean isAdDisplaying = false;

        if (isInterstitialReady()) {
            if (appLovinAds != null) {
                isAdDisplaying = appLovinAds.showPackInterstitial();
            }
        } else {
            onInterstitialReload(screenSource);
        }

        if (isAdDisplaying) {
            this.adSource = screenSource;
            lastLogoAdTime = AppUtils.nowInSeconds();
        }
        return isAdDisplaying;
    }

    public String getAdProvider() {
        return adProvider;
    }

    @Nullable
    public AppLovinAds getAppLovinAds() {

        return appLovinAds;

    }

    public int getInterstitialCount() {
        return interstitialCount;
    }

    /**
     * Before any logo ad, lastLogoAdTime is 0 and this returns the whole nowInSeconds value.
     */
    public int getSecondsSinceLastLogoAd() {
        return AppUtils.nowInSeconds() - lastLogoAdTime;
    }

    public boolean isInterstitialReady() {

        if (!Config.interstitial_ad_enabled)
            return false;

        boolean isReady = false;

        if (appLovinAds != null) {
            isReady = appLovinAds.isInterstitialReady();
        }
        return isReady;
    }

    public boolean isRewardedReady() {

        // Retries pending hint dialogs as a side effect of every readiness check, including those
        // made by the rewarded timer.
        removeFinishedFragments();

        if (!Config.rewarded_video_ad_enabled)
            return false;

        boolean isRewardedVideoReady = false;

        if (appLovinAds != null) {
            isRewardedVideoReady = appLovinAds.isRewardedReady();
        }
        return isRewardedVideoReady;
    }

    /**
     * Destroys the ads, stops rewarded polling, drops queued handler work and clears context.
     * After that, onPause, onResume, resetCounters and runAchievements return early, while the
     * static pacing state remains.
     */
    public void release() {

        if (appLovinAds != null) {
            appLovinAds.destroy();
        }

        stopRewardedRequest();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        context = null;
    }

    public void onPause() {

        if (context == null) return;

        if (appLovinAds != null) {
            appLovinAds.pause();
        }
    }

    public void onResume() {

        if (context == null) return;

        if (appLovinAds != null) {
            appLovinAds.resume();
        }

        // Each resume restarts rewarded polling from a zero tick count.
        startRewardedTimer();
    }

    @Override
    public void onRewardedVideoCompleted() {

        if (rewardAmount > 0) {
            awardHints(rewardAmount);
        }

        if (context instanceof FragmentActivity) {
            EventLogger.logEventParam((FragmentActivity) context, "rewarded_video_view", "source", screenSource);
        }

        if (rewardedListener != null)
            rewardedListener.onRewardedVideoCompleted();
        else
            LogHelper.logErrorMessage(TAG, "RewardedVideoListener is null: ScreenSource: " + screenSource);

        // The periodic, watch_video_store and watch_video_logo_item sources leave
        // lastRewardedShownTime untouched, so they never delay the next interstitial through
        // interstitial_rv_wait_time.
        if (!screenSource.equals("periodic") && !screenSource.equals("watch_video_store") && !screenSource.equals("watch_video_logo_item")) {
            rewardedVideoCount++;
            lastRewardedShownTime = AppUtils.nowInSeconds();
        }
    }

    public void resetCounters() {
        if (context == null) return;

        // Returning to the foreground restarts the logo-ad interval, so canShowAds waits a full
        // interval after each return. A background timeout clears the session counters and show
        // times, which reopens the minimum-delay and rewarded-wait gates but leaves
        // lastLogoAdTime.
        achievements.onAppStateChanged(new AppStateTracker.AppStateListener() {
            @Override
            public void onForeground() {
                lastLogoAdTime = AppUtils.nowInSeconds();
            }

            @Override
            public void onBackgroundTimeout() {
                interstitialCount = 0;
                rewardedVideoCount = 0;
                rewardedFlag = false;
                lastInterstitialTime = 0;
                lastRewardedShownTime = 0;
            }
        });
    }

    public void runAchievements() {

        if (context == null) return;

        achievements.recordPause();
    }

    public void clearInterstitialListener() {
        interstitialListener = null;
    }

    /**
     * Follows the tryShowInterstitial flow for the pack-open moment with an extra Config switch.
     * It neither restarts the logo-ad clock nor reports whether an ad showed.
     */
    public void showPackOpenInterstitial() {

        if (!Config.interstitial_ad_enabled) return;

        if (!Config.interstitial_ad_pack_open_enabled) return;

        boolean isAdDisplaying = false;

        if (isInterstitialReady()) {
            if (canShowAds()) {
                if (appLovinAds != null) {
                    isAdDisplaying = appLovinAds.showDefaultInterstitial();
                }
            }
        } else {
            onInterstitialReload("pack_open");
        }
        if (isAdDisplaying) {
            adSource = "pack_open";
        }
    }

    /**
     * Removes each pending hint amount whose earned dialog the helper now reports as shown, and
     * keeps the rest for the next call. The iterator's own remove allows deletion during the walk,
     * and context must be a FragmentActivity.
     */
    public void removeFinishedFragments() {

        if (context != null) {

            for (Iterator<Integer> i = pendingFragmentIds.iterator(); i.hasNext(); ) {

                Integer coins = i.next();

                if (DialogHelper.showHintsEarnedDialog(((FragmentActivity) context).getSupportFragmentManager(), coins)) {
                    i.remove();
                }
            }

        } else {
            LogHelper.logErrorMessage(TAG, "FragmentActivity is null!");
        }
    }

    /**
     * The listener hears back on every path. It gets onInterstitialFailed when ads are disabled,
     * none is ready, pacing blocks the ad or nothing shows; otherwise the close arrives through
     * onInterstitialHidden. The listener stays stored even after failure, until
     * clearInterstitialListener.
     */
    public void showInterstitialWithCallback(String screenSource, InterstitialCallback listener) {
        if (!Config.interstitial_ad_enabled) {
            if (listener != null)
                listener.onInterstitialFailed();
            return;
        }

        interstitialListener = listener;
        boolean isAdDisplaying = false;

        if (isInterstitialReady()) {
            if (canShowAds()) {
                if (appLovinAds != null) {
                    isAdDisplaying = appLovinAds.showInterstitial();
                }
            }
        } else {
            onInterstitialReload(screenSource);
        }

        if (isAdDisplaying) {
            this.adSource = screenSource;
            lastLogoAdTime = AppUtils.nowInSeconds();
        } else if (listener != null) {
            listener.onInterstitialFailed();
        }
    }

    @Override
    public void onInterstitialDisplayed() {

        lastInterstitialTime = AppUtils.nowInSeconds();
        interstitialCount++;

        GamePrefs.incrementInterstitialAdsShown();

        // The event is sent only when the context implements the tracker provider interface, and
        // the cast requires it to be a FragmentActivity.
        if (context instanceof AnalyticsTracker.TrackerProvider) {
            EventLogger.logEventParam((FragmentActivity) context, "interstitial_view", "source", adSource);
        }
    }

    /**
     * Allows one automatic interstitial load per 10 seconds after the last started load. For
     * example, 4 seconds after one, it logs a 6 second wait and returns false.
     */
    public boolean canRequestInterstitial() {

        int now = AppUtils.nowInSeconds();

        if ((now - lastInterstitialRequestTime) < 10) {
            LogHelper.logErrorMessage(TAG, "Can not request another Interstitial Ad: Wait for " + (10 - (now - lastInterstitialRequestTime)) + " seconds!");
            return false;
        }

        return true;
    }

    public boolean canRequestRewardedVideo() {

        if (!Config.rewarded_video_ad_enabled) return false;

        int now = AppUtils.nowInSeconds();

        if ((now - lastRewardedRequestTime) < 10) {
            LogHelper.logErrorMessage(TAG, "Can not request another video: Wait for " + (10 - (now - lastRewardedRequestTime)) + " seconds!");
            return false;
        }

        return true;
    }

    /**
     * Shows the earned dialog right away when possible. If the dialog is refused, or context was
     * cleared before this ran, the amount is queued for removeFinishedFragments.
     */
    protected void addPendingFragment(int coins) {
        boolean show = false;

        if (context != null) {
            show = DialogHelper.showHintsEarnedDialog(((FragmentActivity) context).getSupportFragmentManager(), coins);
        }

        if (!show) {
            pendingFragmentIds.add(coins);
        }
    }

    @Override
    public void onInterstitialReload(String screenSource) {
        requestInterstitial(true, screenSource);
    }

    /**
     * Credits the user before anything else, so the hints are kept even when no dialog can appear.
     * The dialog step is posted to the UI thread because fragment transactions run there.
     */
    protected synchronized void awardHints(int coins) {
        User.getInstance().awardHints(coins);

        if (context == null) return;

        ((Activity) context).runOnUiThread(() -> addPendingFragment(coins));
    }

    /**
     * Loads an interstitial unless ads are disabled or one is already waiting. The debug line
     * above is logged even when nothing is requested.
     */
    public void requestInterstitial(boolean fromUser, String screenSource) {

        if (!Config.interstitial_ad_enabled)
            return;

        LogHelper.logDebug(TAG, "Request Interstitial Ad called: Source: " + screenSource);

        if (isInterstitialReady())
            return;

        if (canRequestInterstitial() || fromUser) {
            boolean isLoading = false;
            if (appLovinAds != null) {
                isLoading = appLovinAds.loadInterstitial();
            }
            if (isLoading) {
                lastInterstitialRequestTime = AppUtils.nowInSeconds();
                LogHelper.logDebug(TAG, "Ad requested: Source: " + screenSource);
            }
        }
    }

    /**
     * Cancels and discards the timer, so the next startRewardedTimer builds a fresh one.
     */
    private void stopRewardedRequest() {
        LogHelper.logDebug(TAG, "Stop RewardedVideoRequest called");

        if (rewardedTimer != null) {
            rewardedTimer.cancel();
            rewardedTimer = null;
        }

        resetRewardedTimerCount();
    }

    /**
     * Stores the listener, source and reward before showing, because the reward arrives later
     * through onRewardedVideoCompleted. If no video shows, polling restarts and the listener is
     * told at once, so listener must not be null.
     */
    public void showRewardedVideo(int reward, String screenSource, RewardedListener listener) {
        removeFinishedFragments();
        this.rewardedListener = listener;
        this.screenSource = screenSource;

        AdManager.rewardAmount = reward;

        boolean isVideoShown = false;

        //Rewarded Video display and ad completed event is in above onRewardedVideoCompleted() method.
        if (isRewardedReady() && appLovinAds != null) {
            isVideoShown = appLovinAds.showRewardedAd();
        }

        if (!isVideoShown) {
            startRewardedTimer();
            listener.onRewardedUnavailable();

            if (context != null) {
                EventLogger.logRewardedVideoUnavailable((FragmentActivity) context, screenSource, "" + rewardedVideoCount);
            }
        }
    }

    public static void showPromptDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.prompt_dialog_title)
                .setMessage(ResourcesHelper.getString(R.string.prompt_dialog_message))
                .setPositiveButton(R.string.prompt_dialog_ok, (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onInterstitialHidden() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialClosed();
        } else {
            if (Config.remove_ads_dialog_after_intersitial_enabled
                    && GamePrefs.getInterstitialAdsShown() == 2) {
                //Show the remove ads dialog after a short delay.
                handler.postDelayed(() -> {
                    if (context == null) return;
                    DialogHelper.showRemoveAdsDialog(((FragmentActivity) context).getSupportFragmentManager(), "auto_prompt");
                }, 2000);
            }
        }
    }

    @Override
    public void onRewardedReload(String screenSource) {
        // Rewarded reloads from SDK events bypass the throttle the same way interstitial reloads
        // do.
        requestRewardedAd(true, screenSource);
    }

    public void setRewardedListener(RewardedListener listener) {
        this.rewardedListener = listener;
    }

    public interface AdManagerProvider {
        AdManager getAdManager();
    }

    public interface InitCallback {
        void onInitialized(@Nullable AppLovinSdkConfiguration config);
    }

    public interface RewardedListener {
        void onRewardedVideoCompleted();

        void onRewardedUnavailable();
    }

    public interface InterstitialCallback {
        void onInterstitialClosed();

        void onInterstitialFailed();
    }

}
