/*
 * Keeps the pack types for the app language in types and their English versions in englishTypes,
 * both filled by fetch. For English the two fields point to one map. Otherwise the localized map
 * is read at once, and the English one arrives later from a background RxJava task whose result is
 * delivered on the main thread. getPrioritizedTypesList orders types for display: last played,
 * then those with a priority locale for the given language, then the rest. The constructor sets
 * the game's type id to the first of that order.
 */
package com.telvevel.logocore.models.viewModels;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.BackgroundTaskObserver;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;

import app.data.store.PackTypeDao;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PackTypesViewModel {
    private LinkedHashMap<Integer, PackType> types = new LinkedHashMap<>();
    /**
     * Until the background load delivers, this keeps its earlier content, which is empty on first
     * use and after reload.
     */
    private LinkedHashMap<Integer, PackType> englishTypes = new LinkedHashMap<>();

    public PackTypesViewModel() {
        fetch();
        // Throws if no types were loaded, since getDefault takes the first list element.
        Game.setTypeId(getDefault().getTid());
    }

    public void fetch() {
        types.clear();

        if (LocaleHelper.getLanguage().equals("en")) {
            types = PackTypeDao.getPackTypes();
            englishTypes.clear();
            // One shared map, so clearing either field clears both.
            englishTypes = types;
        } else {
            types = PackTypeDao.getPackTypesForLanguage();
            fetchEnglishTypes();
        }
    }

    private void fetchEnglishTypes() {
        // Load the English types in the background and deliver them on the main thread
        io.reactivex.Observable.create((ObservableOnSubscribe<LinkedHashMap<Integer, PackType>>) emitter -> {
            LinkedHashMap<Integer, PackType> types = PackTypeDao.getPackTypes();
            emitter.onNext(types);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BackgroundTaskObserver<LinkedHashMap<Integer, PackType>>(){
                    @Override
                    public void onNext(LinkedHashMap<Integer, PackType> newEnglishTypes) {
                        // When the two fields share one map, clearing it would empty the localized
                        // types as well, so the clear is skipped.
                        if (englishTypes != types) {
                            englishTypes.clear();
                        }
                        englishTypes = newEnglishTypes;
                    }
                });
    }

    public PackType getByTid(int tid) {
        return types.get(tid);
    }

    public String getColor(int typeId) {
        // The tid must be present; otherwise get returns null and the call throws. The same holds
        // for getNameById and isComplete, and has can check first.
        return types.get(typeId).getColor();
    }

    public boolean has(int typeId) {
        return types.containsKey(typeId);
    }

    public boolean hasMultiple() {
        return types.size() > 1;
    }

    public String getNameById(int tid){
        return types.get(tid).getName();
    }

    public PackType getEnglishType(int tid) { return englishTypes.get(tid); }

    public LinkedHashMap<Integer, PackType> getTypeList(){
        return types;
    }

    public Boolean isComplete(int typeId){
        return types.get(typeId).isComplete();
    }

    public PackType getDefault() {
        // Uses the system language rather than the app language, and skips the last-played step.
        ArrayList<PackType> typesAsList = getPrioritizedTypesList(LocaleHelper.getSystemLanguage());
        return typesAsList.get(0);
    }

    public void reload() {
        LogHelper.logDebug("LogosSynchronizer", "PackTypesModel reload called!");
        // New maps rather than clear, so a shared map, or one a caller already got from
        // getTypeList, stays untouched.
        this.types = new LinkedHashMap<>();
        this.englishTypes = new LinkedHashMap<>();
        fetch();
        EventBus.post(GameEvent.PACK_TYPES_UPDATED);
    }

    public static void sync_dbSave(SQLiteDatabase db, PackType packType)
    {
        PackTypeDao.savePackType(db, packType);
    }

    public ArrayList<PackType> getPrioritizedTypesList(String deviceLang) {
        return getPrioritizedTypesList(deviceLang, false);
    }

    /**
     * Example: types 1, 2 and 3, where 3 has priority 1 and 2 has priority 2 for the language, and
     * 2 was played last: the result is 2, then 3, then 1.
     */
    public ArrayList<PackType> getPrioritizedTypesList(String deviceLang, boolean shouldPutLastPlayedAsFirst) {
        ArrayList<PackType> result = new ArrayList<>();
        ArrayList<PackType> packTypes = new ArrayList<>();
        packTypes.addAll(this.types.values());
        ArrayList<PackType> prioritizedPackTypes = getTypesListWithPriorityLocale(deviceLang);
        // Stays -1 when last played is not wanted, and the loops below then skip only a type whose
        // tid is -1.
        int lastPlayedTypeId = -1;
        if (shouldPutLastPlayedAsFirst) {
            lastPlayedTypeId = GamePrefs.getLastPlayedTid();
            if (types.containsKey(lastPlayedTypeId)) {
                result.add(types.get(lastPlayedTypeId));
            }
        }
        for (PackType packType : prioritizedPackTypes) {
            if (lastPlayedTypeId != packType.getTid()) {
                result.add(packType);
            }
        }
        for (int x = 0; x < packTypes.size(); x++) {
            PackType packType = packTypes.get(x);
            // contains relies on PackType equality; types already placed and the last played one
            // are skipped, and the rest keep map order.
            if (!prioritizedPackTypes.contains(packType) && lastPlayedTypeId != packType.getTid()) {
                result.add(packType);
            }
        }
        return result;
    }

    private ArrayList<PackType> getTypesListWithPriorityLocale(String deviceLang) {
        ArrayList<Pair<PackType, PackType.PriorityLocale>> pairs = new ArrayList<>();

        Iterator<Map.Entry<Integer, PackType>> it = types.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PackType> packTypeEntry = it.next();
            PackType packType = packTypeEntry.getValue();
            PackType.PriorityLocale priorityLocale = packType.findPriorityLocale(deviceLang);
            // Types with no priority locale for this language are left for the caller's second
            // loop.
            if (priorityLocale != null) {
                Pair<PackType, PackType.PriorityLocale> pair = new Pair<>(packType, priorityLocale);
                pairs.add(pair);
            }
        }

        // Ascending priority; Collections.sort is stable, so equal priorities keep map order.
        Collections.sort(pairs, new Comparator<Pair<PackType, PackType.PriorityLocale>>(){
            @Override
            public int compare(Pair<PackType, PackType.PriorityLocale> packTypePriorityLocalePair, Pair<PackType, PackType.PriorityLocale> packType2PriorityLocalePair) {
                return Integer.valueOf(packTypePriorityLocalePair.second.getPriority()).compareTo(packType2PriorityLocalePair.second.getPriority());
            }
        });

        ArrayList<PackType> result = new ArrayList<>();

        for (Pair<PackType, PackType.PriorityLocale> pair : pairs) {
            result.add(pair.first);
        }

        return result;
    }
}
