/*
 * Pulls content changes from the server since the last sync time and writes them into the content
 * SQLite database in one transaction. syncLogos chains the steps: getLastLogoSyncTime reads the
 * stored time and fetchContentData requests changes since that time. createLogoSaveFlow then saves
 * them through saveSyncResponse and stores the server's time for the next request. Finally,
 * onPostExecute reloads the in-memory content models when anything changed. The database is opened
 * from DatabaseHolder before the chain starts and released when it completes or fails.
 */
package com.telvevel.logocore.helpers.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.database.ContentDbHelper;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.responses.ContentSyncResponse;
import com.telvevel.logocore.models.sync.LogoSyncResult;
import com.telvevel.logocore.models.types.Category;
import com.telvevel.logocore.models.types.Language;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.PackTypeStats;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;

public class LogosSynchronizer {
    /**
     * A null response ends the stream with an error before the transaction begins. endTransaction
     * in finally commits only if setTransactionSuccessful was reached and otherwise rolls back. An
     * exception from saveSyncResponse leaves the create lambda, so RxJava delivers it as onError
     * and nothing is emitted.
     */
    private Observable<LogoSyncResult> createLogoSaveFlow(SQLiteDatabase db, ContentSyncResponse result) {
        return Observable.create((ObservableOnSubscribe<LogoSyncResult>) emitter -> {
            LogHelper.logInfo(AuthManager.TAG, "LogosSyncListener: Data received: " + result);

            if (result == null) {
                emitter.onError(new Throwable("Logo sync response is null"));

                return;
            }

            db.beginTransaction();

            LogoSyncResult savedResult;

            try {
                savedResult = saveSyncResponse(db, result);

                db.setTransactionSuccessful();
                // The stored time comes from the server response, not the device clock, and
                // becomes the since-value of the next fetch.
                int currentTime = savedResult.getLastSyncTime();
                GamePrefs.setLastSyncedTime(currentTime);
                LogHelper.logDebug("LogosSynchronizer", "Current sync time: " + currentTime);
            } finally {
                db.endTransaction();
            }

            emitter.onNext(savedResult);
            emitter.onComplete();
        });
    }

