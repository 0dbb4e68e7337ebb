/*
 * Fills the earn hints screen: a hint count, a list of earnable hint items from the hosting
 * activity's HintManager, and optionally a grid of in-app products. attachView registers this
 * object as the manager's complete, change, claim and ad listener and on the EventBus, then fills
 * the views; release undoes that registration and drops the context. Manager callbacks only redraw
 * the existing list, while bus events refetch items or the hint count. Products with SKU
 * remove_ads are left out once Config reports ads removed.
 */
package com.telvevel.logocore.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreProduct;

import com.telvevel.logocore.helpers.hints.Hint2;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.hints.HintOffer;
import com.telvevel.logocore.helpers.hints.StoreItem;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.adapters.EarnHintsAdapter;
import com.telvevel.logocore.views.adapters.EarnHintsPurchaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class EarnHintsViewManager implements
        HintManager.CompleteListener,
        HintManager.ChangeListener,
        HintManager.ClaimListener,
        HintManager.AdListener {

    private Context context;
    private HintManager itemManager;

    private EarnHintsPurchaseAdapter gridAdapter;
    private EarnHintsAdapter recyclerAdapter;

    private TextView hintsText;
    private TextView iapEmptyText;
    private GridView gridView;
    private RecyclerView recyclerView;

    /**
     * The context must be an activity implementing HintHost, since the manager is taken from it;
     * views are only looked up here, and filling waits for attachView.
     */
    public EarnHintsViewManager(Context context, View rootView) {
        this.context = context;
        itemManager = ((HintManager.HintHost) context).getManager();

        hintsText = rootView.findViewById(R.id.earn_hints_count);
        gridView = rootView.findViewById(R.id.iap_grid);
        recyclerView = rootView.findViewById(R.id.earn_hints_list);
        iapEmptyText = rootView.findViewById(R.id.iap_title);
    }

    /**
     * Drops the remove_ads product when ads are already removed; the grid adapter is built on the
     * first call and only given new items afterwards, and nothing is bound once release has
     * cleared the context.
     */
    private void populateIapGrid() {

        ArrayList<StoreProduct> itemsList = StoreCatalog.getProducts();

        if (Config.hasRemoveAds()) {
            itemsList.remove(StoreCatalog.getProduct("remove_ads"));
        }

        if (context != null) {
            if (gridAdapter == null) {
                gridAdapter = new EarnHintsPurchaseAdapter(context, itemsList);
                gridView.setAdapter(gridAdapter);
            } else {
                gridAdapter.setItems(itemsList);
            }
        }
    }

    private void refreshRecyclerAdapter() {
        if (recyclerAdapter != null) {
            recyclerAdapter.refreshAdapter();
        }
    }

    /**
     * Pairs with attachView; afterwards context is null, so the populate methods no longer create
     * adapters.
     */
    public void release() {
        itemManager.removeCompleteListener(this);
        itemManager.removeChangeListener(this);
        itemManager.removeClaimListener(this);
        itemManager.removeAdListener(this);

        if (recyclerAdapter != null) {
            recyclerAdapter.pauseHintTimer();
        }

        EventBus.unsubscribe(this);
        recyclerView.setAdapter(null);
        context = null;
    }

    public void attachView() {

        CrashReporter.logBreadcrumb("EarnHintsViewManager", "Init view");

        EventBus.subscribe(this, GameEvent.class, this::handleEvent);

        itemManager.addCompleteListener(this);
        itemManager.addChangeListener(this);
        itemManager.addClaimListener(this);
        itemManager.addAdListener(this);

        updateHintsText();

        populateRecyclerView();

        // Every visible HintOffer gets onDismiss each time the view is attached.
        ArrayList<Hint2> hintList = itemManager.getVisibleHints();
        for (Hint2 item : hintList) {
            if (item instanceof HintOffer) {
                ((HintOffer) item).onDismiss();
            }
        }

        updateIapVisibility();
    }

    /*
    Called when callback are triggered
     */
    public void populateRecyclerView() {

        // Fetches the visible hints on each call and removes store items whose SKU is remove_ads
        // when ads are removed; five items with one such item leave four.
        if (itemManager == null) return;

        ArrayList<Hint2> itemsList = itemManager.getVisibleHints();

        if (Config.hasRemoveAds()) {
            Iterator<Hint2> iterator = itemsList.iterator();
            while (iterator.hasNext()) {
                Hint2 item = iterator.next();
                if (item instanceof StoreItem) {
                    StoreItem item1 = (StoreItem) item;
                    if (item1.getItem().getSku().equals("remove_ads")) {
                        iterator.remove();
                    }
                }
            }
        }

        // The adapter, layout manager and optional divider are set up once; later calls only swap
        // in the new items.
        if (recyclerAdapter == null && context != null) {

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerAdapter = new EarnHintsAdapter(itemsList, false);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setLayoutManager(layoutManager);

            // Don't add a divider for the last item in the recyclerView
            if (LayoutConfig.earn_hints_item_divider_enabled) {
                recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // The last position is measured against the adapter's count at layout
                        // time.
                        int position = parent.getChildAdapterPosition(view);
                        if (position == parent.getAdapter().getItemCount() - 1) {
                            outRect.setEmpty();  // No divider for the last item
                        } else {
                            super.getItemOffsets(outRect, view, parent, state);
                        }
                    }
                });
            }

        } else {
            recyclerAdapter.setItems(itemsList);
        }
    }

    public void updateHintsText() {
        hintsText.setText("" + User.getInstance().getHints());
    }

    /**
     * With IAP enabled, iap_view 1 fills the grid and any other value hides grid and title. With
     * IAP disabled the grid is hidden, and the title is left as it is only for iap_view 1.
     */
    public void updateIapVisibility() {

        if (Config.iap_enabled) {
            if (LayoutConfig.iap_view == 1) {
                populateIapGrid();
            } else {
                gridView.setVisibility(View.GONE);
                iapEmptyText.setVisibility(View.GONE);
            }
        } else {
            gridView.setVisibility(View.GONE);
            if (LayoutConfig.iap_view != 1) {
                iapEmptyText.setVisibility(View.GONE);
            }
        }
    }

    private void handleEvent(GameEvent event) {

        LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- EarnHintsViewManager");

        // Hint total changes update only the count text; earn hints or daily updates refetch the
        // list; product updates refill the grid when iap_view is 1 and the list otherwise.
        if (event == GameEvent.HINTS_DEDUCTED || event == GameEvent.HINTS_EARNED) {
            updateHintsText();
        } else if (event == GameEvent.EARN_HINTS_UPDATED || event == GameEvent.DAILY_UPDATED) {
            populateRecyclerView();
        } else if (event == GameEvent.IN_APP_PURCHASE_ITEMS_UPDATED) {
            if (LayoutConfig.iap_view == 1) {
                updateIapVisibility();
            } else {
                populateRecyclerView();
            }
        }
    }

    @Override
    public void onHintChanged(Hint2 option) {
        // Manager callbacks redraw the current items without refetching the list.
        refreshRecyclerAdapter();
        LogHelper.logDebug("EarnHintsViewManager", "onPerform");
    }

    @Override
    public void onHintClaimed(Hint2 option) {
        refreshRecyclerAdapter();
        LogHelper.logDebug("EarnHintsViewManager", "onClaim");
    }

    @Override
    public void onHintCompleted(Hint2 option) {
        refreshRecyclerAdapter();
        LogHelper.logDebug("EarnHintsViewManager", "onComplete");
    }
}
