/*
 * Keeps multiple-choice progress as a list of per-pack records, serialized to preferences as JSON
 * under the name "packs". Each record holds a current attempt, a best attempt and an attempt
 * count. Most static helpers look up a pack through the shared instance from GameData and forward
 * to its record. When the pack has no record they return a neutral value: 0, false, an empty list,
 * or -1 for progress. Writes such as saveCurrentAttempt end with a delayed save, and each new
 * request cancels the pending one, so a burst of changes is written once.
 */
package com.telvevel.logocore.models.sync;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.helpers.GsonHelper.GsonExclude;
import com.telvevel.logocore.models.types.Answer;
import com.telvevel.logocore.models.types.DBUser;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.viewModels.AnswersViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import app.data.store.UserDao;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class MCGameData {
    /**
     * Delay in seconds for non-immediate saves; KBGameData uses it as well.
     */
    public static final int MIN_TIME_PREF_SAVE = 5;
    private static final String TAG = "GameData";
    @SerializedName("packs")
    private CopyOnWriteArrayList<MCPackData> packDataList = new CopyOnWriteArrayList<>();

    @GsonExclude
    private Disposable saveInstanceDisposable;

    /**
     * Best correct count per pack id; packs without a best attempt map to 0.
     */
    public static HashMap<Integer, Integer> calcPacksAnswersCounts() {
        HashMap<Integer, Integer> resMap = new HashMap<>();
        CopyOnWriteArrayList<MCPackData> mcData = MCGameData.getInstance().getPackDataList();

        for (MCPackData packData : mcData) {
            BestAttempt bestAttempt = packData.getBestAttempt();
            int correctCount = bestAttempt != null ? bestAttempt.getCorrect() : 0;
            resMap.put(packData.getId(), correctCount);
        }
        return resMap;
    }

    /**
     * Seconds until a retake of the pack, or 0 when the pack has no record; the sign follows
     * CurrentAttempt.calcRetakeAvailableIn.
     */
    public static long calcRetakeAvailableIn(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().calcRetakeAvailableIn();
        }

        return 0;
    }

    /**
     * Resets an unfinished current attempt whose position has reached the pack's logo count.
     */
    public static void checkPackConsistency(Pack pack) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(pack.getPid());
        if (mcPackData != null) {
            mcPackData.getCurrentAttempt().checkConsistency(pack.getLogosCount());
        }
    }

    /**
     * Empties only the entries of the current attempt; its counters and completion stay as they
     * are.
     */
    public static void clearPackPlayedLogos(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            mcPackData.getCurrentAttempt().clearLogos();
        }
    }

    public static long getCompletedAt(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getCompletedAt();
        }

        return 0;
    }

    public static MCGameData getInstance() {
        return GameData.getInstance().getMCGameData();
    }

    /**
     * The same lookup-or-append as in saveCurrentAttempt, but on this instance instead of the
     * shared one.
     */
    private MCPackData getOrCreatePackData(int packId) {
        MCPackData mcPackData = getPackData(packId);
        if (mcPackData == null) {
            mcPackData = MCPackData.create(packId);
            packDataList.add(mcPackData);
        }

        return mcPackData;
    }

    public static int getPackBestCorrectCount(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            BestAttempt bestAttempt = mcPackData.getBestAttempt();
            return bestAttempt != null ? bestAttempt.getCorrect() : 0;
        }

        return 0;
    }

    public static int getPackCorrectCount(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getCorrect();
        }

        return 0;
    }

    /**
     * Returns the live list of the current attempt, so changes to it change saved state. An
     * unknown pack gets a new empty list that is not attached to anything.
     */
    public static CopyOnWriteArrayList<MCLogoData> getPackPlayedLogos(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getLogos();
        }

        return new CopyOnWriteArrayList<>();
    }

    /**
     * -1 marks a pack with no record, which isPackStartedAndInProgress relies on.
     */
    public static int getPackProgress(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getProgress();
        }

        return -1;
    }

    public static int getPackResult(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getResult();
        }

        return 0;
    }

    public static int getPackRetakes(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getRetakes();
        }

        return 0;
    }

    public static boolean isPackCompleted(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().isComplete();
        }

        return false;
    }

    public static boolean isPackPerfectScore(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().isPerfectScore();
        }

        return false;
    }

    /**
     * True for a pack that has a record and whose current attempt is not complete, including one
     * still at position 0.
     */
    public static boolean isPackStartedAndInProgress(Pack pack) {
        return MCGameData.getPackProgress(pack.getPid()) >= 0 && !isPackCompleted(pack.getPid());
    }

    /**
     * Creates the pack record when it is absent, replaces its current attempt and schedules a
     * delayed save.
     */
    public static void saveCurrentAttempt(int packId, CurrentAttempt attempt) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData == null) {
            mcPackData = MCPackData.create(packId);
            MCGameData.getInstance().getPackDataList().add(mcPackData);
        }

        mcPackData.setCurrentAttempt(attempt);

        MCGameData.getInstance().saveGameDataInPref(false);
    }

    public static void setCompletedAt(int packId, long completedAt) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            mcPackData.getCurrentAttempt().setCompletedAt(completedAt);
        }
    }

    /**
     * Marks the current attempt complete, which stamps the time, then has the pack update its best
     * attempt and returns how much the best correct count rose. E.g. a best of 6 that becomes 8
     * returns 2, and an unchanged best returns 0. No save is scheduled here.
     */
    public static int setPackComplete(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            mcPackData.getCurrentAttempt().setComplete(true);

            int lastBestCorrectCount = MCGameData.getPackBestCorrectCount(packId);
            MCGameData.updatePackBestAttempt(packId);
            int newBestCorrectCount = MCGameData.getPackBestCorrectCount(packId);

            // return gained best score
            return newBestCorrectCount - lastBestCorrectCount;
        }

        return 0;
    }

    /**
     * Forwards to the pack record; returns false when the pack has no record.
     */
    public static boolean updatePackBestAttempt(int packId) {
        MCPackData mcPackData = MCGameData.getInstance().getPackData(packId);
        if (mcPackData != null) {
            return mcPackData.updateBestAttempt();
        }

        return false;
    }

    private static ArrayList<Answer> getPackAnswersFromList(int packId, ArrayList<Answer> answers) {
        ArrayList<Answer> packAnswers = new ArrayList<>();

        for (Answer answer : answers) {
            if (answer.getPid() == packId) {
                packAnswers.add(answer);
            }
        }

        return packAnswers;
    }

    /**
     * Reads the pack's logo count from raw pack rows keyed "PID" and "LOGOS_COUNT"; returns -1
     * when no row matches.
     */
    private static int getPackLogosCountFromRawList(int packId, ArrayList<ContentValues> rawPacks) {
        for (ContentValues cv : rawPacks) {
            if (cv.getAsInteger("PID") == packId) {
                return cv.getAsInteger("LOGOS_COUNT");
            }
        }

        return -1;
    }

    /**
     * Linear scan where the first record with the id wins; null when none matches.
     */
    @Nullable
    public MCPackData getPackData(int packId) {
        for (MCPackData packData : packDataList) {
            if (packData.getId() == packId) {
                return packData;
            }
        }

        return null;
    }

    public CopyOnWriteArrayList<MCPackData> getPackDataList() {
        return packDataList;
    }

    /**
     * Builds a record for each pack in the older progress map whose logo count is known. Attempts
     * is the stored retake count plus one, and the current attempt comes from
     * CurrentAttempt.migrate. A stored best count above -1 becomes a best attempt whose incorrect
     * count fills up to the logo count: ten logos and a best of 7 give 7 correct and 3 incorrect.
     * Packs missing from the raw pack rows are skipped, and without a current user nothing
     * happens.
     */
    public void migrateGameData() {
        DBUser userId = UserDao.getCurrentUser();
        if (userId == null) {
            return;
        }

        ArrayList<Answer> answers = AnswersViewModel.dbFetchAll(userId.getUserId());
        ArrayList<ContentValues> rawPacks = PacksViewModel.getRawPacks();

        Map<Integer, Integer> packsProgress = GamePrefs.getPackProgress();
        for (Map.Entry<Integer, Integer> entry : packsProgress.entrySet()) {
            int packId = entry.getKey();
            int answerIndex = entry.getValue();
            int logosCount = getPackLogosCountFromRawList(packId, rawPacks);
            if (logosCount == -1) {
                continue;
            }

            ArrayList<Answer> packAnswers = getPackAnswersFromList(packId, answers);
            MCPackData packData = new MCPackData(packId);

            packData.setAttempts(GamePrefs.getPackRetakeCount(packId) + 1);

            CurrentAttempt attempt = new CurrentAttempt();
            attempt.migrate(packId, logosCount, answerIndex, packAnswers);
            packData.setCurrentAttempt(attempt);

            int bestAnswersCount = GamePrefs.getPackBestAnswers(packId);
            if (bestAnswersCount > -1) {
                BestAttempt bestAttempt = new BestAttempt();
                bestAttempt.setCorrect(bestAnswersCount);
                bestAttempt.setIncorrect(logosCount - bestAnswersCount);

                packData.setBestAttempt(bestAttempt);
            }

            packDataList.add(packData);
        }
    }

    /**
     * Drops a delayed save that has not run yet: before a new one is scheduled, and when a reset
     * replaces this data, so that it is not written back.
     */
    void cancelPendingSave() {
        if (saveInstanceDisposable != null) {
            saveInstanceDisposable.dispose();
        }
    }

    /**
     * Waits 0 or MIN_TIME_PREF_SAVE seconds, then serializes on the io scheduler and reports on
     * the main thread. The pending save is cancelled first, and the JSON is made from the state
     * when the timer fires.
     */
    public void saveGameDataInPref(boolean isImmediate) {
        int secondsOffset = isImmediate ? 0 : MCGameData.MIN_TIME_PREF_SAVE;
        cancelPendingSave();

        Observable<Long> delayObs = Observable.timer(secondsOffset, TimeUnit.SECONDS);
        BackgroundTaskObserver<Integer> obs = new BackgroundTaskObserver<Integer>() {
            @Override
            public void onComplete() {
                super.onComplete();
                LogHelper.logDebug(TAG, "MCGameData saved in Preference!");
            }
        };
        delayObs.flatMap((Function<Long, ObservableSource<Integer>>) aLong -> saveGameDataInPref(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(obs);

        saveInstanceDisposable = (Disposable) obs;
    }

    /**
     * Replaces the list by reference, so later changes through either holder affect both.
     */
    public void setPackDataList(CopyOnWriteArrayList<MCPackData> packDataList) {
        this.packDataList = packDataList;
    }

    /**
     * Writes this data as JSON to preferences when subscribed. Failures are recorded with
     * Crashlytics and passed on as an error.
     */
    private Observable<Integer> saveGameDataInPref(MCGameData mcData) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            try {
                GamePrefs.setMcGameData(GsonHelper.toJson(mcData));
                emitter.onComplete();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                emitter.onError(e);
            }
        });
    }
}
