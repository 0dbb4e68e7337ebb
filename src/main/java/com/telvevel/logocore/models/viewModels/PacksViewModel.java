package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.util.SparseIntArray;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;

import app.data.store.PackDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the enabled packs three ways: by pid, grouped by type, and as a logo total per type.
 * Reached as Game.packs; answer counts and lock states are read live from Game.answers.
 */
public class PacksViewModel {

    private LinkedHashMap<Integer, Pack> packsList;
    private Hashtable<Integer, LinkedHashMap<Integer, Pack>> packsListByType;
    private LinkedHashMap<Integer, Integer> packsTypeLogoCount;
    private SparseIntArray packRetryTimeCounters = new SparseIntArray();

    // Raw packs data from the database. Stored as content values.
    private static ArrayList<ContentValues> raw_packs = new ArrayList<ContentValues>();

    /**
     * The raw rows are static, so every instance shares one cached copy of the PACKS table. The
     * packs are read by init.
     */
    public PacksViewModel() {
        packsList = new LinkedHashMap<Integer, Pack>();
        packsTypeLogoCount = new LinkedHashMap<Integer, Integer>();
        packsListByType = new Hashtable<Integer, LinkedHashMap<Integer, Pack>>();
    }

    public void init() {
        fetch();
    }

    /**
     * This only adds to the maps and never clears them. Call it on freshly created maps, as
     * reload() does, or packs are regrouped and logo totals counted twice.
     */
    public void fetch() {

        ArrayList<ContentValues> rows = getRawPacks();
        // Outside English the pack names come from the rows of the current language, where present.
        LinkedHashMap<Integer, ContentValues> localized = LocaleHelper.getLanguage().equals("en") ? null : PackDao.getPacksForLanguage();

        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);

            int pid = row.getAsInteger("PID");
            String name = localized != null && localized.containsKey(pid) ? localized.get(pid).getAsString("NAME") : row.getAsString("NAME");
            Pack pack = new Pack(pid, row.getAsInteger("TID"),
                    name, row.getAsInteger("LOGOS_COUNT"),
                    row.getAsInteger("ORDER"), row.getAsInteger("UNLOCK_SCORE"),
                    row.getAsInteger("UNLOCK_LEVEL"), row.getAsString("IMAGE"),
                    row.getAsString("ENABLED"), row.getAsString("OPTIONS"));
            packsList.put(pack.getPid(), pack);

            // Group packs by game type.
            if (packsListByType.containsKey(pack.getTid())) {
                packsListByType.get(pack.getTid()).put(pack.getPid(), pack);
            } else {
                LinkedHashMap<Integer, Pack> pList = new LinkedHashMap<Integer, Pack>();
                pList.put(pack.getPid(), pack);
                packsListByType.put(pack.getTid(), pList);
            }

