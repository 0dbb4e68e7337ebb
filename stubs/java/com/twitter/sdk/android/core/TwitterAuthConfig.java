// Stand-in for Twitter Kit core (TwitterAuthConfig): the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
