/*
 * Non-cancelable login prompt that lives inside an MPPlayFragment and reads it back as its parent
 * fragment when the view is built. The guest button and the login button each hand control to that
 * host through a different registration call, then log a "login" event with their own parameter
 * map. The inline link asks the host to refresh. The close icon and Back share one exit: they
 * dismiss the dialog and step the host activity back one screen.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.BaseActivity;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;

import com.telvevel.logocore.R;

public class LoginDialog extends BaseDialog {

	public static LoginDialog newInstance() {
		LoginDialog frag = new LoginDialog();
		return frag;
	}

	    /**
	     * Dismisses with state loss allowed, so closing still works after the activity has saved
	     * its state.
	     */
	    private void dismissDialog() {
		dismissAllowingStateLoss();
	}
	/**
	 * Returns quietly when the fragment is detached. Otherwise the host activity must be a
	 * BaseActivity, or the cast throws.
	 */
	private void finishHostActivity() {
		if (getActivity() == null) return;
		((BaseActivity)getActivity()).goBackOne();
	}

	/**
	 * Parent fragment, set in onCreateView and used by every click handler. The dialog must be
	 * added through an MPPlayFragment's child fragment manager, or the cast fails or a later click
	 * dereferences null.
	 */
	private MPPlayFragment host;

		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialogTheme);
		setWindowAnimations(R.style.popupAnimation);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Overrides Back on the dialog window so that it behaves like the close icon instead of
		// only dismissing.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			public void onBackPressed() {
				dismissDialog();
				finishHostActivity();
			}
		};
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 	{
		super.onCreateView(inflater, container, savedInstanceState);
		// prevent dialog from being dismissed from outside
		setCancelable(false);
		host = (MPPlayFragment) getParentFragment();
		// inflate the view
		View view =	inflater.inflate(R.layout.loginDialog, container, false);
		// TITLE & TEXT
		TextView titleText =  view.findViewById(R.id.titleText );
		TextView notice =  view.findViewById(R.id.noticeText );
		titleText.setText(ResourcesHelper.getString(R.string.loginTitle));
		notice.setText   (ResourcesHelper.getString(R.string.loginNotice));
		view.findViewById(R.id.closeButton).setOnClickListener((View.OnClickListener)v -> {dismissDialog(); finishHostActivity();});
		// BUTTONS
		view.findViewById(R.id.guestButton).setOnClickListener((View.OnClickListener)v -> {
			// Hands the guest choice to the host before logging. The user property is set only
			// while the fragment is attached, and the activity must implement TrackerProvider.
			host.registerMultiplayerCallback();
			if (getActivity() != null) {
				AnalyticsTracker tracker = ((AnalyticsTracker.TrackerProvider)getActivity()).getTracker();
					tracker.setUserProperty("channel", "guest");
			}
			EventLogger.logEvent(getActivity(), "login", new GuestLoginParams(this));
		});
		View myLoginButton = view.findViewById(R.id.loginButton);
		// The layout's loginButton must be an LButton. getActivity() is non-null here because this
		// runs during view creation.
		AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.loginButtonIcon, "left", (LButton)myLoginButton);
		myLoginButton.setOnClickListener((View.OnClickListener)v -> {
			host.registerMatchFlowCallback();
			EventLogger.logEvent(getActivity(), "login", new FacebookLoginParams(this));

		});
        TextView loginTextView = (LTextView) view.findViewById(R.id.alternativeLoginText);
        // The span covers the whole word, from 0 to its length, so only that word is clickable and
        // the leading text stays plain.
        SpannableString noop = new SpannableString("Google");
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // user clicked link from TextView
                host.refresh();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        noop.setSpan(span, 0, noop.length(), 0);
        loginTextView.setText(TextUtils.concat("or you can login with ", noop));
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        loginTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
