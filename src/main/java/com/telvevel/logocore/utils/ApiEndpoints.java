/*
 * Builds every backend endpoint URL from the configured API base and version, and stores each one
 * in a public static field for the rest of the app to read. The static block fills them the first
 * time the class is used. Calling initUrls again rebuilds all of them from the current
 * ConfigManager values.
 */
package com.telvevel.logocore.utils;

import com.telvevel.logocore.models.config.ConfigManager;

public class ApiEndpoints {

    public static String contentUrl;
    public static String gameDataKbUrl;
    public static String gameDataMcUrl;
    public static String gameDataResetUrl;
    public static String eventsUrl;
    public static String friendsUrl;
    public static String friendsSpStatsUrl;
    public static String authUrl;
    public static String deauthUrl;
    public static String userUrl;
    public static String matchesUrl;
    public static String matchesFindByUrl;
    public static String matchesWithOpponentUrl;
    public static String regionIconsUrl;
    public static String imageCreditsUrl;
    public static String applinksUrl;
    public static String twitterCardUrl;

    static {
        initUrls();
    }

    public static void initUrls() {
        String baseUrl = ConfigManager.getInstance().getApiBaseUrl();
        //Full api version url
        String url = baseUrl + ConfigManager.getInstance().getApiVersion();
        contentUrl              = url + "content";
        gameDataKbUrl           = url + "gameData/kb";
        gameDataMcUrl           = url + "gameData/mc";
        gameDataResetUrl        = url + "gameData/reset";
        friendsUrl              = url + "friends";
        friendsSpStatsUrl       = url + "friends/spStats";
        eventsUrl               = url + "events";
        authUrl                 = url + "auth";
        deauthUrl               = url + "deauth";
        userUrl                 = url + "user";
        matchesUrl              = url + "matches";
        // These two are built from matchesUrl, so they must stay after it.
        matchesFindByUrl        = matchesUrl + "/findBy";
        matchesWithOpponentUrl  = matchesUrl + "/withOpponent";

        regionIconsUrl = url + "assets/images/region_icons_36px/";

        // These three use the unversioned base URL.
        imageCreditsUrl = baseUrl + "imageCredits";
        applinksUrl = baseUrl + "applinks";

        // Ends with an open query parameter; callers append the logo id to it.
        twitterCardUrl = baseUrl + "twitterCard?logoId=";
    }
}
