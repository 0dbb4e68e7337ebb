/*
 * Exit confirmation dialog that shows cross-promoted apps: newInstance stores the data as a
 * serializable argument, onCreate reads it back, and onCreateDialog builds an AlertDialog wrapping
 * an ExitDialogView. Quitting, either by the positive button or by releasing Back, finishes the
 * hosting activity and dismisses the dialog; Cancel only dismisses it. Each action reports an
 * analytics event when a helper has been set, and the helper must be set before the dialog is
 * created for the Show event to be sent.
 */
package ca.lanrator.crosspromote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import ca.lanrator.crosspromote.data.ExitDialogData;
import ca.lanrator.utils.IAnalyticsHelper;

import com.telvevel.utils.R;

public class ExitDialog extends DialogFragment {

	private IAnalyticsHelper analyticsHelper;
    private ExitDialogData exitDialogData;
    
    public void setAnalyticsHelper(IAnalyticsHelper analyticsHelper) {
		this.analyticsHelper = analyticsHelper;
	}

	public IAnalyticsHelper getAnalyticsHelper() {
		return analyticsHelper;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitDialogData = (ExitDialogData)getArguments().getSerializable("data");
    }
	
    @SuppressLint("NewApi")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Captured once for the listeners, which check it for null before finishing it.
        final Activity activity = getActivity();

        AlertDialog.Builder builder;
        // The constructor taking the device-default dark theme needs API 14, so older versions
        // fall back to the default theme.
        if (Build.VERSION.SDK_INT >= 14) {
        	builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }
        else {
        	builder = new AlertDialog.Builder(activity);
        }

        ExitDialogView dialogView = new ExitDialogView(getActivity());
        dialogView.load(exitDialogData);
    	dialogView.setAnalyticsHelper(analyticsHelper);
    	// Sent on every call to onCreateDialog.
    	if (analyticsHelper != null) {
    		analyticsHelper.sendEvent("CP Exit Dialog", "Show");
    	}

    	return builder.setIcon(android.R.drawable.ic_lock_power_off)
	        .setTitle(R.string.exit_dialog_title)
	        .setView(dialogView)
	        .setPositiveButton(R.string.exit_dialog_quit, 
	        	new DialogInterface.OnClickListener() {
	
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	if (activity != null) {
	            		activity.finish();
	            	}
        			if (analyticsHelper != null) {
		    			analyticsHelper.sendEvent("CP Exit Dialog", "Quit", "button");
        			}
                    // dismissAllowingStateLoss lets the dismissal go through even if the activity
                    // state has already been saved.
                    dismissAllowingStateLoss();
	            }
	        }
	    )
	    .setNegativeButton(R.string.exit_dialog_cancel,
	        new DialogInterface.OnClickListener() {
	        	
	            public void onClick(DialogInterface dialog, int whichButton) {
	    			if (analyticsHelper != null) {
	        			analyticsHelper.sendEvent("CP Exit Dialog", "Cancel");
	    			}
                    dismissAllowingStateLoss();
	            }
	        }
	    )
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only Back is consumed. Returning true for both its down and up events keeps the
				// dialog from handling Back itself, and the quit runs once, on the up event. Other
				// keys return false and keep their default handling.
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
		            	if (activity != null) {
		            		activity.finish();
		            	}
	        			if (analyticsHelper != null) {
			    			analyticsHelper.sendEvent("CP Exit Dialog", "Quit", "back");
	        			}
	                    dismissAllowingStateLoss();
					}
					ret = true;
				}
				return ret;
			}
	    }).
	    create();
    }
    
    /**
     * Static factory method to create a new instance of the dialog fragment.
     * 
     * @param activity The activity from which the dialog is being launched
	 * @param data Exit dialog data
     * @return A handle to the dialog fragment
     */
    public static ExitDialog newInstance(Activity activity, ExitDialogData data)
    {
    	ExitDialog frag = new ExitDialog();
        // Supply data as an argument.
        Bundle args = new Bundle();
        // Stored under the same "data" key that onCreate reads back.
        args.putSerializable("data", data);
        frag.setArguments(args);
        
        return frag;
    }

}
