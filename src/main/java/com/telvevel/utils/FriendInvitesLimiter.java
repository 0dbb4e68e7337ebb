/*
 * Remembers which friend ids were invited today, using a private preferences file, so callers can
 * limit repeat invites. The list loads lazily on first use, is merged with new ids on save, and is
 * written back as one comma-joined string along with the save time.
 */
package com.telvevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class FriendInvitesLimiter
{
	private static final String PREF_FILE = "fsinv";

	private Context context;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private ArrayList<String> uids;

	public FriendInvitesLimiter(Context ctx)
	{
		context = ctx;
		pref = context.getSharedPreferences(PREF_FILE, 0);
	}

	public void loadInvited()
	{
		Calendar cal = Calendar.getInstance();
		long current_time = cal.getTimeInMillis();
		int current_day = cal.get(Calendar.DAY_OF_YEAR);

		long last_sent_time = pref.getLong("last_sent_ts", 0);

		cal.setTimeInMillis(last_sent_time);
		int last_sent_day = cal.get(Calendar.DAY_OF_YEAR);
		long sent_diff = (current_time - last_sent_time) / 1000;

		String uids_str = "";
		// Stored ids count only if the last save was under 24 hours ago and on the same day of the
		// year. A save at 23:00 read at 01:00 the next day passes the first test but fails the
		// second, so the list starts empty.
		if (sent_diff < 3600 * 24 && last_sent_day == current_day)
		{
			uids_str = pref.getString("uids", "");
		}

		String[] uids_arr = uids_str.split(",");
		uids = new ArrayList<String>();
		for (String uid : uids_arr)
		{
			// an empty stored list splits into a single empty entry
			if (uid.length() > 0)
			{
				uids.add(uid);
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change this object's state.
	 */
	public ArrayList<String> getInvited()
	{
		if (uids == null)
		{
			loadInvited();
		}
		return uids;
	}

	public int countInvited()
	{
		if (uids == null)
		{
			loadInvited();
		}

		return uids.size();
	}

	/**
	 * Adds only the ids not already present, then rewrites the whole list and stamps the current
	 * time, which starts a new 24-hour window.
	 */
	public void saveInvited(ArrayList<String> friends)
	{
		if (uids == null)
		{
			loadInvited();
		}

		if (editor == null)
		{
			this.editor = pref.edit();
		}

		for (String uid : friends)
		{
			if (uids.contains(uid) == false)
			{
				uids.add(uid);
			}
		}

		String uids_str = "";
		for (String uid : uids)
		{
			uids_str += uid + ",";
		}
		if (uids_str.length() > 0)
		{
			uids_str = uids_str.substring(0, uids_str.length() - 1);
		}

		Calendar cal = Calendar.getInstance();
		long current_time = cal.getTimeInMillis();
		editor.putLong("last_sent_ts", current_time);
		editor.putString("uids", uids_str);
		editor.commit();
	}
	
}
