// Stand-in for Twitter Kit core (Twitter): initializing only logs; nothing reaches Twitter.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        Log.d("Twitter", "initialized" + (twitterConfig.twitterAuthConfig != null ? " with auth config" : ""));
    }
}
