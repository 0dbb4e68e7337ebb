/*
 * Static helpers used across the app's screens: loading images through Universal Image Loader with
 * a few option presets, formatting durations, opening outside apps and building support emails,
 * deriving status and score visuals, and small view, fragment and collection utilities. Most
 * duration formatters split milliseconds through splitDuration, while formatDuration works from
 * seconds. Several intent launchers start a five-second CountDownTimer that later completes a
 * numbered hint when the context is a HintHost with a manager. The class has no fields, so results
 * depend only on the arguments and on app-wide singletons such as ConfigManager, AppInfo,
 * SoundManager and the ImageLoader instance.
 */
package com.telvevel.logocore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.appinfo.SupportInfo;
import com.telvevel.logocore.helpers.hints.HintManager.HintHost;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import com.telvevel.logocore.R;
import app.resources.CrashSafeApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * Memory-only preset used by loadDrawable and loadDrawableInto; a new options object is built
     * on every call.
     */
    public static DisplayImageOptions buildImageOptions()
    {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        // Disk caching is off and memory caching on, the reverse of createOptionsBuilder.
        options.cacheOnDisk(false);
        options.cacheInMemory(true);
        // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample, and resetViewBeforeLoading
        // clears the view's old image before the load starts.
        options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
        options.resetViewBeforeLoading(true);
        DisplayImageOptions options_ = options.build();
        return options_;
    }

    /**
     * Reads connectivity through the application context, so it works without an Activity.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CrashSafeApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the null check
        // turns into false; a network must be both available and connected to count.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Converts with the density that AppInfo reports rather than with the context argument; if
     * getDensity() returns 320, then 10 dp gives 10 * (320 / 160) = 20 px.
     */
    public static float dpToPx(float dp, Context context) {
        float density = AppInfo.getInstance().getDensity();
        float px = dp * (density / 160);
        return px;
    }

    /**
     * Unix time in whole seconds: integer division drops the milliseconds, then the value is
     * narrowed to int.
     */
    public static int nowInSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Opens the market page for this app's own package, then starts the delayed hint timer whether
     * or not the page actually opened.
     */
    public static void rateApp(final Context context) {
        AppUtils.openAppMarket(context, AppInfo.getInstance().getPackageName());

        // Only onFinish does work; the 1000 ms tick interval has no effect because onTick is
        // empty. The timer keeps a reference to the context for five seconds and needs a thread
        // with a Looper, such as the main thread.
        final CountDownTimer hintTimer = new CountDownTimer(5000, 1000) {
            public void onTick(final long millisUntilFinished) {
            }

            // Completes hint 40 only when the context implements HintHost and its manager is not
            // null; any other context is ignored quietly.
            public void onFinish() {
                if (context instanceof HintHost) {
                    if (((HintHost) context).getManager() != null) {
                        ((HintHost) context).getManager().completeHint(40);
                    }
                }
            }
        };
        hintTimer.start();
    }

    /**
     * Same five-second delayed pattern as rateApp, but completes hint 53; openFacebookPage calls
     * it only after a startActivity call succeeds.
     */
    private static void scheduleReviewPrompt(final Context context) {
        final CountDownTimer hintTimer = new CountDownTimer(5000, 1000) {
            public void onTick(final long millisUntilFinished) {
            }

            public void onFinish() {
                if (context instanceof HintHost) {
                    if (((HintHost) context).getManager() != null) {
                        ((HintHost) context).getManager().completeHint(53);
                    }
                }
            }
        };
        hintTimer.start();
    }

    public static void openAppMarket(Context context, String packageName) {
        Config.app_market.openAppPage(context, packageName);
    }

    public static void openAppMarketWithReferrer(Context context, String packageName, String referrer) {
        Config.app_market.matches(context, packageName, referrer);
    }

    /**
     * The sound argument matters only in multiplayer mode; single-player mode always plays one
     * fixed raw resource.
     */
    public static void playSoundEffect(Context context, String sound) {
        String soundTag = sound;
        // In multiplayer mode a non-empty tag is resolved by name as a raw resource, and an empty
        // or null tag falls back to the default multiplayer sound.
        if (!ConfigManager.getInstance().isMultiplayerModeActive()) {
            SoundManager.getInstance().playSound(R.raw.singlePlayerSound);
        } else {
            int sound_id = 0;
            if (!TextUtils.isEmpty(soundTag)) {
                sound_id = ResourcesHelper.getIdentifier(soundTag, "raw");
            } else {
                sound_id  = R.raw.defaultMultiplayerSound;
            }
            // A missing resource is recorded to Crashlytics instead of thrown, so a bad sound name
            // costs only the sound.
            try
            {
                SoundManager.getInstance().playSound(sound_id);
            }
            catch (Resources.NotFoundException ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
                //no crash, just no sound
            }
        }
    }

    /**
     * Copies every row into its own ContentValues, in cursor order; the cursor is left after the
     * last row and is not closed here, so the caller keeps ownership.
     */
    public static ArrayList<ContentValues> cursorToContentValues(Cursor cursor)
    {
        ArrayList<ContentValues> results = new ArrayList<ContentValues>();
        // moveToFirst returns false on an empty cursor, which yields an empty list rather than
        // null.
        if (cursor.moveToFirst())
        {
            do{
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor,values);
                results.add(values);
            }while (cursor.moveToNext());
        }
        return results;
    }


    /**
     * First tries the page URI handled by the Facebook app, then the page's web URL; NEW_TASK lets
     * any context, including a non-Activity one, start the activity.
     */
    public static void openFacebookPage(Context context) {
        if (context == null) return;
        // This first attempt catches any Exception, so any failure to launch the app URI leads to
        // the browser fallback.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + ConfigManager.getInstance().getFacebookPageId()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            scheduleReviewPrompt(context);
        } catch (Exception e1) {
            // The fallback catches only ActivityNotFoundException and records it; the review
            // prompt is scheduled only after one of the two launches succeeds.
            try {
                // no Facebook app, revert to browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance().getFacebookPageUrl()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                scheduleReviewPrompt(context);
            } catch (ActivityNotFoundException ex) {
                //error activity not found
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Opens the follow-intent web URL for the configured screen name; a null context returns at
     * once.
     */
    public static void openTwitterFollow(final Context context) {
        if (context == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/follow?screen_name=" + ConfigManager.getInstance().getTwitterScreenName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // The timer is created only after startActivity returns, so hint 45 is never completed
            // when no activity can handle the URL.
            final CountDownTimer hintTimer = new CountDownTimer(5000, 1000) {
                public void onTick(final long millisUntilFinished) {
                }

                public void onFinish() {
                    if (context instanceof HintHost) {
                        if (((HintHost) context).getManager() != null) {
                            ((HintHost) context).getManager().completeHint(45);
                        }
                    }
                }
            };
            hintTimer.start();
        } catch (ActivityNotFoundException ex) {
            //error activity not found
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Differs from buildImageOptions in the two boolean flags passed to cacheOnDisk and cacheInMemory, which are swapped
     * here.
     */
    public static DisplayImageOptions.Builder createOptionsBuilder() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(false);
        optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.resetViewBeforeLoading(true);
        // Returns the builder, not built options, so callers can add settings before calling
        // build().
        return optionsBuilder;
    }

    public static void loadDrawable(int resourceId, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener) {
        String drawableUri = "drawable://" + resourceId;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(drawableUri, buildImageOptions(), listener);
    }

    public static void loadDrawableInto(int resourceId, ImageView imageView) {
        String drawableUri = "drawable://" + resourceId;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(drawableUri, imageView, buildImageOptions());
    }

    /**
     * Uses the same memory-only, power-of-two settings as buildImageOptions, plus a
     * RoundedBitmapDisplayer with the given corner radius.
     */
    public static void loadRoundedDrawable(int resourceId, ImageView imageView, int roundness) {
        String drawableUri = "drawable://" + resourceId;

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.displayer(new RoundedBitmapDisplayer(roundness));
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(false);
        optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.resetViewBeforeLoading(true);
        DisplayImageOptions options = optionsBuilder.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(drawableUri, imageView, options);
    }

    /**
     * Returns {days, hours, minutes, seconds}, with each later unit being what remains below the
     * one before; 90061000 ms gives {1, 1, 1, 1}. TimeUnit truncates toward zero, so a negative
     * input gives components that are zero or negative.
     */
    private static int[] splitDuration(long durationMillis)
    {
        // Each remainder subtracts the whole count of the larger unit, e.g. hours = total hours -
        // days * 24, which keeps hours in 0..23 for non-negative input.
        int days = (int)TimeUnit.MILLISECONDS.toDays(durationMillis);
        int hours = (int)(TimeUnit.MILLISECONDS.toHours(durationMillis) - (days * 24));
        int minutes = (int)(TimeUnit.MILLISECONDS.toMinutes(durationMillis) - (TimeUnit.MILLISECONDS.toHours(durationMillis) * 60));
        int seconds = (int)(TimeUnit.MILLISECONDS.toSeconds(durationMillis) - (TimeUnit.MILLISECONDS.toMinutes(durationMillis) * 60));
        return new int[]{days,hours,minutes,seconds};
    }

    /**
     * Days and hours are dropped, so 90061000 ms gives "01:01", only the minutes and seconds
     * within the current hour.
     */
    public static String formatMinutesSeconds(long durationMillis) {
        int[] timeComponents = splitDuration(durationMillis);
        int days = timeComponents[0];
        int hours = timeComponents[1];
        int minutes = timeComponents[2];
        int seconds =  timeComponents[3];
        String time = "";
        // The leading space from this format is removed by the final trim.
        time += String.format(Locale.US," %02d:", minutes);
        time += String.format(Locale.US,"%02d", seconds);
        return time.trim();
    }

    /**
     * Zero components are omitted and each unit takes a singular or plural word: 90061000 ms gives
     * "1 day 1 hour 1 min 1 sec", 3605000 ms gives "1 hour 5 secs", and anything under one second
     * gives an empty string.
     */
    public static String formatDurationWords(long durationMillis) {
        int[] timeComponents = splitDuration(durationMillis);
        int day = timeComponents[0];
        int hour = timeComponents[1];
        int min = timeComponents[2];
        int sec =  timeComponents[3];
        String distance = "";
        // Later parts begin with a space, so when day is zero the string starts with a space,
        // which trim removes.
        if (day > 0)
        {
            distance += String.format(Locale.US, "%d " + (day == 1 ? "day" : "days"), day);
        }
        if (hour > 0)
        {
            distance += String.format(Locale.US, " %d " + (hour == 1 ? "hour" : "hours"), hour);
        }
        if (min > 0)
        {
            distance += String.format(Locale.US, " %d " + (min == 1 ? "min" : "mins"), min);
        }
        if (sec > 0)
        {
            distance += String.format(Locale.US, " %d " + (sec == 1 ? "sec" : "secs"), sec);
        }
        return distance.trim();
    }

    /**
     * Once a larger unit is non-zero, every smaller unit is printed even when it is zero: 3605000
     * ms gives "01h 00m 05s", 59000 ms gives "59s" and 0 gives an empty string.
     */
    public static String formatDurationWithUnits(long durationMillis) {
        int[] timeComponents = splitDuration(durationMillis);
        int day = timeComponents[0];
        int hour = timeComponents[1];
        int min = timeComponents[2];
        int sec =  timeComponents[3];
        String distance = "";
        if (day > 0)
        {
            distance += String.format(Locale.US, "%02dd", day);
        }
        // Chained conditions keep the output free of gaps, so a zero-hour day still prints " 00h".
        if (hour > 0 || day > 0)
        {
            distance += String.format(Locale.US, " %02dh", hour);
        }
        if (min > 0 || hour > 0 || day > 0)
        {
            distance += String.format(Locale.US, " %02dm", min);
        }
        if (sec > 0 || min > 0 || hour > 0 || day > 0)
        {
            distance += String.format(Locale.US, " %02ds", sec);
        }
        return distance.trim();
    }

    /**
     * Takes seconds, not milliseconds, and builds colon-separated parts with the same cascade as
     * formatDurationWithUnits: 3605 gives "01:00:05", 59 gives "59" and 0 gives "".
     */
    public static String formatDuration(long durationSeconds) {
        // TimeUnit.SECONDS is used here, so the conversion starts from seconds directly instead of
        // going through splitDuration.
        int day = (int)TimeUnit.SECONDS.toDays(durationSeconds);
        int hour = (int)(TimeUnit.SECONDS.toHours(durationSeconds) - (day * 24));
        int min = (int)(TimeUnit.SECONDS.toMinutes(durationSeconds) - (TimeUnit.SECONDS.toHours(durationSeconds) * 60));
        int sec = (int)(TimeUnit.SECONDS.toSeconds(durationSeconds) - (TimeUnit.SECONDS.toMinutes(durationSeconds) * 60));
        String distance = "";
        if (day > 0)
        {
            distance += String.format(Locale.US, "%02d:", day);
        }
        if (hour > 0 || day > 0)
        {
            distance += String.format(Locale.US, "%02d:", hour);
        }
        if (min > 0 || hour > 0 || day > 0)
        {
            distance += String.format(Locale.US, "%02d:", min);
        }
        if (sec > 0 || min > 0 || hour > 0 || day > 0)
        {
            distance += String.format(Locale.US, "%02d", sec);
        }
        return distance.trim();
    }

    /**
     * Reports only the largest of days or hours: two days and five hours gives "2 days", 3 hours
     * gives "3 hours", and anything under one hour gives an empty string.
     */
    public static String formatShortDuration(long durationMillis) {
        int[] timeComponents = splitDuration(durationMillis);
        int day = timeComponents[0];
        int hour = timeComponents[1];
        int min = timeComponents[2];
        int sec =  timeComponents[3];
        String duration = "";
        // The else-if means hours are shown only when there are no whole days.
        if (day > 0)
        {
            duration += String.format(Locale.US, "%d " + (day > 1 ? "days" : "day"), day);
        }
        else if (hour > 0)
        {
            duration += String.format(Locale.US, "%d " + (hour > 1 ? "hours" : "hour"), hour);
        }

        return duration.trim();
    }

    /**
     * Argument-free callback, run by runIfOnline when a network is available.
     */
    public interface VoidCallback {
        void call();
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY from API 24 (N), where the one-argument fromHtml is deprecated,
     * and the older overload below that.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Four cases: a non-empty URL loads remotely, rounded or plain, and an empty or null URL shows
     * the default drawable, rounded through the image loader or set directly.
     */
    public static void loadPlayerImage(String url, ImageView imageView)
    {
        int default_resource = R.drawable.defaultPlayerImage;
        if (!TextUtils.isEmpty(url)) {
            if (LayoutConfig.player_image_rounded) {
                AppUtils.loadRoundedImage(url, imageView, 100, default_resource);
            } else {
                AppUtils.loadImageWithDefault(url, imageView, default_resource);
            }
        } else {
            if (LayoutConfig.player_image_rounded) {
                AppUtils.loadRoundedDrawable(default_resource, imageView, 100);
            } else {
                imageView.setImageResource(default_resource);
            }
        }
    }

    /**
     * Passes null options, leaving the option choice to the image loader for this plain load.
     */
    public static void loadImageWithDefault(String url, final ImageView imageView, final int default_resource) {
        AppUtils.loadImageWithFallbackBackground(url, imageView, null, default_resource);
    }

    /**
     * Unlike the drawable helpers, remote images are cached both in memory and on disk.
     */
    public static void loadRoundedImage(String url, final ImageView imageView, int roundness, final int default_resource) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.displayer(new RoundedBitmapDisplayer(roundness));
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.resetViewBeforeLoading(true);
        AppUtils.loadImageWithFallbackBackground(url, imageView,  optionsBuilder.build(), default_resource);
    }

    /**
     * Failure and cancellation are only logged, apart from the fallback below; the listener keeps
     * the image view referenced until loading ends.
     */
    public static void loadImageWithFallbackBackground(String url, final ImageView imageView, DisplayImageOptions options, final int default_resource) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason bVar) {
                LogHelper.logDebug("Utils", "onLoadingFailed");
                LogHelper.logDebug("Utils", String.valueOf(bVar.getCause()));
                LogHelper.logDebug("Utils", String.valueOf(bVar.getType()));
                // The default goes on the background, not the image, so it shows behind the view's
                // content, which resetViewBeforeLoading may have cleared.
                if (imageView != null) imageView.setBackgroundResource(default_resource);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                LogHelper.logDebug("Utils", "onLoadingCancelled");
            }
        });
    }

    /**
     * Three bands: 80 and above is high, 50 to 79 is medium, and everything below 50, negatives
     * included, is low.
     */
    public static int getScoreColor(int score)
    {
        if ( score >= 80 ) {
            return ResourcesHelper.getColor(R.color.scoreHighColor);
        } else if ( score >= 50) {
            return ResourcesHelper.getColor(R.color.scoreMediumColor);
        }
        return ResourcesHelper.getColor(R.color.scoreLowColor);
    }

    /**
     * Unknown statuses fall back to the requests icon; a null status throws NullPointerException
     * from the string switch.
     */
    public static Drawable getStatusIcon(String status)
    {
        Drawable drawable;
        switch (status) {
            case "Requests":
                drawable = ResourcesHelper.getDrawable(R.drawable.statusRequestsIcon);
                break;
            case "Progress":
                drawable = ResourcesHelper.getDrawable(R.drawable.statusProgressIcon);
                break;
            case "Finished":
                drawable = ResourcesHelper.getDrawable(R.drawable.statusFinishedIcon);
                break;
            default:
                drawable = ResourcesHelper.getDrawable(R.drawable.statusRequestsIcon);
        }
        return drawable;
    }

    /**
     * Unknown statuses yield an empty string rather than a fallback label.
     */
    public static String getStatusLabel(String status)
    {
        String label = "";
        switch (status) {
            case "Requests":
                label = ResourcesHelper.getString(R.string.statusRequestsLabel);
                break;
            case "Progress":
                label = ResourcesHelper.getString(R.string.statusProgressLabel);
                break;
            case "Finished":
                label = ResourcesHelper.getString(R.string.statusFinishedLabel);
                break;
        }
        return label;
    }

    /**
     * Unknown statuses fall back to the progress background, unlike getStatusIcon, which falls
     * back to the requests icon.
     */
    public static Drawable getStatusBackground(String status)
    {
        Drawable drawable;
        switch (status) {
            case "Requests":
                drawable = ResourcesHelper.getDrawable(R.drawable.statusRequestsBackground);
                break;
            case "Progress":
                drawable = ResourcesHelper.getDrawable(R.drawable.statusProgressBackground);
                break;
            case "Finished":
                drawable = ResourcesHelper.getDrawable(R.drawable.statusFinishedBackground);
                break;
            default:
                drawable = ResourcesHelper.getDrawable(R.drawable.statusProgressBackground);
        }
        return drawable;
    }

    /**
     * Times under a minute can show as seconds, the relative form stops after a year, and
     * FORMAT_NO_MONTH_DAY leaves the month and day out of the absolute date part.
     */
    public static String getRelativeTime(long targetTime)
    {
        CharSequence relative = DateUtils.getRelativeDateTimeString(CrashSafeApplication.getAppContext(), targetTime,
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.YEAR_IN_MILLIS,
                DateUtils.FORMAT_NO_MONTH_DAY);
        return (String)relative;
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with at least two layers; only the layer
     * at index 1 is tinted.
     */
    public static void setProgressColor(ProgressBar bar, int color)
    {
        // The cast throws ClassCastException if the bar uses any other drawable type.
        LayerDrawable drawable = (LayerDrawable) bar.getProgressDrawable();
        Drawable progress = drawable.getDrawable(1);
        // SRC_IN keeps the layer's shape and replaces its pixels with the given color.
        if (progress != null) progress.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rounds half-up to the given number of decimal places; a negative count throws
     * IllegalArgumentException.
     */
    public static double roundDouble(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        // new BigDecimal(double) takes the exact binary value, so 2.675, stored as 2.67499999...,
        // rounds to 2.67 at two places, not 2.68.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Linear scan that stops at the first match; an empty array returns false.
     */
    public static boolean containsInt( final int[] items, final int search) {
        boolean found = false;
        for (int id: items) {
            if(id == search) {
                found = true;
                break;
            }
        }
        return found;
    }

    // True when every item of subset is also in superset.
    public static boolean isSubset(Collection<String> subset, Collection<String> superset) {
        // An empty subset returns true; the cost of each lookup depends on the superset's contains
        // method.
        for (String item : subset) {
            if (!superset.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null context returns before the button is touched; an unknown position string places the
     * icon on the left.
     */
    public static void setButtonIcon(Context context, int ICON_RES_ID, String position, Button button)
    {
        if (context == null) return;
        final Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, ICON_RES_ID);
        DrawableWrapper wrapper = new DrawableWrapper(drawable);
        if (drawable != null)
        {
            // The large icon is shrunk to 80% and any other icon to 65%, truncated to whole
            // pixels: a 48x48 icon becomes 38x38 or 31x31.
            if (ICON_RES_ID == R.drawable.largeButtonIcon)
            {
                wrapper.setBounds(0, 0, (int)((double)drawable.getIntrinsicWidth() * 0.8), (int)((double)drawable.getIntrinsicHeight() * 0.8));
            }
            else {
                wrapper.setBounds(0, 0, (int) ((double) drawable.getIntrinsicWidth() * 0.65), (int) ((double) drawable.getIntrinsicHeight() * 0.65));
            }
        }
        // The wrapper is attached even when getDrawable returned null, in which case no bounds
        // were set on it.
        switch (position)
        {
            case "left":
                button.setCompoundDrawablesWithIntrinsicBounds(wrapper, null, null, null);
                break;
            case "right":
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapper, null);
                break;
            case "top":
                button.setCompoundDrawablesWithIntrinsicBounds(null, wrapper, null, null);
                break;
            case "bottom":
                button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, wrapper);
                break;
            default:
                button.setCompoundDrawablesWithIntrinsicBounds(wrapper, null, null, null);
                break;
        }
    }

    /**
     * Replaces the text view's compound drawable with a square that tracks the view's measured
     * height, so the icon grows or shrinks with the text view.
     */
    public static void setScaledCompoundDrawables(final TextView textView, final int inset, final int minSize ) {
        Drawable left = textView.getCompoundDrawables()[0];
        Drawable top = textView.getCompoundDrawables()[1];
        Drawable right = textView.getCompoundDrawables()[2];
        Drawable bottom = textView.getCompoundDrawables()[3];

        // Only the first non-null drawable, checked in left, top, right, bottom order, is used as
        // the source image.
        Drawable original = null;
        if (left != null) {
            original = left;
        } else if (top != null) {
            original = top;
        } else if (right != null) {
            original = right;
        } else if (bottom != null) {
            original = bottom;
        }
        if (original != null) {
            // Scale factors of 1 together with level 10000 make the ScaleDrawable draw the source
            // at its full bounds.
            final ScaleDrawable scaledStart = new ScaleDrawable(original, Gravity.CENTER, 1.f, 1.f) {
                @Override
                public int getIntrinsicWidth() {
                    // The side is max(minSize, measured height) - inset: height 40, minSize 24 and
                    // inset 8 give 32 px; before the first measure the height is 0, so minSize -
                    // inset is used.
                    int r = Math.max(minSize, textView.getMeasuredHeight());
                    return r - inset;
                }
                @Override
                public int getIntrinsicHeight() {
                    int r = Math.max(minSize, textView.getMeasuredHeight());
                    return r - inset;
                }
            };
            // ScaleDrawable shrinks its content as the level drops below 10000.
            scaledStart.setLevel(10000);
            // The same ScaleDrawable instance goes on every side that had a drawable before.
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    left != null ? scaledStart : null,
                    top != null ? scaledStart : null,
                    right != null ? scaledStart : null,
                    bottom != null ? scaledStart : null
            );

            // Re-setting the drawables after each layout change makes
            // setCompoundDrawablesWithIntrinsicBounds read the new intrinsic size taken from the
            // fresh measured height; the listener stays registered on the view.
            textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int newLeft, int newTop, int newRight, int newBottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            left != null ? scaledStart : null,
                            top != null ? scaledStart : null,
                            right != null ? scaledStart : null,
                            bottom != null ? scaledStart : null);
                }
            });

            // A single extra layout request after the first pass lets the size computed from the
            // real height take effect.
            runOnNextLayout(textView, new ViewReadyCallback() {
                @Override
                public void onReady() {
                    textView.requestLayout();
                }
            });
        }
    }



    /**
     * No space follows the comma: ["a", "b"] gives "a,b".
     */
    public static String joinWithComma(List<String> cc) {
        return joinStrings(cc, ",");
    }

    /**
     * The delimiter goes only between items: ["a", "b", "c"] with "," gives "a,b,c", an empty list
     * gives "", and a null item is appended as the text "null".
     */
    public static String joinStrings(List<String> cc, String delimiter) {
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < cc.size(); i++) {
            c.append(cc.get(i));
            // Skipping the delimiter after the last index keeps a trailing separator out of the
            // result.
            if (i != (cc.size() - 1)) {
                c.append(delimiter);
            }
        }
        return c.toString();
    }

    /**
     * Recurses only into visible fragments. A child manager counts only when its getBackStackEntryCount() is above
     * zero, and the largest count wins, with ties kept by the first one visited. Never returns null:
     * with no match the given manager comes back.
     */
    public static FragmentManager findDeepestFragmentManager(FragmentManager fragmentManager){
        List<Fragment> fragments = fragmentManager.getFragments();

        FragmentManager deepestUnderFragment = null;

        if(fragments != null && fragments.size() > 0){
            for (Fragment f : fragments){
                if (f != null && f.isVisible()){
                    // The recursive call returns either a deeper matching manager or the
                    // fragment's own child manager, so the child's own back stack is tested too.
                    FragmentManager subManager = findDeepestFragmentManager(f.getChildFragmentManager());
                    if (subManager.getBackStackEntryCount() > 0){
                        if (deepestUnderFragment == null){
                            deepestUnderFragment = subManager;
                        }

                        // The check right after the first assignment compares the manager with
                        // itself and does not change it; only a strictly larger count replaces an
                        // earlier match.
                        if (subManager.getBackStackEntryCount() > deepestUnderFragment.getBackStackEntryCount()){
                            deepestUnderFragment = subManager;
                        }
                    }
                }
            }
        }

        return deepestUnderFragment != null ? deepestUnderFragment : fragmentManager;
    }

    /**
     * Returns the fragment only when it is found by tag, is added, has a view and is visible; in
     * every other case it returns null.
     */
    public static Fragment findVisibleFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.getView() != null && fragment.isAdded() && fragment.isVisible()) {
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * Always includes the support report in the body.
     */
    public static void sendEmail(Context context, String subject)
    {
        AppUtils.sendEmailMessage(context, subject, true);
    }

    /**
     * The subject gets " - " plus the version info from SupportInfo; when includeMessage is true
     * the body holds the report, a divider line and a "Message: " prompt for the user to fill in.
     */
    public static void sendEmailMessage(Context context, String subjectTag, boolean includeMessage)
    {
        String subject = subjectTag;
        // A null subject becomes "Contact Message", while an empty one is kept, giving a subject
        // that starts with " - ".
        if (subject == null) subject = "Contact Message";
        SupportInfo supportInfo = new SupportInfo(AppInfo.getInstance(), User.getInstance());
        subject = subject + " - " + supportInfo.getVersionInfo();
        String message = "";
        if (includeMessage)
        {
            message = supportInfo.buildReport() + "----------------------------------\nMessage: ";
        }
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfigManager.getInstance().getSupportEmail()});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);
        try {
            context.startActivity(i);
        }
        catch (Exception ex)
        {
            // Any launch failure shows a dialog with the support address and is recorded to
            // Crashlytics; the context must be able to show a dialog, such as an Activity.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("Cannot Open Email App")
                    .setMessage("Please contact us at \n" + ConfigManager.getInstance().getSupportEmail() + "!")
                    .setPositiveButton("Close", null)
                    .show();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Saves the padding first because setting a background can replace it with the drawable's own
     * padding; it is restored afterwards.
     */
    public static void setBackgroundKeepPadding(View view, int resource)
    {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        AppUtils.setBackgroundResourceCompat(view, resource);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
     * setBackgroundDrawable.
     */
    public static void setBackgroundResourceCompat(View view, int resource)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            view.setBackgroundDrawable(ResourcesHelper.getDrawable(resource));
        }
        else
        {
            view.setBackground(ResourcesHelper.getDrawable(resource));
        }
    }

    /**
     * Passing Resources to BitmapDrawable gives it the display density, so the bitmap is scaled
     * for the screen.
     */
    public static void setBackgroundBitmap(View view, Bitmap bitmap)
    {
        Resources res = ResourcesHelper.getResources();
        BitmapDrawable bg = new BitmapDrawable(res, bitmap);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            view.setBackgroundDrawable(bg);
        }
        else
        {
            view.setBackground(bg);
        }
    }

    /**
     * Callback for work that has to wait for a view, used by runWhenAttached, runOnNextLayout and
     * setScaledCompoundDrawables.
     */
    public static interface ViewReadyCallback {
        public void onReady();
    }

    /**
     * When the view is already attached the callback runs synchronously on the calling thread;
     * otherwise it waits for the next global layout.
     */
    public static void runWhenAttached(final View v, final ViewReadyCallback callback) {
        if (isViewAttached(v)) {
            callback.onReady();
        } else {
            runOnNextLayout(v, callback);
        }
    }

    public static boolean isViewAttached(View view) {
        return androidx.core.view.ViewCompat.isAttachedToWindow(view);
    }

    /**
     * Calls the callback once, on the next global layout pass of the view.
     */
    public static void runOnNextLayout(final View view, final ViewReadyCallback callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener before calling back keeps a layout triggered by the
                // callback from running it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onReady();
            }
        });
    }

    /**
     * Contexts that are not an Activity, such as the application context, always count as not
     * alive.
     */
    public static boolean isActivityAlive(Context context)
    {
        if (context instanceof Activity) {
            // isDestroyed is available only from API 17, so older devices check only isFinishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
            } else {
                return !((Activity) context).isFinishing();
            }
        }
        else {
            return false;
        }
    }

    /**
     * A null view does nothing, because the window token comes from the view.
     */
    public static void hideKeyboard(final Context context, final View view)
    {
        if(view != null){
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only ActivityNotFoundException is caught and logged as a breadcrumb under the given
     * category; other exceptions still propagate.
     */
    public static void startActivitySafely(Context context, Intent intent, String category)
    {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CrashReporter.logBreadcrumb(category, "Activity not found");
        }
    }

    public static void noOp(View view) {
        ///noop
    }

    /**
     * Stores plain text with the given label and shows a long "Copied!" toast.
     */
    public static void copyToClipboard(Context context, String description, String value) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = android.content.ClipData.newPlainText(
                description, value);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context,
                "Copied!", Toast.LENGTH_LONG).show();
    }

    /**
     * True only when every bit of flag is set: flags 0b0110 with flag 0b0010 gives true, with flag
     * 0b0011 gives false, and a flag of 0 always gives true.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }



    /**
     * Online, it runs the callback if one was given; offline, it shows the no-connection message,
     * or does nothing when the context is null.
     */
    public static void runIfOnline(final Context context, final VoidCallback successCallback) {
        if (AppUtils.isNetworkAvailable()) {
            if (successCallback != null) successCallback.call();
        } else {
            if (context != null)
                DialogHelper.showInfo(context, context.getResources().getString(R.string.noConnectionMessage));
        }
    }


}
