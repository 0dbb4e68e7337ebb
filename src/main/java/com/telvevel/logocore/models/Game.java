/*
 * Holds the app's shared model state in static fields and sets it up when an activity starts. init
 * prepares storage, configuration, preferences and localization from the application context. Only
 * for MainActivity does it then create every view model, initialize the ones needed right away,
 * and push the rest of the loading onto an RxJava io thread tied to the activity's session. The
 * reload methods refresh content and user models, and the view model fields stay null until init
 * has run with a MainActivity.
 */
package com.telvevel.logocore.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.viewModels.AnswersViewModel;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.DailyPuzzleViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;
import com.telvevel.logocore.models.viewModels.UserLevelsViewModel;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.LowDiskSpaceException;
import com.telvevel.logocore.utils.SessionProvider;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

public class Game {
    public static final String TAG = "Game";
    public static SharedPreferences pref;
    /**
     * A single editor is created in init and shared; its changes persist only after apply or
     * commit.
     */
    public static SharedPreferences.Editor pref_editor;
    public static PacksViewModel packs;
    public static LogosViewModel logos;
    public static AnswersViewModel answers;
    public static UserLevelsViewModel user_levels;
    public static PackTypesViewModel packTypesViewModel;
    public static PackTypesStatsViewModel packTypesStatsViewModel;
    public static CategoriesViewModel cat_types;
    public static DailyPuzzleViewModel daily_puzzle;
    public static LanguagesViewModel languages;
    public static int tid;

    /**
     * Emits no items and only completes, after loading pack type stats and then categories on the
     * subscribing thread. An exception thrown by either load is routed by Observable.create to the
     * observer's onError, so onComplete is skipped.
     */
    private static Observable<Void> executeBackgroundTask() {
        return Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            LogHelper.logInfo(TAG, "InitBackground started!");

            packTypesStatsViewModel.loadData();

            cat_types.loadData();

            LogHelper.logInfo(TAG, "InitBackground ended!");
            emitter.onComplete();
        });
    }

    /**
     * Returns the activity's session container when the activity implements SessionProvider;
     * otherwise it returns null, and the background work is not tracked.
     */
    private static CompositeDisposable getGlobalCompositeDisposable(Activity activity) {
        CompositeDisposable compositeDisposable = null;

        if (activity instanceof SessionProvider) {
            compositeDisposable = ((SessionProvider) activity).getSession();
        }

        return compositeDisposable;
    }

    public static int getTypeId() {
        return tid;
    }

    public static void init(Activity activity) throws LowDiskSpaceException {
        Context context = activity.getApplicationContext();
        if(context != null) {
            // Initialize resource/storage dependencies
            DatabaseHolder.initialize(context);
            DatabaseManager.initialize(context);
            Config.init(context);
            LayoutConfig.init(context);
            pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            pref_editor = pref.edit();
            LocaleHelper.initLocalization(context);
        }

        // Other activities, including MPMainActivity, get only the shared setup above. Every init
        // with a MainActivity replaces all view models with new instances.
        if (activity instanceof MainActivity) {
            // create the view models
            packTypesViewModel = new PackTypesViewModel();
            packTypesStatsViewModel = new PackTypesStatsViewModel();
            cat_types = new CategoriesViewModel();
            languages = new LanguagesViewModel();
            user_levels = new UserLevelsViewModel();
            packs = new PacksViewModel();
            logos = new LogosViewModel();
            answers = new AnswersViewModel();
            daily_puzzle = new DailyPuzzleViewModel();

            // Packs, answers and the daily puzzle are initialized on this thread, while pack type
            // stats and categories load later in the background and may still be loading when init
            // returns.
            packs.init();
            User.getInstance().init();
            // Runs after User init, so the crash reporter is tagged with the initialized user's
            // id.
            CrashReporter.setUserId(User.getInstance().getId());
            answers.init();
            daily_puzzle.init();

            // load the remaining view model data in the background
            startLoadingInBackground(activity);

            MainActivity mainActivity = (MainActivity) activity;
            // The instanceof check above ensures this cast succeeds. Cache sync starts once the
            // background load has been scheduled, not once it has finished.
            mainActivity.getCacheHelper().startSync();
        } else if (activity instanceof MPMainActivity) {
        }
    }

    /**
     * Reloads pack types, packs and logos in that order. In multiple-choice mode, each pack in the
     * newly reloaded list is then checked for consistency. The fields are null unless init has run
     * with a MainActivity.
     */
    public static void reloadContentModels() {
        Game.packTypesViewModel.reload();
        Game.packs.reload(true);
        Game.logos.reload();
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            for (Pack pack : Game.packs.getPacksList()) {
                MCGameData.checkPackConsistency(pack);
            }
        }
    }
    /**
     * Notifies user listeners first, then updates the daily puzzle and reloads answers.
     */
    public static void reloadUserModels() {
        LogHelper.logInfo("LogosSynchronizer", "Game reloadUserModels called!");
        User.getInstance().dispatchUserUpdated();
        Game.daily_puzzle.update();
        Game.answers.reload();
    }
    public static void reset() {
    }
    public static void setTypeId(int typeId) {
        tid = typeId;
    }

    /**
     * subscribeOn moves the loading to the io scheduler, and with no observeOn, onComplete also
     * runs there, as the thread-name log shows. Adding the disposable to the session lets the
     * activity dispose of the work; without a session the work runs to the end.
     */
    private static void startLoadingInBackground(Activity activity) {
        CompositeDisposable compositeDisposable = getGlobalCompositeDisposable(activity);

        io.reactivex.disposables.Disposable disposable =
                executeBackgroundTask()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribeWith(new BackgroundTaskObserver<Void>() {

                            @Override
                            public void onComplete() {
                                LogHelper.logInfo(TAG, "Init background completed!");
                                LogHelper.logInfo(TAG, "Current Thread: " + Thread.currentThread().getName());
                            }
                        });

        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }

    }
}
