// Stand-in for the offerwall SDK (AdvertiserDetector): the settings the offerwall starts with
// (app id, user id, placement) and the check that an app id is not an advertiser's.
package sdk.offerwall.advertiser;

public class AdvertiserDetector {
    private final Config config;

    private AdvertiserDetector(Config config) {
        this.config = config;
    }

    /** There is no advertiser registry here, so every app id counts as a publisher's. */
    public static boolean isAdvertiser(String appId) {
        return false;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        public final String appId;
        public final String userId;
        public final String placement;

        Config(String appId, String userId, String placement) {
            this.appId = appId;
            this.userId = userId;
            this.placement = placement;
        }
    }

    public static class Builder {
        private String appId;
        private String userId;
        private String placement;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdvertiserDetector build() {
            return new AdvertiserDetector(new Config(appId, userId, placement));
        }
    }
}
