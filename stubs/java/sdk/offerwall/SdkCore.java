// Stand-in for the offerwall SDK core (SdkCore): holds the offerwall settings being built, the
// built settings once started, and the SDK's messages.
package sdk.offerwall;

import android.content.Context;

import sdk.offerwall.advertiser.AdvertiserDetector;

public class SdkCore {
    /** The core handed out before OfferwallSdk.getInstance has run. */
    public static final SdkCore EMPTY = new SdkCore(null, null);

    final AdvertiserDetector.Builder configBuilder = new AdvertiserDetector.Builder();
    AdvertiserDetector advertiserDetector;
    final OfferwallSdk.Messages messages = OfferwallSdk.Messages.instance;

    SdkCore(String appId, Context context) {
        configBuilder.setAppId(appId);
    }
}
