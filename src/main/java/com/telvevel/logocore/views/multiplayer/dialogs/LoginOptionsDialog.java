/*
 * Login choice screen hosted by an MPPlayFragment. It shows a background, a logo and an icon, plus
 * two entry points: the login button calls the host's match-flow registration, and the guest text
 * link calls its multiplayer registration. Neither handler dismisses the dialog, so that is left
 * to the host. Back dismisses the dialog and finishes the entire host activity, rather than
 * stepping back one screen as LoginDialog does.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import com.telvevel.logocore.R;

public class LoginOptionsDialog extends 	BaseDialog {

	public static LoginOptionsDialog newInstance() {
		LoginOptionsDialog frag = new LoginOptionsDialog();
		return frag;
	}

	/**
	 * Parent fragment, captured in onCreateView. Both click handlers dereference it.
	 */
	private MPPlayFragment host;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
 	    setStyle(STYLE_NORMAL, R.style.dialogTheme);
		setWindowAnimations(R.style.defaultAnimation);
	}
    
	@NonNull
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	// Dismisses first, then finishes the activity. This leaves the whole screen and not just the
	// dialog.
	Dialog dialog = new Dialog(getActivity(), getTheme()) {
		public void onBackPressed() {
			dismissAllowingStateLoss();
			getActivity().finish();
		}
	};
	return dialog;
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 	{
		super.onCreateView(inflater, container, savedInstanceState);
		// prevent dialog from being dismissed from outside
		setDismissable(false);
		host = (MPPlayFragment)getParentFragment();


		// inflate the view
		View view =	inflater.inflate(R.layout.loginOptionsDialog, container, false);

		LImageView bgImage = view.findViewById(R.id.backgroundImage);
		if(bgImage != null) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loginBackground, bgImage);
		}
		
		LImageView logoImage = view.findViewById(R.id.logoImage);
		if(logoImage != null) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + R.drawable.loginLogo, logoImage);
		}
		LImageView iconImage = view.findViewById(R.id.iconImage);
		if(iconImage != null) {
			iconImage.setImageResource(R.drawable.loginIcon);
		}
		
		// BUTTONS
		LButton myLoginButton  = (LButton) view.findViewById(R.id.loginButton);
		// Sizes the button's compound drawables from the loginIconSize dimension; the int cast
		// truncates it to whole pixels.
		AppUtils.setScaledCompoundDrawables(myLoginButton, (int)ResourcesHelper.getDimension(R.dimen.loginIconSize), 0);
		myLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.registerMatchFlowCallback();
			}
		});
		
		// The guest option is a plain text view with a click listener, not a button.
		LTextView callback = (LTextView)view.findViewById(R.id.guestLoginText);
		callback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.registerMultiplayerCallback();
			}
		});
		
		
		return view;
	}


    

}
