/*
 * Shows a closable dialog with the app name, version info and, when present, the user id and user
 * secret, all taken from one SupportInfo built from the AppInfo and User singletons. The copy
 * button puts that SupportInfo's toString() text on the clipboard under the label "App Info".
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.appinfo.SupportInfo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

public class AppInfoDialog extends BaseDialog {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called first so BaseDialog drops the title bar, clears the window background and makes
        // the dialog non-cancelable before this layout is inflated.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_app_info, container, false);
        v.findViewById(R.id.ico_exit).setOnClickListener(v1 -> dismissAllowingStateLoss());

        final LTextView name = v.findViewById(R.id.lbl_name);
        final LTextView version = v.findViewById(R.id.lbl_version);
        final LTextView userId = v.findViewById(R.id.lbl_user_id);
        final LTextView userSecret = v.findViewById(R.id.lbl_user_secret);
        final LTextView copy = v.findViewById(R.id.btn_copy);

        final SupportInfo supportInfo = new SupportInfo(AppInfo.getInstance(), User.getInstance());

        name.setText(supportInfo.getAppName());
        version.setText(supportInfo.getVersionInfo());
        // Null values are skipped, so those labels keep the text the layout gives them.
        if (supportInfo.getUserId() != null) userId.setText(supportInfo.getUserId());
        if (supportInfo.getUserSecret() != null) userSecret.setText(supportInfo.getUserSecret());

        copy.setOnClickListener(v1 -> {
            // getContext() is null once the fragment is detached, so a late tap copies nothing.
            if (getContext() != null) {
                AppUtils.copyToClipboard(getContext(), "App Info", supportInfo.toString() + "");
            }
        });

        return v;
    }
}
