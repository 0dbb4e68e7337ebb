/*
 * A dialog that cannot be cancelled, shown when a login session has ended. It offers to log in
 * again through the service named in the "bundle_via" argument. Each login button asks the host's
 * AuthHelper to log in with the source "session_expired_screen" and then dismisses the dialog; the
 * close button only dismisses it.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;

import com.telvevel.logocore.R;

public class SessionExpiredDialog extends BaseDialog {

    /**
     * Returns null when the host activity doesn't implement AuthHelper.AuthHelperProvider. The
     * button handlers check for null before they call a login method.
     */
    private AuthHelper getSessionListener() {
        if (getActivity() instanceof AuthHelper.AuthHelperProvider) {
            return ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper();
        }

        return null;
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        dialog = getDialog();
        // Neither an outside tap nor the back key dismisses the dialog, so only its own buttons
        // can close it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        Bundle args = getArguments();



        String via = args.getString("bundle_via") ;
        View root = inflater.inflate(R.layout.sessionExpiredDialog, container, false);

        final View facebookLoginButton = root.findViewById(R.id.facebookLoginButton);
        final View googleLoginButton = root.findViewById(R.id.googleLoginButton);
        LImageView closeButton = (LImageView) root.findViewById(R.id.closeButton);
        final AuthHelper authHelper = getSessionListener();

        // Only "google" and "facebook" are matched. Any other value leaves both buttons at their
        // layout visibility.
        if(via.equals("google")){
            googleLoginButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.GONE);
        }else if(via.equals("facebook")){
            facebookLoginButton.setVisibility(View.VISIBLE);
            googleLoginButton.setVisibility(View.GONE);
        }


        if(getActivity() != null) {

            AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.facebookIcon, "left", (LButton)facebookLoginButton);
            facebookLoginButton.setOnClickListener((View v) -> {
                if(authHelper != null) {
                    authHelper.loginWithFacebook("session_expired_screen");
                }

                // The dialog is dismissed even when authHelper is null, so a tap never leaves it
                // on screen.
                dismissAllowingStateLoss();
            });

            AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.googleIcon, "left", (LButton)googleLoginButton);
            googleLoginButton.setOnClickListener((View v) -> {
                if(authHelper != null) {
                    authHelper.loginWithGoogle("session_expired_screen");
                }
                dismissAllowingStateLoss();
            });
        }

        closeButton.setOnClickListener((View v) -> {
            dismissAllowingStateLoss();
        });


        return root;
    }

    /**
     * Stores the service under "bundle_via", the same key that onCreateView reads.
     */
    public static SessionExpiredDialog newInstance(String via) {
        SessionExpiredDialog fragment = new SessionExpiredDialog();
        Bundle args = new Bundle();
        args.putString("bundle_via", via);
        fragment.setArguments(args);
        return fragment;
    }
}
