/*
 * Shows a full-width, cancellable dialog that lists the pack types from Game.packTypesViewModel in
 * a divided RecyclerView, under a title bar with a close button. Above the list it shows an info
 * banner about unlocking badges until the user taps the banner's OK button once. That choice is
 * kept in GamePrefs, so later openings skip the banner. onCreateView builds the whole view and
 * onStart sizes the window.
 */
package com.telvevel.logocore.views.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ListDividerDecoration;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.views.adapters.PackTypeAdapter;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class BasicDialog extends BaseDialog {
    public BasicDialog() {
    }

    public static BasicDialog newInstance() {
        return new BasicDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stores the framework dialog in the field inherited from the superclass so the settings
        // below apply to it.
        dialog = getDialog();
        if (dialog.getWindow() != null) {
            // The title feature has to be requested before the dialog's content is set, which is
            // why it is done while the view is being created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            LogHelper.logDebug("BasicDialog", "getDialog().getWindow() = null");
        }
        // Both a tap outside the dialog and the back key close it.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);

        View rootView = inflater.inflate(R.layout.pack_types_dialog, container, false);
        RelativeLayout badgeUnlockInfo = rootView.findViewById(R.id.pack_type_badge_unlock_info);

        if (!GamePrefs.isPackTypeBadgeUnlockInfoDismissed()) {
            TextView badgeUnlockText = rootView.findViewById(R.id.pack_type_badge_unlock_info_text);
            Button okButton = rootView.findViewById(R.id.pack_type_badge_unlock_info_ok_button);
            String unlockText = ResourcesHelper.getString(R.string.pack_type_badge_unlock_info);
            // Fills the four bracketed placeholders from string resources. The result is then
            // parsed as HTML, so those resources may carry markup.
            unlockText = unlockText.replace("[pack_star_object]", ResourcesHelper.getString(R.string.pack_star_object))
                    .replace("[pack_object_lover]", ResourcesHelper.getString(R.string.pack_object_lover))
                    .replace("[type_badge_object_lower]", ResourcesHelper.getString(R.string.type_badge_object_lower))
                    .replace("[pack_star_object_plural]", ResourcesHelper.getString(R.string.pack_star_object_plural));
            badgeUnlockText.setText(AppUtils.fromHtml(unlockText));
            // Hides the banner at once and records the dismissal, so it stays hidden in this
            // dialog and in every later one.
            okButton.setOnClickListener(view -> {
                badgeUnlockInfo.setVisibility(View.GONE);
                GamePrefs.setPackTypeBadgeUnlockInfoDismissed();
            });
            badgeUnlockInfo.setVisibility(View.VISIBLE);
        } else {
            badgeUnlockInfo.setVisibility(View.GONE);
        }

        TextView title = rootView.findViewById(R.id.topBar_title);
        title.setText(ResourcesHelper.getString(R.string.pack_types_title));
        LImageView closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
        // Copies the values of the type map into a list for the adapter, so rows follow the map's
        // iteration order.
        ArrayList packTypesList = new ArrayList<>(Game.packTypesViewModel.getTypeList().values());
        RecyclerView packListView = rootView.findViewById(R.id.pack_type_list);
        PackTypeAdapter adapter = new PackTypeAdapter(getContext(), packTypesList);
        packListView.setAdapter(adapter);
        packListView.setLayoutManager(new LinearLayoutManager(getContext()));
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.list_divider);
        packListView.addItemDecoration(new ListDividerDecoration(divider, true));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            // Makes the window span the screen width while its height follows the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            LogHelper.logDebug("BasicDialog", "getDialog().getWindow() = null");
        }
    }
}
