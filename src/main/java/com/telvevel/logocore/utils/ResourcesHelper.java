package com.telvevel.logocore.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.resources.CrashSafeApplication;

import com.telvevel.logocore.helpers.appinfo.AppInfo;

/**
 * Static shortcuts to the application's Resources, so callers need no Context.
 */
public class ResourcesHelper {

    private static Resources resources;

    public static int getColor2(int id) {
        return getResources2().getColor(id);
    }

	public static float getDimension2(int id) {
		return getResources2().getDimension(id);
	}

	public static Drawable getDrawable2(int drawable) {
		return getResources2().getDrawable(drawable);
	}

	/**
	 * The int resource is widened to float.
	 */
	public static float getIntegerValue(int id) {
        return getResources2().getInteger(id);
    }

	public static String getResourceEntryName2(int id) {
		return getResources2().getResourceEntryName(id);
	}

	public static String getString2(int id) {
		return getResources2().getString(id);
	}

	public static TypedArray obtainTypedArray2(int id) {
		return getResources2().obtainTypedArray(id);
	}
    public static boolean getBoolean2(int id) {
        return getResources2().getBoolean(id);
    }

    public static int getIdentifier2(String variable, String type) {
        // Names are looked up under the package AppInfo reports. The result is 0 when no such
        // resource exists.
        return getResources2().getIdentifier(variable, type, AppInfo.getInstance().getPackageName());
    }

	/**
	 * Taken from the application context on first call and reused afterwards; nothing here resets
	 * the cache.
	 */
	public static Resources getResources2() {
		if (resources == null) {
			resources = CrashSafeApplication.getAppContext().getResources();
		}
		return resources;
	}
}
