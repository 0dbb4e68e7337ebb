/*
 * The app's main screen. onCreate builds one helper object per concern and hands each one out
 * through the provider interfaces this activity implements, so fragments and helpers reach them
 * through the activity. Lifecycle callbacks are forwarded to those helpers and are skipped when
 * initFailed is set. After a user sync or a user change, the user models are reloaded while
 * achievement notifications are held back. Events from the EventBus are turned into analytics
 * events and achievement checks, and back presses close drawers before going back a screen or
 * exiting.
 */
package com.telvevel.logocore.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.AssetPathCache;
import com.telvevel.logocore.helpers.DailyNotificationScheduler;
import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.FeedbackHelper;
import com.telvevel.logocore.helpers.engagement.ResultHelper;
import com.telvevel.logocore.helpers.engagement.ShareHelper;
import com.telvevel.logocore.helpers.engagement.TapjoyHelper;
import com.telvevel.logocore.helpers.engagement.offerwall.OfferwallProvider;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.sync.EventsSynchronizer;
import com.telvevel.logocore.helpers.sync.LogosSynchronizer;
import com.telvevel.logocore.helpers.sync.SyncManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.SessionProvider;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;
import app.resources.store.StoreHost;
import app.utils.RemoteConfig;

import io.reactivex.Observable;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements EventsSynchronizer.EventsSynchronizerProvider, StoreHost.StoreHostProvider, AdManager.AdManagerProvider, AnalyticsTracker.TrackerProvider, DailyNotificationScheduler.HelperProvider, HintManager.HintHost, ResultHelper.ResultHelperProvider, AdManager.InitCallback, SessionProvider, AchievementDetector.DetectorHolder, SyncManager.SyncManagerProvider, SyncManager.SyncCallback, User.UserDataListener, OfferwallProvider, ShareHelper.ShareHelperProvider {
    /**
     * These two are built at instance creation, before onCreate, so they exist even though every
     * other helper stays null until onCreate runs.
     */
    protected LogosSynchronizer cacheHelper = new LogosSynchronizer(this);
    protected ShareHelper shareHelper = new ShareHelper(this);
    protected SyncManager sessionHelper2;
    protected HintManager trackingHelper2;
    protected StoreHost dialogHelper;
    protected DailyNotificationScheduler dailyPuzzleHelper;
    protected AdManager userSyncHelper;
    protected TapjoyHelper lifecycleHelper2;
    protected AchievementDetector packHelper;
    protected ResultHelper resultHelper;
    protected FeedbackHelper billingHelper;
    protected EventsSynchronizer musicHelper;
    /**
     * Collects background subscriptions. It is created in onCreate, handed out by getSession, and
     * disposed in onDestroy.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * The Observable is cold, so nothing loads until subscribeAssetLoad subscribes. It emits no
     * items, only completion, and the load is skipped when resultHelper is null.
     */
    private Observable<Void> loadAssetsAsync() {
        return Observable.create((io.reactivex.ObservableOnSubscribe<Void>) emitter -> {
            LogHelper.logInfo("MainActivity", "Assets file load called!");
            LogHelper.logInfo("MainActivity", "Current Thread: " + Thread.currentThread().getName());

            if (resultHelper != null) {
                resultHelper.loadAssetFile();
            }
            emitter.onComplete();
        });
    }

    /**
     * Notifications stay locked while models reload so achievement state is rebuilt without firing
     * alerts. The finally block unlocks even if the reload throws, but debug mode is switched off
     * only when the reload succeeds.
     */
    private void reloadUserData() {
        AchievementDetector.lockNotifications();
        try {
            LogHelper.logDebug("MainActivity-Sync", "Reload User Models!");
            Game.reloadUserModels();
            if (packHelper != null) {
                packHelper.initState();
            }
        } finally {
            AchievementDetector.unlockNotifications();
        }
        AppInfo.getInstance().setDebugMode(false);
    }

    private void subscribeAssetLoad() {
        BackgroundTaskObserver<Void> observable = new BackgroundTaskObserver<Void>() {
            @Override
            public void onComplete() {
            }
        };
        // subscribeOn moves the asset file load onto an IO thread, keeping it off the main thread
        // during onCreate.
        loadAssetsAsync().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(observable);

        if (disposables != null) {
            // The observer is added to disposables, so disposing them in onDestroy stops a load
            // that is still running.
            disposables.add((io.reactivex.disposables.Disposable) observable);
        }
    }

    public FeedbackHelper getBillingHelper() {
        return billingHelper;
    }

    public LogosSynchronizer getCacheHelper() {
        return cacheHelper;
    }

    @Override
    public void onRemoteConfigLoaded(RemoteConfig config) {
        super.onRemoteConfigLoaded(config);
        // Lets the store pick up values from the newly loaded remote config.
        dialogHelper.refresh();
    }

    @Override
    public StoreHost getStoreHost() {
        return dialogHelper;
    }

    @Override
    public AchievementDetector getDetector() {
        return packHelper;
    }

    @Override
    public void onSyncFinished() {
        LogHelper.logDebug("MainActivity-Sync", "User Sync Completed!");
        reloadUserData();
    }

    @Override
    public HintManager getManager() {
        return trackingHelper2;
    }

    @Override
    public EventsSynchronizer getEventsSynchronizer() {
        return musicHelper;
    }

    @Override
    public ResultHelper getResultHelper() {
        return resultHelper;
    }

    @Override
    public DailyNotificationScheduler getNotificationScheduler() {
        return dailyPuzzleHelper;
    }

    @Override
    public AnalyticsTracker getTracker() {
        // Returns the syncManager field, not one of the helpers created in onCreate.
        return syncManager;
    }

    @Override
    public SyncManager getSyncManager() {
        return sessionHelper2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when initFailed is set. Otherwise both helpers see every result, and each
        // must ignore request codes that are not its own.
        if (initFailed) return;
        resultHelper.onActivityResult(requestCode, resultCode, data);
        billingHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        CrashReporter.logBreadcrumb("MainActivity", "onBackPressed Called");
        // With banner ads enabled, the banner is shown again on any back press, before any other
        // handling.
        if (Config.banner_ad_enabled_v2) {
            PlayFragment playFragment = (PlayFragment) getSupportFragmentManager().findFragmentByTag("PlayFragment");
            if (playFragment != null) {
                playFragment.showBanner();
            }
        }

        // Back is handled in stages, each of which stops the rest: the scoreboard drawer, then the
        // packs drawer inside PlayFragment, then going back one screen, and last the exit dialog
        // or finish.
        Fragment f = getSupportFragmentManager().findFragmentByTag("PlayFragment");
        if (f != null && f.isAdded()) {
            ScoreboardViewManager manager = ((PlayFragment) f).getScoreboardManager();
            if (manager != null && manager.closeDrawer()) {
                return;
            } else {
                PacksFragment packsFragment = (PacksFragment) f.getChildFragmentManager().findFragmentByTag("PacksFragment");
                if (packsFragment != null && packsFragment.closeDrawerIfOpen()) {
                    return;
                }
            }
        }

        boolean consumed = goBackOne();
        if (consumed) return;

        // finish runs only when showExitDialog returns false.
        if (!navigator.showExitDialog()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first so that subscribeAssetLoad below can add its subscription.
        disposables = new io.reactivex.disposables.CompositeDisposable();

        sessionHelper2 = new SyncManager(this);
        trackingHelper2 = new HintManager(this);
        dialogHelper = new StoreHost(this);
        dailyPuzzleHelper = new DailyNotificationScheduler(this, Game.daily_puzzle);
        userSyncHelper = new AdManager(this, syncScheduler);
        resultHelper = new ResultHelper(this);
        lifecycleHelper2 = new TapjoyHelper(this);
        billingHelper = new FeedbackHelper(this);
        musicHelper = new EventsSynchronizer();

        // The navigator callback needs trackingHelper2, so it is set only after that helper is
        // built.
        navigator.setCallback(trackingHelper2);

        packHelper = new AchievementDetector(this);

        LogHelper.logDebug("NotificationsHelper", "Main Activity onCreate called " + this);
        Intent intent = getIntent();
        if (intent != null) {
            Intent originalIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
        }
        long startTime = System.currentTimeMillis();
        // The prepackaged asset index loads synchronously and is timed in the log; the asset file
        // load that follows runs in the background.
        AssetPathCache.getInstance().loadAssets("prepackaged");
        AssetPathCache.getInstance().setReuseExisting(true);
        LogHelper.logDebug("MainActivity", "Total assets loading time: " + (System.currentTimeMillis() - startTime));
        subscribeAssetLoad();
        SoundManager.getInstance().loadDefaultSounds(this);

        // Passes savedInstanceState along with the intent so the scheduler can handle a launch
        // that came from a daily notification.
        dailyPuzzleHelper.handleNotificationStart(savedInstanceState, intent);

        // Passes this activity as the callback, so onInitialized runs when the ad SDK is ready.
        userSyncHelper.initialize((AdManager.InitCallback) this);
        dialogHelper.start();
        lifecycleHelper2.connect();

        setContentView(R.layout.activity_main);
        // The subscription is removed by EventBus.unsubscribe in onDestroy.
        EventBus.subscribe(this, GameEvent.class, event -> MainActivity.this.handleEvent(event));

        MainFragment mainFragment = MainFragment.newInstance();
        String mainFragmentTag = MainFragment.class.getSimpleName();
        // After recreation the fragment manager has already restored MainFragment, so a second one
        // is added only when none exists under its tag.
        if (getSupportFragmentManager().findFragmentByTag(mainFragmentTag) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, mainFragment, mainFragmentTag);
            transaction.commit();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Returns before any release when initFailed is set, the same guard the other lifecycle
        // methods use.
        if (initFailed) return;

        CrashReporter.logBreadcrumb("MainActivity", "OnDestroyed Called");

        SoundManager.getInstance().release();
        sessionHelper2.clearContext();
        cacheHelper.release();

        dialogHelper.destroy();
        userSyncHelper.release();

        //destroy billing helper
        billingHelper.destroy();

        syncManager.onPause();
        navigator.clearImageListener();

        packHelper.detach();

        // The dispose step also stops the background asset load if it is still running.
        if (disposables != null && !disposables.isDisposed()) {
            LogHelper.logDebug("MainActivity", "Total disposable instances: " + disposables.size());
            disposables.dispose();
        }

        EventBus.unsubscribe(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens settings and consumes the event; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DialogHelper.showSettingsDialog(getSupportFragmentManager());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.logDebug("NotificationsHelper", "Main Activity onNewIntent called " + this);
        // Handles a notification tap that reaches the activity while it already exists, for
        // example through CLEAR_TOP and SINGLE_TOP from SplashActivity.
        dailyPuzzleHelper.handleNotificationOpened(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (initFailed) return;
        userSyncHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (initFailed) return;
        userSyncHelper.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        CrashReporter.logBreadcrumb("MainActivity", "onStart Called");
        if (initFailed) return;

        // Each visible session starts with fresh ad counters and a Tapjoy session, and the last
        // sync time is read for syncEventsIfDue in onStop.
        userSyncHelper.resetCounters();
        lifecycleHelper2.startSession();
        musicHelper.initLastSyncTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (initFailed) return;
        // When the activity leaves the screen, achievements run, the Tapjoy session closes and
        // pending events sync if they are due.
        userSyncHelper.runAchievements();
        lifecycleHelper2.stopSession();
        musicHelper.syncEventsIfDue();
    }

    @Override
    public void onUserChanged() {
        LogHelper.logDebug("MainActivity-Sync", "User Changed!");
        reloadUserData();
        // If a logo pager is open after the user changes, the activity backs out of it: one step
        // in multiple-choice mode, two steps otherwise.
        if (findLogoPagerFragment() != null) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                goBack(1);
            } else {
                goBack(2);
            }
        }
    }

    @Override
    public AdManager getAdManager() {
        return userSyncHelper;
    }

    @Override
    public ShareHelper getShareHelper() {
        return shareHelper;
    }

    @Override
    public OfferwallProvider.Offerwall getOfferwall() {
        // Builds a new Offerwall on each call, bound to this activity and its package name.
        return new OfferwallProvider.Offerwall(this, getPackageName());
    }

    @Override
    public io.reactivex.disposables.CompositeDisposable getSession() {
        return disposables;
    }

    @Override
    public void onInitialized(@Nullable AppLovinSdkConfiguration appLovinSdkConfiguration) {
        // Once the ad SDK is ready, a visible PlayFragment reloads its banner so it can show ads.
        PlayFragment fragment = findPlayFragment();
        if (fragment != null) {
            fragment.reloadBanner();
        }
    }

    private void handleEvent(GameEvent event) {
        // HINTS_EARNED expects an Integer payload. For a payload of 5, a hints_earn event is
        // logged with hints=5 and value 5.0, but only when getTracker returns non-null.
        if (event == GameEvent.HINTS_EARNED) {
            Object p = event.getPayload();
            if (p instanceof Integer) {
                if (this.getTracker() != null) {
                    EventLogger.logEventWithValue(this, "hints_earn", new HashMap<String, Object>() {
                        {
                            put("hints", p);
                        }
                    }, ((Integer) p).doubleValue());
                }
                LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }
        } else if (event == GameEvent.HINTS_DEDUCTED) {
            Object p = event.getPayload();
            // HINTS_DEDUCTED expects a HashMap with an Integer under "hints" and a String under
            // "source". A payload with hints 3 logs hints_use with value 3 and the given source.
            if (p instanceof HashMap) {
                HashMap data = (HashMap) p;
                final int hints = (Integer) data.get("hints");
                final String source = (String) data.get("source");
                EventLogger.logEventWithValue(this, "hints_use", new HashMap<String, Object>() {
                    {
                        put("hints", hints);
                        put("source", source);
                    }
                }, hints);
                LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }

        } else if (event == GameEvent.PACKS_UPDATED) {
            // Pack updates recheck only pack achievements, while user updates below run every
            // achievement check; both are skipped when packHelper is null.
            if (packHelper != null) {
                packHelper.checkPackAchievements();
                LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }

        } else if (event == GameEvent.USER_UPDATED) {
            if (packHelper != null) {
                packHelper.checkAll();
                LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }
        }

    }
}
