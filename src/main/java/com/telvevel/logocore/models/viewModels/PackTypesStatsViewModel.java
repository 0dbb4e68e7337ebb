/*
 * Holds pack type statistics by type id; the map stays empty until loadData or reload pulls it
 * from PackTypeStatsDao.
 */
package com.telvevel.logocore.models.viewModels;

import android.database.sqlite.SQLiteDatabase;

import com.telvevel.logocore.models.types.PackTypeStats;

import app.data.store.PackTypeStatsDao;

import java.util.LinkedHashMap;

public class PackTypesStatsViewModel {

    LinkedHashMap<Integer, PackTypeStats> typeStats = new LinkedHashMap<>();

    public PackTypesStatsViewModel(){
        // Data is loaded on demand through loadData()
    }

    private void getAllTypeStats(){
        typeStats.clear();
        typeStats = PackTypeStatsDao.getPackTypeStats();
    }

    public static void sync_dbSave(SQLiteDatabase db, PackTypeStats newTypeStats)
    {
        PackTypeStatsDao.savePackTypeStats(db, newTypeStats);
    }

    public PackTypeStats getTypeStats(int tid){
        // Returns null for an unknown tid, and for every tid before loading.
        return typeStats.get(tid);
    }

    public void loadData(){
        getAllTypeStats();
    }

    public void reload() {
        // Ends with the same DAO read as loadData, so the map is replaced by the one the DAO
        // returns.
        typeStats = new LinkedHashMap<>();
        getAllTypeStats();
    }
}
