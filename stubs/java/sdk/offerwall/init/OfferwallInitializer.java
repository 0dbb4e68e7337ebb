// Stand-in for the offerwall SDK (OfferwallInitializer): starts the offerwall with its settings;
// there is no offerwall server here, so starting only checks the app id and logs.
package sdk.offerwall.init;

import android.content.Context;
import android.util.Log;

import sdk.offerwall.advertiser.AdvertiserDetector;
import sdk.offerwall.exception.SdkException;
import sdk.offerwall.util.IdValidator;

public class OfferwallInitializer {
    private final AdvertiserDetector.Config config;

    private OfferwallInitializer(AdvertiserDetector.Config config) {
        this.config = config;
    }

    public static OfferwallInitializer create(AdvertiserDetector.Config config) {
        return new OfferwallInitializer(config);
    }

    public void initialize(Context context) throws SdkException {
        if (IdValidator.isNullOrEmpty(config.appId)) {
            throw new SdkException("App id cannot be null nor empty.");
        }
        Log.d("OfferwallSdk", "Started for app " + config.appId + ", user " + config.userId
                + ", placement " + config.placement);
    }
}
