/*
 * Shows a non-cancellable sale dialog listing store products as hint offers, with the discount
 * percentage written into its description. The list is built from StoreCatalog when the view is
 * created. It is rebuilt whenever the event bus reports updated purchase items, through a
 * subscription made in onCreateView and removed in onDestroyView. Only the close button dismisses
 * it.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.hints.Hint2;
import com.telvevel.logocore.helpers.hints.StoreItem;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.adapters.EarnHintsAdapter;

import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreProduct;

import java.util.ArrayList;

public class SalesDialog extends BaseDialog {

    /**
     * Null until onCreateView runs, so onEvent checks it before updating.
     */
    private EarnHintsAdapter adapter;

    /**
     * Ignores every event except the purchase-items update, then replaces the whole list.
     */
    private void onEvent(GameEvent event) {
        if (event == GameEvent.IN_APP_PURCHASE_ITEMS_UPDATED) {
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- SalesDialog");
            ArrayList<Hint2> items = buildItems();

            if (adapter != null)
                adapter.setItems(items);
        }
    }

    private HintManager getHintManager() {
        if (getActivity() instanceof HintManager.HintHost) {
            return ((HintManager.HintHost)getActivity()).getManager();
        }

        return null;
    }

    /**
     * Skips the remove_ads product; with no hint manager from the activity every product is
     * skipped and the list is empty. Each item carries the product's own amount.
     */
    private ArrayList<Hint2> buildItems() {
        HintManager hintManager = getHintManager();
        ArrayList<StoreProduct> products = StoreCatalog.getProducts();

        ArrayList<Hint2> items = new ArrayList<>();

        for (int i = 0; i < products.size(); i++) {

            if (products.get(i).getSku().equals("remove_ads"))
                continue;

            if (hintManager == null)
                continue;

            items.add(new StoreItem(hintManager, products.get(i), products.get(i).getAmount()));
        }

        return items;
    }

    public static SalesDialog newInstance() {

        return new SalesDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        EventBus.subscribe(this, GameEvent.class, this::onEvent);

        this.dialog = this.getDialog();
        this.dialog.setCanceledOnTouchOutside(false);

        this.setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_sales, container, false);

        View closeButton = view.findViewById(R.id.dismiss_button);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        TextView discount = (TextView)view.findViewById(R.id.description);

        // Replaces the [multiplier] placeholder with the extra percentage: a multiplier of 1.5
        // gives 150 minus 100, shown as 50, and the int cast truncates, so 1.333 gives 33.
        discount.setText(discount.getText().toString().replace(
              "[multiplier]", "" + (int)((Config.sales_multiplier * 100.0) - 100.0)
        ));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalesDialog.this.dismissAllowingStateLoss();
            }
        });

        ArrayList<Hint2> items = buildItems();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Kept in a field so onEvent can push rebuilt items into it.
        adapter = new EarnHintsAdapter(items, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        if (LayoutConfig.earn_hints_item_divider_enabled) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the subscribe in onCreateView so events stop reaching this dialog once its
        // view is gone.
        super.onDestroyView();
        EventBus.unsubscribe(this);
    }
}
