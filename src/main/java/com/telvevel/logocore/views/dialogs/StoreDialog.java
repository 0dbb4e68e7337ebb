/*
 * Store dialog that builds its earn-hints content with an EarnHintsViewManager, asks the host's
 * AdManager to load a rewarded ad, and logs a "store_open" event when it opens. The view manager
 * is created in onCreateView and released in onDestroyView.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.views.EarnHintsViewManager;

import com.telvevel.logocore.R;

public class StoreDialog extends BaseDialog {
    /**
     * Used by DialogHelper.showStoreDialog as the fragment tag and sent to requestRewardedAd as
     * the request source.
     */
    public static final String DIALOG_TAG = StoreDialog.class.getSimpleName();

    private EarnHintsViewManager storeView;

    private void notifyParentDialogOpened() {
        // Nothing is requested when the host activity does not implement AdManagerProvider.
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            AdManager.AdManagerProvider adManagerProvider = (AdManager.AdManagerProvider) getActivity();
            adManagerProvider.getAdManager().requestRewardedAd(false,DIALOG_TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dialog = getDialog();
        // Taps outside the dialog do not close it, but setCancelable(true) still lets the back
        // button cancel it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);
        View view = inflater.inflate(R.layout.dialog_store, container, false);

        if (getActivity() != null) {
            storeView = new EarnHintsViewManager(getActivity(), view);
            storeView.attachView();
        }

        notifyParentDialogOpened();
        view.findViewById(R.id.close_button).setOnClickListener(v -> dismissAllowingStateLoss());

        if (getActivity() != null) {
            EventLogger.logSimpleEvent(getActivity(), "store_open");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // storeView is null when there was no activity in onCreateView, so release only runs when
        // it was created.
        if (storeView != null) {
            storeView.release();
        }
    }
}
