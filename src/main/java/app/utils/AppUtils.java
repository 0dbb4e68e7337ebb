/*
 * Static helpers over the Android package manager and display metrics. They read the app label,
 * launch or probe another package by name, convert dp to pixels and compare two second-based
 * timestamps by calendar day. Each call stands alone and keeps no state.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

	public static String getAppName(Context context){
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
		    ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    ai = null;
		}
		// Returns null when the lookup of the app's own package fails.
		String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : null);
		return applicationName;
	}

	public static void launchApp(Context mContext,String packageName)
	{
	    // Any exception here is swallowed, so the caller gets no signal that nothing was launched.
	    try    {
	        Intent i = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
	        mContext.startActivity(i);
	    } catch(Exception e)    {

	    }
	}

	public static float getScreenDensity(Context c){
		return c.getResources().getDisplayMetrics().densityDpi;
	}

	public static boolean isPackageInstalled(Context c, String packageName){
		PackageManager pm = c.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public static int dpToPx(Context c, float dp){
		float density = getScreenDensity(c);
		// Scales by densityDpi over 160; for example 10 dp at 480 dpi gives 30 px, truncated
		// toward zero.
		return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT));
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isDifferentDay(long timestampOne, long timestampTwo){
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		// Inputs are Unix seconds, hence the multiplication by 1000; days are compared as
		// formatted dates in the device's default time zone.
		String strDate1 = formatter1.format(new Date(timestampOne * 1000));
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy");
		String strDate2 = formatter2.format(new Date(timestampTwo * 1000));
		return !strDate1.equals(strDate2);
	}

}
