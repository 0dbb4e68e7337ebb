/*
 * On each network broadcast, checks whether a network is available and posts a
 * NETWORK_CONNECTION_CHANGED event carrying that flag on the event bus.
 */
package com.telvevel.logocore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean status = AppUtils.isNetworkAvailable();

        GameEvent event = GameEvent.NETWORK_CONNECTION_CHANGED;
        event.withPayload(status);
        EventBus.post(event);
    }
}
