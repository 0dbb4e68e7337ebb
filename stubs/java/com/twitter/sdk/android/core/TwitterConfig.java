// Stand-in for Twitter Kit core (TwitterConfig): the settings Twitter.initialize takes.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(TwitterAuthConfig twitterAuthConfig) {
        this.twitterAuthConfig = twitterAuthConfig;
    }

    public static class Builder {
        private TwitterAuthConfig twitterAuthConfig;

        /**
         * Ignores the context, even null, which Twitter Kit's builder rejects.
         */
        public Builder(Context context) {
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(twitterAuthConfig);
        }
    }
}
