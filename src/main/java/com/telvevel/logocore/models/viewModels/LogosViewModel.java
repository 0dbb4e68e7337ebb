/*
 * Caches each pack's logos, keyed by logo id, in a per-pack map that getPackLogos fills from
 * LogoDao on first use and reload discards. The list getters copy the cached values and sort them
 * by order or by solved state. A sorted list can be kept as a buffer and mirrored to GamePrefs as
 * logo ids, so it can be rebuilt once the in-memory copy is gone. getAllPackImages gathers a
 * pack's image URLs.
 */
package com.telvevel.logocore.models.viewModels;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;

import app.data.store.LogoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class LogosViewModel {
    public static final String SORT_BY_DEFAULT = "default";
    public static final String SORT_BY_SOLVED_FIRST = "solved_first";
    public static final String SORT_BY_SOLVED_LAST = "solved_last";
    /**
     * Pack id to logos keyed by logo id; reload swaps in a new instance instead of clearing this
     * one.
     */
    private ConcurrentHashMap<Integer, LinkedHashMap<Integer, Logo>> logosByPack = new ConcurrentHashMap<>();
    /**
     * Null until updateLogoBuffer runs or getLogoBuffer restores it from prefs.
     */
    private ArrayList<Logo> sortedLogoBuffer;

    public LogosViewModel(){}

    public void fetch(final int pid){
        final LinkedHashMap<Integer, Logo> logos = LogoDao.getLogosByPack(pid);
        logosByPack.put(pid, logos);
    }

    public ArrayList<Logo> getPackLogosArray(int pid){
        ArrayList<Logo> logos = new ArrayList<Logo>(getPackLogos(pid).values());
        // Sorts a copy, so the cached map keeps its own order.
        Collections.sort(logos, (a, b) -> Integer.valueOf(a.getOrder()).compareTo(b.getOrder()));
        return logos;
    }

    public ArrayList<Logo> getSortedPackLogosArray(int pid, final String sortType, boolean updateBuffer){
        ArrayList<Logo> logos;
        // Any other sort type, SORT_BY_DEFAULT included, falls back to plain order.
        if (sortType.equals(SORT_BY_SOLVED_FIRST) || sortType.equals(SORT_BY_SOLVED_LAST)) {
            logos = new ArrayList<Logo>(getPackLogos(pid).values());
            Collections.sort(logos, (a, b) -> {
                int result;
                if (sortType.equals(SORT_BY_SOLVED_FIRST)) {
                    // Boolean orders false before true; negating puts solved logos first here and
                    // last in the other branch, with order breaking ties.
                    result = Boolean.valueOf(!a.isSolved()).compareTo(!b.isSolved());
                } else {
                    result = Boolean.valueOf(a.isSolved()).compareTo(b.isSolved());
                }
                if (result != 0) return result;
                return Integer.valueOf(a.getOrder()).compareTo(b.getOrder());
            });
        } else{
            logos = getPackLogosArray(pid);
        }

        if (updateBuffer) {
            updateLogoBuffer(pid, logos);
        }

        return logos;
    }

    public LinkedHashMap<Integer, Logo> getPackLogos(int pid){
        // Lazy load: the first access for a pack reads it from LogoDao.
        if (!logosByPack.containsKey(pid)) fetch(pid);
        return logosByPack.get(pid);
    }

    public boolean hasPackNextLogo(int pid, int currentOrder){
        // Treats order as a zero-based position: with 10 logos, order 8 has a next one and order 9
        // does not.
        return currentOrder + 1 < getPackLogos(pid).size();
    }

    public static HashMap<Integer, Integer> sync_dbPidsFromLids(SQLiteDatabase db, ArrayList<Integer> lids) {
       return LogoDao.getLogoPackMap(db, lids);
    }

    public void updateLogoBuffer(final int pid, final ArrayList<Logo> buffer) {
        sortedLogoBuffer = new ArrayList<>(getPackLogos(pid).size());
        ArrayList<String> lids = new ArrayList<>(buffer.size());
        for (Logo logo : buffer) {
            sortedLogoBuffer.add(logo);
            // Ids are stored as strings, and getLogoBuffer reads them back as one comma-separated
            // string.
            lids.add(logo.getLid() + "");
        }
        GamePrefs.saveListBuffer(lids, pid);
    }

    public ArrayList<Logo> getLogoBuffer(int pid) {
        // Prefs are read only when there is no in-memory buffer.
        if (sortedLogoBuffer == null) {
            String buffer = GamePrefs.getListBuffer(pid);
            if (!TextUtils.isEmpty(buffer)) {
                String[] lids = buffer.split(",");
                // A stale buffer, with a different count or an id no longer in the pack, is
                // ignored and null comes back.
                if (isLogoBufferValid(pid, lids)) {
                    sortedLogoBuffer = new ArrayList<>(getPackLogos(pid).size());
                    for (String lid : lids) {
                        sortedLogoBuffer.add(getPackLogos(pid).get(Integer.parseInt(lid)));
                    }
                }
            }
        }
        return sortedLogoBuffer;
    }

    private boolean isLogoBufferValid(int pid, String[] lids) {
        // Count check first, then every id must exist in the current pack; an id that is not a
        // number throws NumberFormatException.
        if (lids.length != getPackLogos(pid).size()) {
            return false;
        }
        for (String lid : lids) {
            if (getPackLogos(pid).get(Integer.parseInt(lid)) == null) {
                return false;
            }
        }
        return true;
    }

    public void reload() {
        CrashReporter.logBreadcrumb("LogosModel", "Reload");
        // Packs are re-read from LogoDao on their next access.
        logosByPack = new ConcurrentHashMap<>();
        EventBus.post(GameEvent.LOGOS_UPDATED);
    }

    public ArrayList<String> getAllPackImages(Pack pack) {
        ArrayList<Logo> logos = getPackLogosArray(pack.getPid());
        ArrayList<String> images = new ArrayList<>();
        // The pack's three images come first, then for each logo its question image, plus its
        // answer image only when that differs.
        images.add(pack.getImageUrl());
        images.add(pack.getLargeImageUrl());
        images.add(pack.getLargeCompletionImageUrl());
        for (Logo logo : logos) {
            if (logo.hasQImage()) {
                images.add(logo.getImageUrl());
                if (logo.hasAImage() && !logo.getImageUrl().equals(logo.getAnswerImageUrl())) {
                    images.add(logo.getAnswerImageUrl());
                }
            } else {
                // A logo without a question image adds nothing to the list and is reported only
                // when Config.has_questions is off.
                if (!Config.has_questions) {
                    CrashReporter.recordException(new Exception("Logo image is missing!"), new CrashReporter.CrashContext() {{
                        put("logo_id", logo.getLid());
                        put("pack_id", logo.getPid());
                    }});
                }
            }
        }
        return images;
    }

    public static void sync_dbSave(SQLiteDatabase db, Logo logo) {
        LogoDao.saveLogo(db, logo);
    }

    public static void sync_dbSaveLangs(SQLiteDatabase db, Logo logo) {
        LogoDao.saveLogoLocalization(db, logo);
    }
}
