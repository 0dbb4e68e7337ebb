/*
 * Forwards app lifecycle events to the Tapjoy SDK: it connects with the application context in
 * onCreate and reports activity start and stop. The context given to the constructor must be an
 * Activity, because onStart and onStop cast it.
 */
package com.telvevel.helpers;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.Tapjoy;

public class TapjoyHelper {

    static String TAG = "TapjoyHelper";
    private Context context;
    
    public TapjoyHelper(Context ctx) {
        super();
        this.context = ctx;
    }
    
    public void onCreate() {
	    // The application context is used, so the SDK connection does not hold on to the activity.
	    Tapjoy.connect(context.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY");    	
    }
    
    public void onStart() {
		Tapjoy.onActivityStart(((Activity) context));
    }

    public void onStop() {
		Tapjoy.onActivityStop(((Activity) context));
    }
	
	public static void actionComplete() {
		Tapjoy.actionComplete("YOUR_TAPJOY_ACTION_ID");
	}
	
    public interface TapjoyActivity {
    	TapjoyHelper getTapjoyHelper();
    }

}
