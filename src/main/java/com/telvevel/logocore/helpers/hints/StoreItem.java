/*
 * Wraps one store product as a hint item showing its title and price and carrying a gem amount. It
 * hides the remove-ads product once that purchase is recorded, and on click it logs an analytics
 * event, then starts the purchase through the host activity's store.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.Config;

import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreHost;
import app.resources.store.StoreProduct;

public class StoreItem extends Hint2 {
	private StoreProduct item;
	
	public StoreItem(HintManager manager, StoreProduct item, int gems) {
		super(manager, 100, 0, R.drawable.storeItemIcon, item.getTitle(), 0, item.getPrice());
		this.item = item;
		this.amount = gems;
	}
	
	@Override
	public boolean isAvailable() {
		// The comparison is by reference, so the item is hidden only when it is the same instance
		// the catalog returns for that key and Config reports remove-ads as owned.
		if (item == StoreCatalog.getProduct("remove_ads")
				&& Config.hasRemoveAds()) {
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	public void onAction() {
		// The click is logged before purchasing. The host activity must implement
		// StoreHost.StoreHostProvider, or the cast throws ClassCastException.
		EventLogger.logEventParam(host.getActivity(), "store_item_click", "item", this.item.getSku());
		
		((StoreHost.StoreHostProvider) host.getActivity()).getStoreHost().purchase(this.item, "store");
	}
	
	public StoreProduct getItem() {
		return this.item;
	}
}
