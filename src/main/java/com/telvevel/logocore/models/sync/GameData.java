/*
 * Holds the process-wide game data as a KBGameData object and an MCGameData object. On first
 * access it loads only the one for the configured mode from preferences, and migrates older stored
 * progress when none is found. The other field stays null until reset or a setter fills it.
 * onPause and the update methods then write the active data back at once.
 */
package com.telvevel.logocore.models.sync;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.GamePrefs;

public class GameData {
    public static final String TAG = "GameData";
    private static GameData instance;
    private KBGameData kbGameData;
    private MCGameData mcGameData;

    /**
     * Created lazily; the mode is read here only on the first call.
     */
    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();

            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                MCGameData mcGameData = GamePrefs.getMcGameData();
                if (mcGameData == null) {
                    mcGameData = new MCGameData();
                    mcGameData.migrateGameData();
                }
                instance.setMCGameData(mcGameData);
            } else {
                KBGameData kbGameData = GamePrefs.getKbGameData();
                if (kbGameData == null) {
                    kbGameData = new KBGameData();
                    kbGameData.migrateGameData();
                }
                instance.setKBGameData(kbGameData);
            }
        }

        return instance;
    }

    public KBGameData getKBGameData() {
        return kbGameData;
    }

    public MCGameData getMCGameData() {
        return mcGameData;
    }

    /**
     * Saves immediately, choosing by the current mode, so the field for that mode must already be
     * set.
     */
    public void onPause() {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            mcGameData.saveGameDataInPref(true);
        } else {
            kbGameData.saveGameDataInPref(true);
        }
    }

    /**
     * Both are replaced and saved at once, so after a reset neither is null. A delayed save of the
     * old data is dropped first.
     */
    public void reset() {
        CrashReporter.logBreadcrumb(TAG, "Reset");
        if (mcGameData != null) {
            mcGameData.cancelPendingSave();
        }
        if (kbGameData != null) {
            kbGameData.cancelPendingSave();
        }
        mcGameData = new MCGameData();
        kbGameData = new KBGameData();

        mcGameData.saveGameDataInPref(true);
        kbGameData.saveGameDataInPref(true);
    }

    public void setKBGameData(KBGameData kbGameData) {
        this.kbGameData = kbGameData;
    }

    public void setMCGameData(MCGameData mcGameData) {
        this.mcGameData = mcGameData;
    }

    /**
     * Merges the incoming logo data into the existing object instead of replacing it, then saves
     * at once.
     */
    public void updateKBGameData(KBGameData kbGameData) {
        this.kbGameData.updateFrom(kbGameData);
        this.kbGameData.saveGameDataInPref(true);
    }

    /**
     * Takes over the incoming pack list by reference, then saves at once.
     */
    public void updateMCGameData(MCGameData mcGameData) {
        this.mcGameData.setPackDataList(mcGameData.getPackDataList());
        this.mcGameData.saveGameDataInPref(true);
    }
}
