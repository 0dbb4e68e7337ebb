// Stand-in for Twitter Kit tweet composer: composing a tweet logs its text, link and image; nothing is posted.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

public class TweetComposer {
    private TweetComposer() {
    }

    public static class Builder {
        private String text = "";
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /**
         * Only logs; Twitter Kit's show() instead starts an activity where the user composes the
         * tweet.
         */
        public void show() {
            Log.i("TweetComposer", "Tweet not posted (no Twitter here): " + text
                    + (url != null ? " " + url : "") + (imageUri != null ? " [image " + imageUri + "]" : ""));
        }
    }
}
