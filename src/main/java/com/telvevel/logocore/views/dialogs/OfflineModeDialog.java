/*
 * Explains offline mode, filling in the manual download limit and the plural pack word. It can
 * also show a toggle button that flips Config's user offline-mode flag. newInstance records
 * whether the toggle appears. When it does, setupToggleButton styles the button from the current
 * flag. On click it toggles the flag, logs "offline_mode_enabled" when the flag is now on,
 * dismisses, and notifies the parent fragment if that fragment implements OfflineModeListener.
 */
package com.telvevel.logocore.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

public class OfflineModeDialog extends BaseDialog {
    public static final String TAG = OfflineModeDialog.class.getSimpleName();

    /**
     * Found under the id btn_dark_theme, and given styling and a click handler only when
     * "show_toggle_button" is true.
     */
    LButton toggleButton;

    /**
     * The dialog finds this through getParentFragment, so the listener is only notified when the
     * dialog is shown through that fragment's child FragmentManager.
     */
    public interface OfflineModeListener {
        void onOfflineModeChanged();
    }

    // Empty constructor required for DialogFragment
    public OfflineModeDialog() {
    }

    public static OfflineModeDialog newInstance(boolean showToggleButton) {
        OfflineModeDialog dlg = new OfflineModeDialog();

        Bundle args = new Bundle();
        args.putBoolean("show_toggle_button", showToggleButton);
        dlg.setArguments(args);

        return dlg;
    }

    private void setupToggleButton() {
        // Styling reflects the state before any click; the click also dismisses, so the button is
        // never restyled in place.
        if (Config.is_offline_mode_enabled_by_user) {
            toggleButton.setBackground(ResourcesHelper.getDrawable(R.drawable.bg_toggle_on));
            toggleButton.setTextColor(ResourcesHelper.getColor(R.color.toggle_text_on));
            toggleButton.setText(ResourcesHelper.getString(R.string.offline_toggle_on));
        } else {
            toggleButton.setBackground(ResourcesHelper.getDrawable(R.drawable.bg_toggle_off));
            toggleButton.setTextColor(ResourcesHelper.getColor(R.color.toggle_text_off));
            toggleButton.setText(ResourcesHelper.getString(R.string.offline_toggle_off));
        }
        toggleButton.setOnClickListener(v -> {
            // The flag is read again after toggling, so the event is logged only on an off-to-on
            // change.
            Config.toggleOfflineMode();
            if (Config.is_offline_mode_enabled_by_user) {
                if (getActivity() != null) {
                    EventLogger.logSimpleEvent(getActivity(), "offline_mode_enabled");
                }
            }

            dismissAllowingStateLoss();
            if (getParentFragment() instanceof OfflineModeDialog.OfflineModeListener) {
                ((OfflineModeDialog.OfflineModeListener) getParentFragment()).onOfflineModeChanged();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Returns the default Dialog unchanged.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Overrides BaseDialog's non-cancelable default for the back button; cancel on outside
        // touch stays off.
        setCancelable(true);

        View v = inflater.inflate(R.layout.dialog_offline_mode, container, false);

        TextView exit = v.findViewById(R.id.ico_exit);
        LTextView msg = v.findViewById(R.id.lbl_msg);
        // Example: with Config.pack_manual_download_limit 3, "[limit]" becomes "3".
        msg.setText(getResources()
                .getString(R.string.offline_mode_msg)
                .replace("[limit]", Config.pack_manual_download_limit + "")
                .replace("[pack_object_plural]", ResourcesHelper.getString(R.string.pack_object_plural))
        );

        toggleButton = v.findViewById(R.id.btn_dark_theme);

        exit.setOnClickListener(v1 -> dismissAllowingStateLoss());

        // Assumes the arguments set by newInstance are present.
        if (getArguments().getBoolean("show_toggle_button")) {
            setupToggleButton();
        } else
            toggleButton.setVisibility(View.GONE);

        return v;
    }
}
