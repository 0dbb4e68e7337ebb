/*
 * Describes a multiplayer player, read from JSON through Gson annotations and Serializable so it
 * can be passed between components. Alongside plain getters and setters, static helpers bind
 * player data to views. They load a country flag from bundled assets or a remote URL, show a
 * localised country name and a coloured level badge, set an online status icon and draw a rounded
 * profile picture through Universal Image Loader. Name getters with fallbacks always return a
 * display name, and getDummyOpponent builds placeholder players flagged as dummies.
 */
package com.telvevel.logocore.models.multiplayer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.DefaultProfilePic;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class MPPlayer implements Serializable {

    private static final String TAG = MPPlayer.class.getSimpleName();
    protected String id;
    protected String name;
    /**
     * Gson accepts either firstName or first_name in incoming JSON and writes firstName.
     */
    @SerializedName(value = "firstName", alternate = {"first_name"})
    protected String firstName;
    protected String picture;
    protected String status;
    protected String country;
    protected int level;
    protected boolean isDummyPlayer;

    public MPPlayer() {
    }

    /**
     * The friend's single name is copied into both name and firstName; status and level keep their
     * defaults.
     */
    public MPPlayer(MPFriend mpFriend) {
        this.setId(mpFriend.getId());
        this.setName(mpFriend.getName());
        this.setFirstName(mpFriend.getName());
        this.setPicture(mpFriend.getPicture());
        this.setCountry(mpFriend.getCountry());
    }

    /**
     * Builds the file name from the lower-cased code, so US gives us.png. If the flags asset
     * folder holds that file, an assets URI is returned; otherwise the remote region icon URL with
     * the same file name is returned. The asset listing is read on every call.
     */
    private static String getCountryFlag(String country) {
        final ArrayList<String> assetFlags = FileUtils.listAssets("flags");
        final String fileName = country.toLowerCase(Locale.ROOT) + ".png";
        if (assetFlags.contains(fileName)) {
            return "assets://flags/" + fileName;
        } else {
            return ApiEndpoints.regionIconsUrl + fileName;
        }
    }

    /**
     * Treats flag as a region code with no language and returns its display name in the default
     * locale, or the code in upper case when no name is known.
     */
    private static String getCountryName(String flag) {
        Locale loc = new Locale("", flag);
        String countryName = loc.getDisplayCountry();
        return !TextUtils.isEmpty(countryName) ? countryName : flag.toUpperCase();
    }

    /**
     * For i equal to 3 this yields id friend_3 and names Opponent 3, with the default picture,
     * Waiting status, US country and the dummy flag set.
     */
    public static MPPlayer getDummyOpponent(int i) {
        MPPlayer dummy = new MPPlayer();
        dummy.setId("friend_" + i);
        dummy.setFirstName("Opponent " + i);
        dummy.setName("Opponent " + i);
        dummy.setPicture(DefaultProfilePic.getDefaultProfilePicUrl());
        dummy.setStatus("Waiting");
        dummy.setCountry("US");
        dummy.setDummyPlayer(true);
        return dummy;
    }

    /**
     * Looks up a drawable named ic_mp_level_ plus the level. If the lookup throws
     * NotFoundException, the error is reported to Crashlytics and the level 1 drawable is used
     * instead.
     */
    public static Drawable getPlayerLevelDrawable(int level) {
        try {
            int resId = ResourcesHelper.getIdentifier("ic_mp_level_" + level, "drawable");
            return ResourcesHelper.getDrawable(resId);
        } catch (Resources.NotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return ResourcesHelper.getDrawable(ResourcesHelper.getIdentifier("ic_mp_level_1", "drawable"));
        }
    }

    /**
     * Levels 1 to 10 have their own colour; zero, negative or higher values get the level 1
     * colour.
     */
    private static int getPlayerLevelTextColor(int level) {
        switch (level) {
            case 1:
                return ResourcesHelper.getColor(R.color.LEVEL_1);
            case 2:
                return ResourcesHelper.getColor(R.color.LEVEL_2);
            case 3:
                return ResourcesHelper.getColor(R.color.LEVEL_3);
            case 4:
                return ResourcesHelper.getColor(R.color.LEVEL_4);
            case 5:
                return ResourcesHelper.getColor(R.color.LEVEL_5);
            case 6:
                return ResourcesHelper.getColor(R.color.LEVEL_6);
            case 7:
                return ResourcesHelper.getColor(R.color.LEVEL_7);
            case 8:
                return ResourcesHelper.getColor(R.color.LEVEL_8);
            case 9:
                return ResourcesHelper.getColor(R.color.LEVEL_9);
            case 10:
                return ResourcesHelper.getColor(R.color.LEVEL_10);
            default:
                return ResourcesHelper.getColor(R.color.LEVEL_1);
        }
    }

    /**
     * Returns the first player, or null for a null or empty list.
     */
    public static MPPlayer getSingleOpponent(ArrayList<MPPlayer> players) {
        if (players != null && players.size() > 0) {
            return players.get(0);
        } else {
            return null;
        }
    }

    public static void setCountryFlag(LImageView imageView, String country) {
        // An empty or null country leaves the image view unchanged.
        if (TextUtils.isEmpty(country)) {
            return;
        }
        LogHelper.logDebug(TAG, "Image URL: " + country);

        ImageLoader.getInstance().displayImage(
                getCountryFlag(country),
                imageView
        );
    }

    public static void setCountryName(LTextView view, String flag) {
        view.setText(getCountryName(flag));
    }

    /**
     * The number, its colour and the badge background all derive from the same level value.
     */
    public static void setPlayerLevel(TextView textView, int level) {
        textView.setText(String.valueOf(level));
        textView.setTextColor(getPlayerLevelTextColor(level));
        textView.setBackground(getPlayerLevelDrawable(level));
    }

    /**
     * Online and Busy, in any letter case, count as online; any other status, including null or
     * empty, shows the offline icon.
     */
    public static void setPlayerStatus(LImageView imageView, String status) {
        if (TextUtils.isEmpty(status)) {
            imageView.setImageResource(R.drawable.STATUS_OFFLINE);
        } else {
            if (status.equalsIgnoreCase("Online") || status.equalsIgnoreCase("Busy")) {
                imageView.setImageResource(R.drawable.STATUS_ONLINE);
            } else {
                imageView.setImageResource(R.drawable.STATUS_OFFLINE);
            }
        }
    }

    public static void setProfileRoundImageView(ImageView imageView, String url, int roundPixels) {
        LogHelper.logDebug(TAG, "Image URL: " + url);

        final int loadingResId = R.drawable.PROFILE_PLACEHOLDER;
        // One placeholder covers loading, an empty URL and a failed load. Images are cached in
        // memory and on disk and drawn with corners rounded by roundPixels.
        final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(roundPixels))
                .showImageOnLoading(loadingResId)
                .showImageForEmptyUri(loadingResId)
                .showImageOnFail(loadingResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The background is set before loading so it sits behind both the placeholder and the
        // rounded image.
        imageView.setBackground(
                ResourcesHelper.getDrawable(R.drawable.PROFILE_BACKGROUND)
        );

        ImageLoader.getInstance().displayImage(
                url,
                imageView,
                displayImageOptions
        );
    }

    public String getCountry() {
        return country;
    }

    @Nullable
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Prefers firstName, then name, then the literal Opponent; null and empty values both count as
     * missing.
     */
    public String getFirstNameWithFallback() {
        if (!TextUtils.isEmpty(this.firstName)) {
            return this.firstName;
        } else if (!TextUtils.isEmpty(this.name)) {
            return this.name;
        } else {
            return "Opponent";
        }
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    /**
     * Works like getFirstNameWithFallback but tries name first.
     */
    public String getNameWithFallback() {
        if (!TextUtils.isEmpty(this.name)) {
            return this.name;
        } else if (!TextUtils.isEmpty(this.firstName)) {
            return this.firstName;
        } else {
            return "Opponent";
        }
    }

    public String getPicture() {
        return picture;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDummyPlayer() {
        return isDummyPlayer;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDummyPlayer(boolean dummyPlayer) {
        isDummyPlayer = dummyPlayer;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public class MPPlayerImageSize {
        public static final int EXTRA_LARGE = 350;
        public static final int LARGE = 250;
        public static final int NORMAL = 100;
        public static final int MEDIUM = 100;
        public static final int SMALL = 50;
    }
}
