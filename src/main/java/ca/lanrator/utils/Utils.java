/*
 * Static Android helpers: they look up the app label, open a store page through Market, check the
 * network and installed packages, launch another app, convert between dp and pixels from the
 * screen density, and compare two epoch-second times by calendar day.
 */
package ca.lanrator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static final String TAG = "Utils";

    public static String getAppName(Context context){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Returns null when the app's own package info cannot be found; otherwise the label is
        // cast from the CharSequence that PackageManager returns.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : null);
        return applicationName;
    }

    public static void openMarketPage(Context context, String package_name){
        // Uses the GOOGLE market when the caller names none.
        Market.GOOGLE.open(context, package_name);
    }

    public static void openMarketPage(Context context, String package_name, Market market){
        market.open(context, package_name);
    }

    public static boolean hasNetwork(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when an active network exists and is both available and connected; with no
        // active network the call returns false.
        return (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected());
    }
    
    public static boolean isAppInstalled(Context context, String uri) {
    	    PackageManager packageManager = context.getPackageManager();
    	    boolean installed = false;
    	    try {
    	       // Only whether this call throws matters; the returned info is discarded.
    	       packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
    	       installed = true;
    	    } catch (PackageManager.NameNotFoundException e) {
    	       installed = false;
    	    }
    	    return installed;
    	}

    public static void launchApp(Context context, String package_name){
        // Any exception, such as when no launch intent exists for the package, is caught and the
        // call returns quietly.
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
            context.startActivity(launchIntent);
        }catch (Exception e){

        }
    }


    public static int convertDpToPixel(Context context, float dp){
        float screen_dpi = getScreenDpi(context);
        // 160 dpi is the baseline where 1 dp equals 1 px; at 480 dpi, 10 dp gives 30 px, with any
        // fraction truncated.
        int px =  (int)(screen_dpi/160f * dp);

        return px;
    }

    public static float convertPixelsToDp(Context context, float px){
        float screen_dpi = getScreenDpi(context);
        // The inverse of convertDpToPixel, returning a fraction without truncation.
        float dp =  px /(screen_dpi/160f);

        return dp;
    }

    public static float getScreenDpi(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float screen_dpi = metrics.densityDpi;
        return screen_dpi;
    }

    @SuppressLint("SimpleDateFormat")
	public static boolean isDifferentDay(long from, long to) {
		// Inputs are seconds and are scaled to milliseconds; both are formatted in the default
		// time zone, so the result compares local calendar dates and ignores time of day.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM/dd/yyyy");

		String diff1 = simpleDateformat.format(new Date(from * 1000));
		String diff2 = simpleDateformat.format(new Date(to * 1000));

		if (diff1.equals(diff2)) {
			return false;
		}

		return true;
	}

    
}
