/*
 * Shows a static takedown-request dialog from the dialog_takedown layout with two buttons. The
 * close button dismisses it. The report button hands the activity to AppUtils.sendEmailMessage
 * with the subject "Takedown Request".
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.utils.AppUtils;

import com.telvevel.logocore.R;

public class TakedownRequestDialog extends BaseDialog {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.dialog_takedown, container, false);
		
		// close button
		View closeButton = v.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
		
		// report button
		View reportButton = v.findViewById(R.id.reportButton);
		// The dialog stays open after the report tap; only the close button dismisses it.
		reportButton.setOnClickListener(view ->
				AppUtils.sendEmailMessage(getActivity(), "Takedown Request", false));
		
		return v;
	}

}
