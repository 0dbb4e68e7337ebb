/*
 * Keeps per-logo progress: whether each logo is solved, plus its hints and clues values. These
 * live in a list that is serialized to preferences as JSON and in an id-keyed map that is not.
 * addLogo keeps the two in step, and onDeserialize must run after loading from JSON to rebuild the
 * map, since every lookup by id goes through it. The static helpers reach the shared instance
 * through GameData; writes go through getOrCreateLogoData and end with a delayed save that each
 * newer request replaces.
 */
package com.telvevel.logocore.models.sync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.GsonHelper;
import com.telvevel.logocore.helpers.GsonHelper.GsonExclude;
import com.telvevel.logocore.models.types.Answer;
import com.telvevel.logocore.models.types.DBUser;
import com.telvevel.logocore.models.types.Hint;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.viewModels.AnswersViewModel;
import com.telvevel.logocore.models.viewModels.HintsViewModel;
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
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class KBGameData {
    private static final String TAG = "GameData";
    private CopyOnWriteArrayList<KBLogoData> logos = new CopyOnWriteArrayList<>();
    /**
     * Index over logos by logo id. It is excluded from JSON, so it starts empty after
     * deserialization until onDeserialize fills it.
     */
    @GsonExclude
    private ConcurrentHashMap<Integer, KBLogoData> logosById = new ConcurrentHashMap<>();
    /**
     * Handle of the scheduled save, kept so that a newer save or a reset can cancel it.
     */
    @GsonExclude
    private Disposable saveInstanceDisposable;

    /**
     * Counts the set bits of the hints and clues values for logos in the given packs, each bit
     * taken as one use. E.g. hints 0b101 and clues 0b1 count 3. Logos of other packs are skipped.
     */
    public static int calcPackTypeHintsUsedCount(List<Pack> sustainablePacks) {
        HashSet<Integer> packIdsSet = new HashSet<>();
        for (Pack pack : sustainablePacks) {
            packIdsSet.add(pack.getPid());
        }

        int resCount = 0;
        for (KBLogoData logoData : KBGameData.getInstance().getLogos()) {
            if (packIdsSet.contains(logoData.getPackId())) {
                resCount += Integer.bitCount(logoData.getHints()) + Integer.bitCount(logoData.getClues());
            }
        }

        return resCount;
    }

    /**
     * Solved logos per pack id. A pack with recorded logos but none solved maps to 0, and a pack
     * with no record is absent.
     */
    public static HashMap<Integer, Integer> calcPacksAnswersCounts() {
        HashMap<Integer, Integer> resMap = new HashMap<>();
        for (KBLogoData kbLogoData : KBGameData.getInstance().getLogos()) {
            if (!resMap.containsKey(kbLogoData.getPackId())) {
                resMap.put(kbLogoData.getPackId(), 0);
            }

            int count = resMap.get(kbLogoData.getPackId()) + (kbLogoData.isSolved() ? 1 : 0);
            resMap.put(kbLogoData.getPackId(), count);
        }
        return resMap;
    }

    public static KBGameData getInstance() {
        return GameData.getInstance().getKBGameData();
    }

    public static int getLogoClues(Logo logo) {
        KBLogoData kbLogoData = KBGameData.getInstance().getLogosById().get(logo.getLid());
        return kbLogoData != null ? kbLogoData.getClues() : 0;
    }

    public static int getLogoHints(Logo logo) {
        KBLogoData kbLogoData = KBGameData.getInstance().getLogosById().get(logo.getLid());
        return kbLogoData != null ? kbLogoData.getHints() : 0;
    }

    public static boolean isLogoSolved(Logo logo) {
        KBLogoData logoData = KBGameData.getInstance().getLogosById().get(logo.getLid());
        return logoData != null && logoData.isSolved();
    }

    /**
     * Uses a delayed save, so a burst of changes within the save delay is written once.
     */
    public static void setLogoHints(Logo logo, int hints, int clues) {
        KBLogoData logoData = KBGameData.getInstance().getOrCreateLogoData(logo);
        logoData.setHints(hints);
        logoData.setClues(clues);
        KBGameData.getInstance().saveGameDataInPref(false);
    }

    public static void setLogoSolved(Logo logo) {
        KBLogoData logoData = KBGameData.getInstance().getOrCreateLogoData(logo);
        logoData.setSolved(true);
        KBGameData.getInstance().saveGameDataInPref(false);
    }

    public void addLogo(KBLogoData logoData) {
        logos.add(logoData);
        logosById.put(logoData.getId(), logoData);
    }

    public CopyOnWriteArrayList<KBLogoData> getLogos() {
        return logos;
    }

    public ConcurrentHashMap<Integer, KBLogoData> getLogosById() {
        return logosById;
    }

    public KBLogoData getOrCreateLogoData(Logo logo) {
        return getOrCreateLogoData(logo.getLid(), logo.getPid());
    }

    /**
     * Rebuilds the data from the answers and hints tables for the current user; without a user
     * nothing happens. Answers become solved entries first, so hints for an answered logo attach
     * to that entry, while hints without an answer create an unsolved one.
     */
    public void migrateGameData() {
        DBUser userId = UserDao.getCurrentUser();
        if (userId == null) {
            return;
        }

        ArrayList<Answer> answers = AnswersViewModel.dbFetchAll(userId.getUserId());
        for (Answer answer : answers) {
            KBLogoData logo = new KBLogoData(answer.getLid(), answer.getPid());
            logo.setSolved(true);
            addLogo(logo);
        }

        for (Hint hint : HintsViewModel.dbFetchAll(userId.getUserId())) {
            KBLogoData logo = null;
            for (KBLogoData kbLogoData : logos) {
                if (kbLogoData.getId() == hint.getLid()) {
                    logo = kbLogoData;
                    break;
                }
            }

            if (logo == null) {
                logo = new KBLogoData(hint.getLid(), hint.getPid());
                logo.setSolved(false);
                addLogo(logo);
            }

            logo.setHints(hint.getHints());
            logo.setClues(hint.getClues());
        }
    }

    /**
     * Fills the id map from the deserialized list. Without it, lookups by id miss every stored
     * logo and getOrCreateLogoData would add duplicates.
     */
    public void onDeserialize() {
        for (KBLogoData logoData : logos) {
            logosById.put(logoData.getId(), logoData);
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
     * the main thread. A pending save is cancelled first, so repeated calls inside the delay give
     * one write, taken from the state at the time the timer fires.
     */
    public void saveGameDataInPref(boolean isImmediate) {
        int secondsOffset = isImmediate ? 0 : MCGameData.MIN_TIME_PREF_SAVE;
        cancelPendingSave();

        Observable<Long> delayObs = Observable.timer(secondsOffset, TimeUnit.SECONDS);
        BackgroundTaskObserver<Integer> obs = new BackgroundTaskObserver<Integer>() {
            @Override
            public void onComplete() {
                super.onComplete();
                LogHelper.logDebug(TAG, "KBGameData saved in Preference!");
            }
        };
        // flatMap turns the timer tick into the write; the write Observable emits no items, only
        // completion or an error.
        delayObs.flatMap((Function<Long, ObservableSource<Integer>>) aLong -> saveGameDataInPref(this)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(obs);

        saveInstanceDisposable = (Disposable) obs;
    }

    /**
     * Merges each incoming logo into the matching local entry, creating the entry when it is
     * absent; local logos missing from the other data are kept.
     */
    public void updateFrom(KBGameData otherKBGameData) {
        for (KBLogoData newLogoData : otherKBGameData.getLogos()) {
            KBLogoData logoData = getOrCreateLogoData(newLogoData.getId(), newLogoData.getPackId());
            logoData.updateFrom(newLogoData);
        }
    }

    /**
     * Looks the id up in the map; packId is used only when a new entry is created.
     */
    public KBLogoData getOrCreateLogoData(int logoId, int packId) {
        KBLogoData logoData = getLogosById().get(logoId);
        if (logoData == null) {
            logoData = new KBLogoData(logoId, packId);
            addLogo(logoData);
        }
        return logoData;
    }

    /**
     * Writes this data as JSON to preferences when subscribed. A failure is recorded with
     * Crashlytics and passed on as an error.
     */
    private Observable<Integer> saveGameDataInPref(KBGameData kbData) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            try {
                GamePrefs.setKbGameData(GsonHelper.toJson(kbData));
                emitter.onComplete();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                emitter.onError(e);
            }
        });
    }
}
