/*
 * Loads the rows of the TYPES_STATS table into a map keyed by TID, kept in query order, and lets
 * observers learn when the map is rebuilt. The constructor fills the map at once. reload swaps in
 * a fresh map before fetching, so anyone still holding the old map keeps its old contents.
 * sync_dbSave writes one row through a database the caller has already opened.
 */
package com.telvevel.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvevel.utils.DBManagerLogos;

import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * Stats for pack types.
 */
public class PackTypesStatsModel extends Observable {

    //tid -> stats
    LinkedHashMap<Integer, PackTypeStats> type_stats_list = new LinkedHashMap<Integer, PackTypeStats>();

    public PackTypesStatsModel() {
        fetch();
    }

    public void fetch() {
        type_stats_list.clear();

        SQLiteDatabase database = DBManagerLogos.getInstance().openDatabase();
        String[] allColumns = {"TID", "MEAN", "STD_DEV", "TOTAL", "BREAKDOWN"};

        Cursor cursor = database.query("TYPES_STATS",
                allColumns, null, null, null, null, null);

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the map stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PackTypeStats type_stats = new PackTypeStats(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getString(4));
            // A repeated TID overwrites the earlier value but keeps the first one's place in
            // iteration order.
            type_stats_list.put(type_stats.getTid(), type_stats);
            cursor.moveToNext();
        }

        cursor.close();
        DBManagerLogos.getInstance().closeDatabase();
    }

    public LinkedHashMap<Integer, PackTypeStats> getTypesStatsList() {
        return type_stats_list;
    }

    public PackTypeStats getTypeStats(int tid){
        // Returns null for a TID with no row.
        return type_stats_list.get(tid);
    }

    public void reload() {
        type_stats_list = new LinkedHashMap<Integer, PackTypeStats>();
        fetch();
        setChanged();
        notifyObservers();
    }

    public static void sync_dbSave(SQLiteDatabase database, int tid, double mean, double std_dev, int total, String breakdown) {
        ContentValues values = new ContentValues();
        values.put("TID", tid);
        values.put("MEAN", mean);
        values.put("STD_DEV", std_dev);
        values.put("TOTAL", total);
        values.put("BREAKDOWN", breakdown);

        // replace inserts the row, first removing any row that clashes with it on a unique or
        // primary key. It neither opens nor closes the database.
        database.replace("TYPES_STATS", null, values);

    }
}
