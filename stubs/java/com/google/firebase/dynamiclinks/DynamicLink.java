// Stand-in for Firebase Dynamic Links (DynamicLink and its builders): the link is built from its
// parameters as a long link (no shortening service here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private String domainUriPrefix;
        private Uri link;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        /**
         * Fails without a domain prefix or a link, as the service would.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domainUriPrefix == null || link == null) {
                return Tasks.forException(new IllegalArgumentException("Dynamic link needs a domain prefix and a link"));
            }
            // The result is a long link with the query keys the service uses (link, apn, st, sd,
            // si); nothing is shortened or checked by a server, and the service's other parameters
            // are never added.
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (socialMetaTagParameters != null) {
                appendIfSet(uri, "st", socialMetaTagParameters.title);
                appendIfSet(uri, "sd", socialMetaTagParameters.description);
                appendIfSet(uri, "si", socialMetaTagParameters.imageUrl);
            }
            Uri longLink = uri.build();
            return Tasks.forResult(() -> longLink);
        }

        private static void appendIfSet(Uri.Builder uri, String key, Object value) {
            if (value != null) {
                uri.appendQueryParameter(key, value.toString());
            }
        }
    }

    public static final class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /**
             * Only the package name is kept; the SDK builder's other Android options, such as a
             * minimum version or a fallback link, do not exist here.
             */
            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        private final String title;
        private final String description;
        private final Uri imageUrl;

        private SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder() {
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
