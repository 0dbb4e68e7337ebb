/*
 * Static shortcuts to the application's Resources, which are fetched once from the application
 * context and cached, so lookups need no Context argument.
 */
package com.telvevel.logocore.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.resources.CrashSafeApplication;

import com.telvevel.logocore.helpers.appinfo.AppInfo;

public class ResourcesHelper {

    private static Resources resources;

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

	public static float getDimension(int id) {
		return getResources().getDimension(id);
	}

	public static Drawable getDrawable(int drawable) {
		return getResources().getDrawable(drawable);
	}

	public static float getIntegerValue(int id) {
        // Resources.getInteger returns an int, which is widened here to float.
        return getResources().getInteger(id);
    }

	public static String getResourceEntryName(int id) {
		return getResources().getResourceEntryName(id);
	}

	public static String getString(int id) {
		return getResources().getString(id);
	}

	public static TypedArray obtainTypedArray(int id) {
		return getResources().obtainTypedArray(id);
	}
    public static boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public static int getIdentifier(String variable, String type) {
        // Looks up a resource id by name and type in the package AppInfo reports;
        // Resources.getIdentifier returns 0 when nothing matches.
        return getResources().getIdentifier(variable, type, AppInfo.getInstance().getPackageName());
    }

	public static Resources getResources() {
		// Filled on first call and reused afterwards.
		if (resources == null) {
			resources = CrashSafeApplication.getAppContext().getResources();
		}
		return resources;
	}
}