    private Observable<Integer> getLastLogoSyncTime() {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // Falls back to the build time of the bundled content database when no sync time is
            // stored, so the first request asks only for changes made after that build.
            int lastSyncedTime = GamePrefs.getLastSyncedTime(ContentDbHelper.contentDbBuildTime);

            LogHelper.logDebug(AuthManager.TAG, "LogosSynchronizer: Data to send: " + lastSyncedTime);
            emitter.onNext(lastSyncedTime);
            emitter.onComplete();
        });
    }

    /**
     * Clears the stored sync time that getLastLogoSyncTime and saveSyncResponse read from
     * GamePrefs.
     */
    public static void clearSyncState() {
        GamePrefs.clearLastSynced();
    }

    public LogosSynchronizer(Context context) {}

    public void release() {}

    private void syncLogos() {
        // Opened before subscribing and shared with createLogoSaveFlow. Each terminal callback
        // below releases it, and RxJava delivers only one of onComplete or onError, so it is
        // released once per sync.
        final SQLiteDatabase db = DatabaseHolder.getInstance().openDatabase();

        getLastLogoSyncTime()
                .flatMap((Function<Integer, ObservableSource<ContentSyncResponse>>) this::fetchContentData)
                .flatMap((Function<ContentSyncResponse, ObservableSource<LogoSyncResult>>) contentSyncResponse -> createLogoSaveFlow(db, contentSyncResponse))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BackgroundTaskObserver<LogoSyncResult>() {
                    @Override
                    public void onNext(LogoSyncResult logoSyncResult) {
                        super.onNext(logoSyncResult);
                        // Runs on the main thread. The result is handled here before onComplete
                        // releases the database.
                        LogosSynchronizer.this.onPostExecute(logoSyncResult);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        DatabaseHolder.getInstance().release();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.logErrorMessage("LogosSynchronizer", "Logos Sync Error: " + e);
                        DatabaseHolder.getInstance().release();
                    }
                });
    }

    /**
     * Writes each non-null list from the response through its view model and returns whether
     * anything was written, along with the server time. dataChanged becomes true only when some
     * list had at least one element, so null or empty lists change nothing. Only logos, logo
     * languages and packs add to updatedPids, which is then passed to ErrorMessages.
     */
    private LogoSyncResult saveSyncResponse(SQLiteDatabase db, ContentSyncResponse contentSyncResponse) {
        HashSet<Integer> updatedPids = new HashSet<>();
        boolean dataChanged = false;
        // Read before any write here. A stored value of 0, or no value, means no sync has finished
        // yet, so packs saved during that first sync are never flagged as new.
        boolean isFirstSync = GamePrefs.getLastSyncedTime(0) == 0;
        ArrayList<Logo> logos = contentSyncResponse.getLogos();

        if (logos != null) {
            for (Logo logo : logos) {
                updatedPids.add(logo.getPid());
                LogosViewModel.sync_dbSave(db, logo);
                dataChanged = true;
            }
        }

        ArrayList<Logo> logosLanguage = contentSyncResponse.getLogosLanguage();

        if (logosLanguage != null) {
            for (Logo logo : logosLanguage) {
                updatedPids.add(logo.getPid());
                LogosViewModel.sync_dbSaveLangs(db, logo);
                dataChanged = true;
            }
        }

        ArrayList<Pack> packs = contentSyncResponse.getPacks();

        if (packs != null) {
            // Taken from the models loaded before this save, so it reflects which packs were
            // enabled before this sync.
            SparseIntArray enabledPacks = Game.packs.getEnabledPacksIds();

            for (Pack pack : packs) {
                updatedPids.add(pack.getPid());
                PacksViewModel.sync_dbSave(db, pack);

                // Packs newly enabled since the last sync get flagged as new (not on the first sync)
                if (!isFirstSync &&
                        pack.getEnabled().equalsIgnoreCase("y") &&
                        enabledPacks.get(pack.getPid()) == 0) {
                    // Example: pack 12 arrives with enabled "Y" but is absent from enabledPacks,
                    // where get returns 0 for a missing key. It gets the new flag and raises the
                    // notification count for its type id.
                    Pack.setNewFlag(pack.getPid());
                    GamePrefs.incrementNotifCount(pack.getTid());
                }

                dataChanged = true;
            }
        }

        ArrayList<PackType> types = contentSyncResponse.getTypes();

        if (types != null) {
            for (PackType type : types) {
                PackTypesViewModel.sync_dbSave(db, type);
                dataChanged = true;
            }
        }

        ArrayList<PackTypeStats> typesStats = contentSyncResponse.getTypesStats();

        if (typesStats != null) {
            for (PackTypeStats typeStats : typesStats) {
                PackTypesStatsViewModel.sync_dbSave(db, typeStats);
                dataChanged = true;
            }
        }

        ArrayList<Category> categories = contentSyncResponse.getCategories();

        if (categories != null) {
            for (Category category : categories) {
                CategoriesViewModel.sync_dbSave(db, category);
                dataChanged = true;
            }
        }

        ArrayList<Language> languages = contentSyncResponse.getLanguages();

        if (languages != null) {
            for (Language lang : languages) {
                LanguagesViewModel.sync_dbSave(db, lang);
                dataChanged = true;
            }
        }

        // Also called when nothing changed, in that case with an empty set.
        ErrorMessages.getInstance().onContentUpdated(updatedPids);

        return new LogoSyncResult(dataChanged, contentSyncResponse.getTime());
    }

    public void startSync() {
        syncLogos();
    }

    /**
     * The time is sent as a decimal string, so 1500 becomes "1500".
     */
    private Observable<ContentSyncResponse> fetchContentData(int last_sync_time) {
        return RetrofitProvider.getRetrofit()
                .create(NetworkService.class)
                .syncContentData(ApiEndpoints.contentUrl, String.valueOf(last_sync_time));
    }

    /**
     * Reloads Game's content models only when data changed. Achievement notifications are locked
     * during the reload and unlocked in finally, even if the reload throws. LOGOS_SYNC_COMPLETED
     * is posted after every successful save, changed or not, but never on the error path.
     */
    private void onPostExecute(LogoSyncResult result) {
        LogHelper.logDebug("LogosSynchronizer", "LogosSynchronizer onPostExecute started!");

        if (result != null && result.isDataChanged()) {
            AchievementDetector.lockNotifications();

            try {
                LogHelper.logDebug("LogosSynchronizer", "-------------------- LogosSynchronizer reloadContentModels called! -------------------");
                Game.reloadContentModels();
            } finally {
                AchievementDetector.unlockNotifications();
            }
        }

        EventBus.post(GameEvent.LOGOS_SYNC_COMPLETED);

        LogHelper.logDebug("LogosSynchronizer", "LogosSynchronizer onPostExecute completed");
    }
}
