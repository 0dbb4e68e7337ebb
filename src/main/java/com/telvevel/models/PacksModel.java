package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.util.SparseArray;

import com.telvevel.utils.DBManagerLogos;
import com.telvevel.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Holds the enabled packs three ways: by pid, grouped by type, and as a logo total per type. tid
 * is the type currently selected for getPacksList() and getPacksListArray().
 */
public class PacksModel extends Observable implements Observer {

    private LinkedHashMap<Integer, Pack> packsList;
    private Hashtable<Integer, LinkedHashMap<Integer, Pack>> packsListByType;
    private LinkedHashMap<Integer, Integer> packsTypeLogoCount;
    private int tid;

    // Raw packs data from the database. Stored as content values.
    private static ArrayList<ContentValues> raw_packs = new ArrayList<ContentValues>();

    /**
     * The raw rows are static, so every instance shares one cached copy of the PACKS table.
     */
    public PacksModel() {

        // Listen to answer and pack type changes so we can update packs.
        Game.answers.addObserver(this);
        Game.pack_types.addObserver(this);

        // Starts on the default pack type, so a default must already exist.
        tid = Game.pack_types.getDefault().getTid();

        packsList = new LinkedHashMap<Integer, Pack>();
        packsTypeLogoCount = new LinkedHashMap<Integer, Integer>();
        packsListByType = new Hashtable<Integer, LinkedHashMap<Integer, Pack>>();

        fetch();
    }

    public void destroy() {

        Game.answers.deleteObserver(this);
        Game.pack_types.deleteObserver(this);
    }

    /**
     * This only adds to the maps and never clears them. Call it on freshly created maps, as
     * reload() does, or packs are regrouped and logo totals counted twice.
     */
    public void fetch() {

        ArrayList<ContentValues> rows = getRawPacks();

        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);

            // The answer count is read once here. After that, update() keeps it current as answers
            // arrive.
            int answers_count = Game.answers.getPackAnswersCount(row.getAsInteger("PID"));
            Pack pack = new Pack(row.getAsInteger("PID"), row.getAsInteger("TID"),
                    row.getAsString("NAME"), row.getAsInteger("LOGOS_COUNT"), answers_count,
                    row.getAsInteger("ORDER"), row.getAsInteger("UNLOCK_SCORE"),
                    row.getAsInteger("UNLOCK_LEVEL"), row.getAsString("IMAGE"),
                    row.getAsString("ENABLED"));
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
        setChanged();
        notifyObservers();
    }

    public void reload() {
        reload(false);
    }

    public Pack getPack(int pid) {
        return packsList.get(pid);
    }

    // Get the logo count for a game type.
    public int getTypeLogoCount(int tid) {
        return packsTypeLogoCount.containsKey(tid) ? packsTypeLogoCount.get(tid) : 0;
    }

    /**
     * Returns (unlocked, locked) and leaves out completed packs. Packs follow the type order, then
     * the ORDER column within each type. Types with no packs are skipped.
     */
    public Pair<ArrayList<Pack>, ArrayList<Pack>> getPacksListForDownload() {

        LinkedHashMap<Integer, PackType> typesList = Game.pack_types.getTypeList();
        ArrayList<PackType> types = new ArrayList<PackType>(typesList.values());

        ArrayList<Pack> unlockedPacks = new ArrayList<Pack>();
        ArrayList<Pack> lockedPacks = new ArrayList<Pack>();

        for(PackType ptype : types) {

            if (packsListByType.get(ptype.getTid()) != null) {
                ArrayList<Pack> typePackList = new ArrayList<Pack>(packsListByType.get(ptype.getTid()).values());

                for(Pack p : typePackList) {
                    // Skip completed packs.
                    if (p.isCompleted()) {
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

    public LinkedHashMap<Integer, Pack> getPacksList() {
        // Returns null when the current type has no enabled packs. The Array variants return an
        // empty list instead.
        return packsListByType.get(tid);
    }

    public LinkedHashMap<Integer, Pack> getPacksList(int tid) {
        return packsListByType.get(tid);
    }

    public ArrayList<Pack> getPacksListArray() {
        return getPacksList()==null?new ArrayList<Pack>():new ArrayList<Pack>(getPacksList().values());
    }

    public ArrayList<Pack> getPacksListArray(int tid) {
        return getPacksList(tid)==null?new ArrayList<Pack>():new ArrayList<Pack>(getPacksList(tid).values());
    }

    public LinkedHashMap<Integer, Pack> getAllPacksList() {
        return packsList;
    }

    public void setType(int id) {
        // Observers are notified only on an actual change of type.
        if (this.tid != id) {
            this.tid = id;
            setChanged();
            notifyObservers();
        }
    }

    public int getTid() {
        return tid;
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

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof AnswersModel) {
            if (data instanceof Logo) {
                Logo logo = (Logo)data;
                int pid = logo.getPid();
                int answers_count = Game.answers.getPackAnswersCount(pid);
                packsList.get(pid).setAnswersCount(answers_count);
                checkLockedAll();
            }
        } else if (observable instanceof PackTypesModel) {
            // A pack-type change clears the raw cache, so the packs are read again from the
            // database.
            reload(true);
        }

        // Observers are notified on every update, even when the data was ignored.
        setChanged();
        notifyObservers();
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

        SQLiteDatabase database = DBManagerLogos.getInstance().openDatabase();
        String[] allColumns = {
                "PID",
                "TID",
                "NAME",
                "LOGOS_COUNT",
                "`ORDER`",
                "UNLOCK_SCORE",
                "UNLOCK_LEVEL",
                "IMAGE",
                "ENABLED",
        };

        // Get only enabled packs.
        Cursor cursor = database.query("PACKS",
                allColumns, "ENABLED = 'y'", null, null, null, "`ORDER`", null);

        // Rows arrive sorted by ORDER, and the LinkedHashMaps built in fetch() keep that order.
        raw_packs = Utils.cursorToContentValuesList(cursor);
        cursor.close();
        DBManagerLogos.getInstance().closeDatabase();
    }

    /**
     * Returns the enabled packs as pid -> tid.
     */
    public SparseArray<Integer> getEnabledPids() {

        SparseArray<Integer> enabledPacks = new SparseArray<Integer>();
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

    public static void sync_dbSave(
            SQLiteDatabase database, 
            int pid, 
            int tid, 
            String name, 
            int logos_count, 
            int order, 
            int unlock_score, 
            int unlock_level,
            String image, 
            String enabled
    ) {
        ContentValues values = new ContentValues();
        values.put("PID", pid);
        values.put("TID", tid);
        values.put("NAME", name);
        values.put("LOGOS_COUNT", logos_count);
        // The backticks quote ORDER, which is an SQL keyword, when the key is used as a column
        // name.
        values.put("`ORDER`", order);
        values.put("UNLOCK_SCORE", unlock_score);
        values.put("UNLOCK_LEVEL", unlock_level);
        values.put("IMAGE", image);
        values.put("ENABLED", enabled);

        database.replace("PACKS", null, values);
    }
}
