/*
 * Progress indicator with no logic of its own. It applies the shared theme and popup animation,
 * then inflates the progress layout.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.views.dialogs.BaseDialog;

import com.telvevel.logocore.R;

public class ProgressDialog2 extends BaseDialog {

	public static ProgressDialog2 newInstance() {
		ProgressDialog2 f = new ProgressDialog2();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 	    setStyle(STYLE_NORMAL, R.style.dialogTheme);
 	    setWindowAnimations(R.style.popupAnimation);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Marked dismissable, unlike the other dialogs here, which all pass false to this setter.
		setDismissable(true);
		// inflate the view
		return inflater.inflate(R.layout.progressDialog, container, false);
	}

}
