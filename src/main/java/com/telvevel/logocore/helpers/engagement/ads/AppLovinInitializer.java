/*
 * Hands the SDK configuration to applyConfiguration only for the applovin_max provider with a
 * non-null configuration; any other case does nothing.
 */
package com.telvevel.logocore.helpers.engagement.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkConfiguration;

public class AppLovinInitializer {
    public AppLovinInitializer(Context context) {

    }

    public void initializeForProvider(AppLovinSdkConfiguration config, String provider) {
        if (provider.equals("applovin_max") && config != null) {
            applyConfiguration(config);
        }
    }

    private void applyConfiguration(AppLovinSdkConfiguration config) {
    }
}
