/*
 * Base activity for the app's screens, which owns a group of helper objects and hands them to
 * other code through the provider getters it implements. onCreate builds every helper first, then
 * checks the server setting, initialises Game and the image loader, requests remote config and
 * wires the helpers to the activity. Each later lifecycle callback and activity result is
 * forwarded to the relevant helpers, but most overrides return early once initFailed is set. Back
 * presses pop the deepest fragment back stack and, once nothing is left, either show a
 * cross-promotion exit dialog or finish. The remote config callback configures the promotion and
 * rate-us helpers a single time, then passes the config on to Config.
 */
package com.telvevel.logocore.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.AppStateTracker;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.GameResetHelper;
import com.telvevel.logocore.helpers.PrepackagedImageLoader;
import com.telvevel.logocore.helpers.UserSessionManager;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.engagement.SocialHelperHub;
import com.telvevel.logocore.helpers.engagement.StartupHelper;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.matchlist.MatchHost;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.LogoImageFileNameGenerator;
import com.telvevel.logocore.utils.LowDiskSpaceException;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import app.lanvitec.CrossPromoteHelper;
import app.ratedialog.RateUsHelper;
import app.utils.RemoteConfig;
import app.resources.CrashSafeApplication;
import com.telvevel.logocore.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class BaseActivity extends FragmentActivity implements ActionHost.ActionHostProvider, AnalyticsTracker.TrackerProvider,
        RateUsHelper.HelperProvider, CrossPromoteHelper.HelperHost, MatchFlowController.MatchFlowHost,
        AuthHelper.AuthHelperProvider, MatchHost.MatchHostProvider, SocialHelperHub.HubProvider,
        UserSessionManager.SessionHolder {

    protected ActionHost sessionHelper;
    protected MatchFlowController lifecycleHelper;
    protected UserSessionManager trackingHelper;

    /**
     * Created only when ConfigManager reports multiplayer mode is active, so every use checks it
     * for null.
     */
    protected MatchHost multiplayerManager;

    protected AppStateTracker syncScheduler;
    protected AuthHelper fragmentHelper;
    protected CrossPromoteHelper navigator;

    protected AnalyticsTracker syncManager;
    protected SocialHelperHub activityResultHelper;

    protected StartupHelper startupHelper;
    protected RateUsHelper contentLoader;

    /**
     * Set when Game.init fails for lack of disk space; the lifecycle overrides that check it then
     * skip their helpers entirely.
     */
    protected boolean initFailed;
    /**
     * Ensures the helpers are configured from remote config only once per activity instance, even
     * if the callback fires again.
     */
    protected boolean remoteConfigApplied;

    public boolean goBackOne() {
        return goBack(1);
    }

    /**
     * Pops up to stepsBack entries from the most deeply nested fragment manager; returns false if
     * its back stack was empty at the start or the last attempted pop threw.
     */
    public boolean goBack(int stepsBack) {
        CrashReporter.logBreadcrumb("BaseActivity", "goBack Called");
        FragmentManager fm = AppUtils.findDeepestFragmentManager(getSupportFragmentManager());

        boolean goBackOk = false;
        int backStackCount = fm.getBackStackEntryCount();

        if (backStackCount > 0) {
            goBackOk = false;

            // The count is read again on each pass, so asking for 3 steps with 2 entries pops 2
            // and stops.
            for (int i = 0; i < fm.getBackStackEntryCount() && i < stepsBack; i++) {
                try {
                    fm.popBackStackImmediate();
                    goBackOk = true;
                } catch (IllegalStateException e) {
                    // A failed pop, for example after state was saved, is recorded and clears the
                    // result, so the caller treats the back press as unhandled.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    goBackOk = false;
                }
            }
        }

        return goBackOk;
    }

    /**
     * Gives the rate-us helper its actions: the reminder sends a feedback email to the configured
     * address and the incentive awards hints to the current User.
     */
    protected void registerCallbacks() {
        contentLoader.setReminderCallback(() -> AppUtils.sendEmail(this, getString(R.string.feedbackEmail)));
        contentLoader.setIncentiveCallback(hints -> User.getInstance().awardHints(hints));
        contentLoader.setAnalytics(syncManager);
    }

    /**
     * Treats a fragment as found only if it is added, visible and has a view, so a hidden or
     * detached fragment with the tag yields null.
     */
    public Fragment findFragmentByTag(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);

        if(fragment != null && fragment.getView() != null && fragment.isAdded() && fragment.isVisible()){
            return fragment;
        }

        return null;
    }

    /**
     * Shown when startup cannot continue; its single button closes the activity.
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.errorDialogTitle)
                .setMessage(R.string.errorDialogMessage)
                .setNeutralButton(R.string.errorDialogButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BaseActivity.this.finish();
                    }
                })
                .show();
    }

    public void onRemoteConfigLoaded(RemoteConfig remoteConfig) {
        // On the first call the promotion helper is set up only if the analytics tracker already
        // exists, and the rate-us callbacks are registered only after its config is loaded.
        if(!remoteConfigApplied) {
            // promote helper
            if(navigator != null && syncManager != null) {
                navigator.configure(remoteConfig);
                navigator.setTracker(this.syncManager);
                navigator.prepare();
            }
            // content loader
            if(this.contentLoader != null) {
                contentLoader.loadConfig(remoteConfig);
                registerCallbacks();
            }

            remoteConfigApplied = true;
        }
        // after the helpers, so that Config's listener (the main menu) finds the rate-us helper set up
        Config.applyRemoteConfig(remoteConfig);
    }

    @Override
    public MatchFlowController getMatchFlowController() { return lifecycleHelper; }
    @Override
    public CrossPromoteHelper getHelper() { return navigator; }
    @Override
    public MatchHost getMatchHost() { return multiplayerManager; }
    @Override
    public RateUsHelper getRateUsHelper() { return contentLoader; }
    @Override
    public ActionHost getActionHost() {
        return sessionHelper;
    }
    @Override
    public AuthHelper getAuthHelper() { return fragmentHelper; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A failed startup may have left the helpers without their own onCreate, so results are
        // not forwarded to them.
        if(initFailed) return;

        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
        sessionHelper.onActivityResult(requestCode, resultCode, data);
        activityResultHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Only when no fragment could be popped does the back press fall through to exit handling.
        if (!goBackOne()) {
            // The exit dialog is used only when the promotion helper has data on other apps;
            // otherwise the activity simply finishes.
            if(navigator.getOurAppsData() != null) {
                navigator.showExitDialog();
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // All helpers are built before any early return so the provider getters and lifecycle
        // callbacks never see null helpers.
        super.onCreate(savedInstanceState);

        // helpers init
        lifecycleHelper = new MatchFlowController(this);
        sessionHelper = new ActionHost(this);
        trackingHelper = new UserSessionManager();
        fragmentHelper = new AuthHelper(this, lifecycleHelper, sessionHelper);
        navigator = new CrossPromoteHelper(this, Config.app_market);
        startupHelper = new StartupHelper(this);
        contentLoader = new RateUsHelper(this);
        syncManager = new AnalyticsTracker(this);
        activityResultHelper = new SocialHelperHub(this);
        // The app state tracker is built with the analytics tracker, so syncManager must be
        // created before this line.
        syncScheduler = new AppStateTracker(syncManager);

        initFailed = false;
        remoteConfigApplied = false;

        initTwitter();

        // With no server configured the app is restarted and the rest of setup is skipped;
        // initFailed stays false here.
        if (TextUtils.isEmpty(Config.PARSE_SERVER)) {
            GameResetHelper.restartApp(this);
            return;
        }
        CrashReporter.logBreadcrumb("BaseActivity", "OnCrate");

        startupHelper.init();

        // A LowDiskSpaceException from Game.init stops setup, shows the error dialog and marks
        // initFailed so later callbacks do nothing.
        try {
            Game.init(this);
        } catch (LowDiskSpaceException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            showErrorDialog();
            initFailed = true;
            return;
        }

        initImageLoader();

        // Requested only after Game and the image loader are ready; the callback is
        // onRemoteConfigLoaded.
        startupHelper.loadRemoteConfig(this::onRemoteConfigLoaded);

        Intent intent = getIntent();

        if(ConfigManager.getInstance().isMultiplayerModeActive()) {
            multiplayerManager = new MatchHost();
            multiplayerManager.onCreate(this, savedInstanceState, intent);
        }

        // Helper onCreate calls run after the optional match host is built, with the analytics
        // session restarted for the current user id.
        lifecycleHelper.onCreate(savedInstanceState);
        sessionHelper.onCreate();
        trackingHelper.attachActivity(this);
        syncManager.restartSession(User.getInstance().getId());
        fragmentHelper.onCreate(savedInstanceState);
        navigator.load();
        contentLoader.loadDefaultPreferences();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Returning null below API 11 lets the layout inflater fall back to its own view creation.
        if(Build.VERSION.SDK_INT >= 11)
            return super.onCreateView(parent, name, context, attrs);
        else
            return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogHelper.logDebug("TestLaunchMode", "MainActivity onDestroy " + this);
        LogHelper.logDebug("TestLaunchMode", "MainActivity task id: " + this.getTaskId());

        // The debug logs above run on every destroy; helper teardown is skipped after a failed
        // startup.
        if(initFailed) return;

        if(multiplayerManager != null)
            multiplayerManager.onDestroy();

        lifecycleHelper.onDestroy();
        sessionHelper.onDestroy();
        fragmentHelper.unregisterListeners();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(multiplayerManager != null)
            multiplayerManager.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Game data and helper state are saved on pause, then user data is synced through the
        // session manager.
        if(initFailed) return;

        GameData.getInstance().onPause();
        sessionHelper.onPause();
        lifecycleHelper.onPause();
        trackingHelper.syncUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The promotion helper refreshes and the guest state is rechecked each time the activity
        // returns to the foreground.
        if(initFailed) return;

        if(multiplayerManager != null)
            multiplayerManager.onResume();
        navigator.refresh();
        lifecycleHelper.onResume();
        sessionHelper.onResume();
        trackingHelper.onGuestStateChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(initFailed) return;

        // Paired with onStop: the rate-us session starts here and the analytics tracker is
        // resumed.
        sessionHelper.onStart();
        contentLoader.startSession();
        syncManager.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Mirrors onStart, ending the rate-us session and calling the analytics tracker's
        // onDestroy.
        if(initFailed) return;

        sessionHelper.onStop();
        contentLoader.endSession();
        syncManager.onDestroy();
    }

    @Override
    public AnalyticsTracker getTracker() { return syncManager; }
    @Override
    public UserSessionManager getUserSession() {
        return trackingHelper;
    }
    @Override
    public SocialHelperHub getHub() {
        return activityResultHelper;
    }

    /**
     * The logo pager is looked up inside the visible PlayFragment's child manager, so it is null
     * whenever PlayFragment is absent or hidden.
     */
    protected LogoPagerFragment findLogoPagerFragment() {
        LogoPagerFragment logoPagerFragment = null;

        PlayFragment playFragment = findPlayFragment();

        if(playFragment != null) {
            Fragment pagerFragment = findFragmentByTag(playFragment.getChildFragmentManager(), "LogoPagerFragment");
            if(pagerFragment instanceof LogoPagerFragment)
                logoPagerFragment = (LogoPagerFragment)pagerFragment;
        }

        return logoPagerFragment;
    }

    protected PlayFragment findPlayFragment() {
        PlayFragment playFragment = null;

        // Searches only the activity's own fragment manager, not nested ones.
        Fragment pagerFragment = findFragmentByTag(getSupportFragmentManager(), "PlayFragment");
        if(pagerFragment instanceof PlayFragment)
            playFragment = (PlayFragment)pagerFragment;

        return playFragment;
    }

    /**
     * Pops the top entry of the activity's own back stack at once; an IllegalStateException is
     * recorded and swallowed.
     */
    public void executePendingFragmentTransactions() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds one global configuration from the AppUtils options, that size, the app cache
     * directory with LogoImageFileNameGenerator, and PrepackagedImageLoader. It then hands the
     * configuration to ImageLoader.getInstance().
     */
    public void initImageLoader() {
        com.nostra13.universalimageloader.core.DisplayImageOptions cacheOpt = AppUtils.createOptionsBuilder().build();
        double memory = Runtime.getRuntime().maxMemory();
        // The memory cache gets a tenth of the heap limit, e.g. a 256 MB maxMemory gives a cache
        // of about 25.6 MB.
        memory *= 0.1;
        File cacheDir = CrashSafeApplication.getAppContext().getCacheDir();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.defaultDisplayImageOptions(cacheOpt);
        config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache((int)memory));
        // The disk cache has no size limit and names files with LogoImageFileNameGenerator inside
        // the app cache directory.
        config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir, null, new LogoImageFileNameGenerator()));
        config.imageDownloader(new PrepackagedImageLoader(this));

        ImageLoaderConfiguration globalConfig = config.build();

        ImageLoader.getInstance().init(globalConfig);
    }

    /**
     * Twitter is initialised early in onCreate, before the server check, using the key and secret
     * from ConfigManager.
     */
    protected void initTwitter() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(ConfigManager.getInstance().getTwitterKey(), ConfigManager.getInstance().getTwitterSecret());

        TwitterConfig.Builder twConfigBuilder =  new TwitterConfig.Builder(this);
        twConfigBuilder.twitterAuthConfig(authConfig);

        Twitter.initialize(twConfigBuilder.build());
    }
}