            // Sum the logo counts per game type.
            int count = packsTypeLogoCount.containsKey(pack.getTid()) ? packsTypeLogoCount.get(pack.getTid()) : 0;
            count = count + pack.getLogosCount();
            packsTypeLogoCount.put(pack.getTid(), count);
        }
    }

    public void reload(boolean clearRaw) {

        // Clearing the raw packs data forces it to be fetched again from the database.
        if (clearRaw) {
            // A new list is assigned rather than clearing the old one, so a list already returned
            // by getRawPacks() is left untouched.
            raw_packs = new ArrayList<ContentValues>();
        }

        packsList = new LinkedHashMap<Integer, Pack>();
        packsTypeLogoCount = new LinkedHashMap<Integer, Integer>();
        packsListByType = new Hashtable<Integer, LinkedHashMap<Integer, Pack>>();
        fetch();
        EventBus.post(GameEvent.PACKS_UPDATED);
    }

    public Pack getPack(int pid) {
        return packsList.get(pid);
    }

    // Get the logo count for a game type.
    public int getTypeLogoCount(int tid) {
        return packsTypeLogoCount.containsKey(tid) ? packsTypeLogoCount.get(tid) : 0;
    }

    /**
     * Returns (unlocked, locked) and leaves out completed packs and packs with all their images.
     * Packs follow the type order, then the ORDER column within each type. Types with no packs are
     * skipped.
     */
    public Pair<ArrayList<Pack>, ArrayList<Pack>> getPacksListForDownload() {

        LinkedHashMap<Integer, PackType> typesList = Game.packTypesViewModel.getTypeList();
        return getPacksListForDownload(new ArrayList<PackType>(typesList.values()));
    }

    /**
     * The same for one pack type only.
     */
    public Pair<ArrayList<Pack>, ArrayList<Pack>> getPacksListForDownload(int tid) {
        ArrayList<PackType> types = new ArrayList<PackType>();
        types.add(Game.packTypesViewModel.getByTid(tid));
        return getPacksListForDownload(types);
    }

    private Pair<ArrayList<Pack>, ArrayList<Pack>> getPacksListForDownload(ArrayList<PackType> types) {

        ArrayList<Pack> unlockedPacks = new ArrayList<Pack>();
        ArrayList<Pack> lockedPacks = new ArrayList<Pack>();

        for(PackType ptype : types) {

            if (packsListByType.get(ptype.getTid()) != null) {
                ArrayList<Pack> typePackList = new ArrayList<Pack>(packsListByType.get(ptype.getTid()).values());

                for(Pack p : typePackList) {
                    // Skip completed packs and packs whose images are all there.
                    if (p.isCompleted() || ErrorMessages.getInstance().isPackDownloaded(p.getPid())) {
                        continue;
                    }

                    if (!p.isLocked()) {
                        unlockedPacks.add(p);
                    } else {
                        lockedPacks.add(p);
                    }
                }
            }
        }

        return new Pair<ArrayList<Pack>, ArrayList<Pack>>(unlockedPacks, lockedPacks);

    }

    /**
     * Every enabled pack, in ORDER sequence.
     */
    public Collection<Pack> getPacksList() {
        return packsList.values();
    }

    /**
     * An empty list when the type has no enabled packs.
     */
    public List<Pack> getPacksListByType(int tid) {
        return packsListByType.get(tid)==null?new ArrayList<Pack>():new ArrayList<Pack>(packsListByType.get(tid).values());
    }

    public Map<Integer, List<Pack>> getPacksListByTypeMap() {
        LinkedHashMap<Integer, List<Pack>> map = new LinkedHashMap<Integer, List<Pack>>();
        for (Integer tid : packsListByType.keySet()) {
            map.put(tid, getPacksListByType(tid));
        }
        return map;
    }

    public int getCompletedPacksCountByType(int tid) {
        int count = 0;
        for (Pack pack : getPacksListByType(tid)) {
            if (pack.isCompleted()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first locked pack of the current type (Game.getTypeId()), or null when none is locked.
     */
    public Pack getNextPackToUnlock() {
        for (Pack pack : getPacksListByType(Game.getTypeId())) {
            if (pack.isLocked()) {
                return pack;
            }
        }
        return null;
    }

    public int getTotalLogoCount() {
        int count = 0;
        for (Integer logoCount : packsTypeLogoCount.values()) {
            count += logoCount;
        }
        return count;
    }

    /**
     * Locked-retry clicks on a pack since it was last opened; kept in memory.
     */
    public int getPackRetryTimeCounter(int pid) {
        return packRetryTimeCounters.get(pid);
    }

    public void setPackRetryTimeCounter(int pid, int count) {
        packRetryTimeCounters.put(pid, count);
    }

    // Checks all the locked packs to see if they can be unlocked.
    private void checkLockedAll() {
        Set<Map.Entry<Integer,Pack>> entrySet = packsList.entrySet();
        for(Map.Entry<Integer, Pack> one : entrySet){
            Pack pack = one.getValue();
            if (pack.isLocked()) {
                // Only locked packs are checked, so this pass can unlock packs but never lock them
                // again.
                pack.checkLocked();
            }
        }

    }

    /**
     * Called by AnswersViewModel after an answer counted: packs read their answer counts live, so
     * only the lock states are checked again before listeners are told.
     */
    public void onAnswersCountUpdated() {
        checkLockedAll();
        EventBus.post(GameEvent.PACKS_UPDATED);
    }

    public static ArrayList<ContentValues> getRawPacks() {

        // An empty cache counts as not loaded, so a table with no enabled packs is queried on
        // every call.
        if (raw_packs.size() == 0) {
            fetchRawPacks();
        }

        return raw_packs;
    }

    private static void fetchRawPacks() {

        // Get only enabled packs. Rows arrive sorted by ORDER, and the LinkedHashMaps built in
        // fetch() keep that order.
        raw_packs = PackDao.getPacks();
    }

    /**
     * Returns the enabled packs as pid -> tid.
     */
    public SparseIntArray getEnabledPacksIds() {

        SparseIntArray enabledPacks = new SparseIntArray();
        ArrayList<Pack> packs = new ArrayList<Pack>(packsList.values());

        for(Pack pack : packs) {
            if (pack.isEnabled()) {
                // append() is fastest for ascending pids and still accepts them in any order.
                enabledPacks.append(pack.getPid(), pack.getTid());
            }
        }
        return enabledPacks;
    }

    public void setNewFlag(int pid) {
        Pack.setNewFlag(pid);
    }

    public void clearNewFlag(int pid) {
        Pack.clearNewFlag(pid);
    }

    public boolean hasNewFlag(int pid) {
        return Pack.hasNewFlag(pid);
    }

    public static void sync_dbSave(SQLiteDatabase database, Pack pack) {
        PackDao.savePack(database, pack);
    }
}
