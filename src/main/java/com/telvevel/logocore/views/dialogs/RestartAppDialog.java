/*
 * Shows a dialog whose single button relaunches the app: it fetches the package's launch intent,
 * starts it with FLAG_ACTIVITY_CLEAR_TOP and then dismisses itself.
 */
package com.telvevel.logocore.views.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.R;

public class RestartAppDialog extends BaseDialog
{
	/**
	 * Factory with no arguments; it returns a plain new instance.
	 */
	public static RestartAppDialog newInstance()
	{
		return new RestartAppDialog();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    super.onCreateView(inflater, container, savedInstanceState);
	    
		View view = inflater.inflate(R.layout.restartAppDialog, container, false);

		TextView text = (TextView) view.findViewById(R.id.restartButton);
		text.setOnClickListener(clickedView -> // Handle restart
        {
            Context context = clickedView.getContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
            // CLEAR_TOP reuses the launch activity if it is already in the task and finishes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            dismissAllowingStateLoss();
        });
		
		return view;
	}
	
}
