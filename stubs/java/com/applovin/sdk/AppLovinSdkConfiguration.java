// Stand-in for the AppLovin MAX SDK (AppLovinSdkConfiguration): the configuration handed over after initialization.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
