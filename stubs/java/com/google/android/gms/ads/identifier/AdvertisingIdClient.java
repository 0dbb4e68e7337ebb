// Stand-in for Google Play services ads identifier: there is no advertising id here, so it answers
// as for a user who deleted theirs (an id of zeros).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info(ZERO_ID);
    }

    public static final class Info {
        private final String advertisingId;

        Info(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }
}
