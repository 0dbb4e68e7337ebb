/*
 * Dialog that asks the user to grant Facebook permissions through the host activity's AuthHelper.
 * newInstance stores the permission list in the arguments, and onCreateView reads it back to
 * choose the description text and wire both buttons. Declining, either with the cancel button or
 * from the Facebook flow, bumps the same GamePrefs counter, and a login error is recorded to
 * Crashlytics.
 */
package com.telvevel.logocore.views.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class FacebookPermissionDialog extends BaseDialog {

    public static FacebookPermissionDialog newInstance(ArrayList<String> permissions) {
        FacebookPermissionDialog dialog = new FacebookPermissionDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("permissions", permissions);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_facebook_permissions, container, false);
        // Fields in the dialog
        TextView mToastPermissionButton = view.findViewById(R.id.permission_button);
        TextView mCancelDialogTV = view.findViewById(R.id.cancel_button);
        final TextView mPermissionsDescriptionTV = view.findViewById(R.id.permissions_description);
        // Receive permissions data
        final ArrayList<String> permissions = getArguments().getStringArrayList("permissions");
        // The friends-specific text replaces the layout's default only when "user_friends" is
        // among the requested permissions.
        if (permissions.contains("user_friends")){
            mPermissionsDescriptionTV.setText(ResourcesHelper.getString(R.string.friends_permission_description));
        }
        // Button click listeners
        mCancelDialogTV.setOnClickListener(v -> {
            GamePrefs.incrementTotalRequestFbPermission();
            dismissAllowingStateLoss();
        });
        mToastPermissionButton.setOnClickListener(v -> {
            // The activity is passed into the login call before the dialog dismisses itself.
            requestPermissions(getActivity(), permissions);
            dismissAllowingStateLoss();
        });
        return view;
    }

    private void requestPermissions(Activity activity, ArrayList<String> permissions) {
        // The host activity must implement AuthHelperProvider, otherwise this cast throws
        // ClassCastException.
        AuthHelper authHelper = ((AuthHelper.AuthHelperProvider) activity).getAuthHelper();
        authHelper.getFacebookManager().logIn(activity,
                permissions,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                    }

                    @Override
                    public void onCancel() {
                        // Counts a cancel in the Facebook flow the same way as the dialog's own
                        // cancel button.
                        GamePrefs.incrementTotalRequestFbPermission();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        LogHelper.logErrorMessage("BasicDialog", error.getMessage());
                    }
                });
    }
}
