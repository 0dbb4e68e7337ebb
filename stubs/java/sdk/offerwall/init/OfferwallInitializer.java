// Stand-in for the offerwall SDK (OfferwallInitializer): starts the offerwall with its settings.
// There is no offerwall server here, so it checks the app id and then tells the user, with the
// SDK's own message, that the offer wall could not be loaded.
package sdk.offerwall.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import sdk.offerwall.OfferwallSdk;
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
        String message = OfferwallSdk.Messages.instance.getMessage(OfferwallSdk.Messages.MessageKey.ERROR_LOADING_OFFERWALL);
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
