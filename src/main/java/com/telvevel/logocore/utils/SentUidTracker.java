/*
 * Remembers which uids were already sent today. They are stored in the private "fsinv" shared
 * preferences as a comma-separated string, together with the time of the last send. The list is
 * loaded on first use and then kept in memory. markSent merges new uids into it and writes the
 * whole list back with a fresh timestamp.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class SentUidTracker {

    private Context context;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ArrayList<String> sentUids;

    public SentUidTracker(Context context){
        this.context = context;
        prefs = this.context.getSharedPreferences("fsinv", Context.MODE_PRIVATE);

    }

    public int getSentCount() {
        return getSentUids().size();
    }

    public ArrayList<String> getSentUids() {
        if (sentUids == null) loadSentUids();
        return sentUids;
    }

    public void loadSentUids(){
        Calendar nowDate = Calendar.getInstance();
        long nowTs = nowDate.getTimeInMillis();

        int nowDay = nowDate.get(Calendar.DAY_OF_YEAR);

        // A missing timestamp reads as 0, which is far more than a day ago, so the stored list is
        // thrown away.
        long lastSentTs = prefs.getLong("last_sent_ts", 0);

        Calendar lastSent = Calendar.getInstance();
        lastSent.setTimeInMillis(lastSentTs);
        int lastSentDay = lastSent.get(Calendar.DAY_OF_YEAR);

        String uids = null;

        // stored uids are only kept if they were sent less than 24 hours ago on the same day of year
        int oneDay = 60 * 60 * 24; // 86400 secs == 24h

        // Both checks are needed. A send at 23:00 that is read at 01:00 is under 24 hours old but
        // falls on another day, so the list resets at the day boundary. Elapsed milliseconds are
        // divided by 1000 to compare with oneDay in seconds.
        if ((nowTs - lastSentTs) / 1000 < oneDay && lastSentDay == nowDay) {
            uids = prefs.getString("uids", "");
        }

        // Splitting on commas requires that uids never contain a comma.
        if (uids != null && !uids.isEmpty()) sentUids = new ArrayList<>(Arrays.asList(uids.split(",")));
        else sentUids = new ArrayList<>();
    }

    public void markSent(ArrayList<String> newUids){
        if (sentUids  == null) loadSentUids();
        if (editor  == null) editor = prefs.edit();

        // merge new uids into the sent list, skipping duplicates
        for (String uid: newUids){
            if (!sentUids.contains(uid)) sentUids.add(uid);
        }

        // build the comma separated list, then save it together with the send timestamp
        String sentUidsString = "";
        for (String uid: sentUids){
            sentUidsString += uid + ",";
        }

        if (sentUidsString.length() > 0){
            sentUidsString = sentUidsString.substring(0, sentUidsString.length()-1);
        }

        // Each call resets the timestamp, so a kept list's age is measured from the latest send.
        long nowTs = Calendar.getInstance().getTimeInMillis();
        editor.putLong("last_sent_ts", nowTs);
        editor.putString("uids", sentUidsString);
        editor.apply();
    }

}
