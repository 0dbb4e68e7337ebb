/*
 * Offers the remove-ads purchase, with the store's remove_ads product supplying the price shown on
 * the confirm button. Confirming dismisses the dialog, logs the choice with its source key and
 * starts the purchase through the activity's StoreHost. If the host or product is missing, the
 * failure is recorded to Crashlytics and nothing is shown to the user. Declining only dismisses.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.analytics.EventLogger;

import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreHost;
import app.resources.store.StoreProduct;

public class RemoveAdsDialog extends BaseDialog {

    /**
     * Records where the dialog was opened from and is sent with both analytics events and the
     * purchase. It is null when no arguments were set.
     */
    public String sourceKey;


    public static RemoveAdsDialog newInstance(String sourceKey) {
        RemoveAdsDialog dialog = new RemoveAdsDialog();
        Bundle args = new Bundle();
        args.putString("source_key", sourceKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(getArguments() != null){
            sourceKey = getArguments().getString("source_key");
        }
        EventLogger.logEventParam(getActivity(), "remove_ads_dialog_open", "source", sourceKey);

        View root = inflater.inflate(R.layout.dialog_remove_ads, container, false);

        TextView yesBtn = root.findViewById(R.id.remove_ads_yes_button);
        TextView noBtn = root.findViewById(R.id.remove_ads_no_button);
        TextView priceText = root.findViewById(R.id.remove_ads_price_text);

        StoreProduct product = StoreCatalog.getProduct("remove_ads");

        // Without a product the button keeps its layout text, and a tap records an exception
        // instead of buying.
        if (product != null) {
            yesBtn.setText(product.getPrice());
        }

        noBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });

        yesBtn.setOnClickListener(v -> {
            // The dialog is dismissed before the purchase starts, so the purchase flow runs with
            // the dialog already gone.
            dismissAllowingStateLoss();
            // The activity is checked because the click can arrive after the fragment is detached,
            // when getActivity returns null.
            if(getActivity() != null){
                EventLogger.logEventParam(getActivity(), "remove_ads_dialog_confirm", "source", sourceKey);

                // The host activity must implement StoreHost.StoreHostProvider, or this cast throws
                // ClassCastException.
                StoreHost storeHost = ((StoreHost.StoreHostProvider) getActivity()).getStoreHost();
                if (storeHost != null) {
                    if (product != null) {
                        storeHost.purchase(product, sourceKey);
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new IllegalAccessException("Remove Ads Product is null"));
                    }
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalAccessException("Billing Helper instance is null"));
                }
            }
        });

        return root;
    }
}
