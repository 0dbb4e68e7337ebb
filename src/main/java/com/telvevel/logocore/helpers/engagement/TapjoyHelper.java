/*
 * Wraps Tapjoy SDK calls behind the Config.tapjoy_enabled switch. connect registers the app with
 * the configured SDK key, startSession and stopSession mirror the activity's start and stop, and
 * the static completion report sends the configured action once and then stays silent.
 */
package com.telvevel.logocore.helpers.engagement;

import android.app.Activity;
import android.content.Context;

import com.telvevel.logocore.models.Config;
import com.tapjoy.Tapjoy;

public class TapjoyHelper {

    /**
     * Static, so it is shared by every instance; once set, reportActionComplete sends nothing
     * more.
     */
    static boolean actionSent = false;
    private Context context ;

    public TapjoyHelper(Context context) {
        this.context = context;
    }

    public static void reportActionComplete(){
        if( Config.tapjoy_enabled){
           // A null action skips the report without setting the flag, so a later non-null value
           // can still be sent.
           String action =  Config.tapjoy_action_complete;
           if( action != null && !actionSent ) {
               Tapjoy.actionComplete(action);
               actionSent = true;
           }
        }
    }

    public void connect(){

        if( Config.tapjoy_enabled) {
            Tapjoy.connect(context.getApplicationContext(), Config.tapjoy_sdk_key);
        }

    }

    public void startSession(){

        if( Config.tapjoy_enabled) {
            // The cast requires the constructor to have received an Activity, both here and in
            // stopSession.
            Tapjoy.onActivityStart((Activity) context);
        }
    }

    public void stopSession(){

        if( Config.tapjoy_enabled) {
            Tapjoy.onActivityStop((Activity) context);
        }
    }

}
