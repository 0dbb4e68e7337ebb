package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.helpers.analytics.tracking.EventLogger;
import com.telvevel.logocore.models.Config;

import app.resources.ResourceIds;
import game.app.base.store.ProductCatalog;
import game.app.base.store.StoreHost;
import game.app.base.store.StoreProduct;

/**
 * Store product offered in the hint list. The gem count passed in is kept as this item's amount.
 */
public class StoreItem extends HintItem {
	private StoreProduct item;
	
	public StoreItem(HintManager manager, StoreProduct item, int gems) {
		super(manager, 100, 0, ResourceIds.storeItemIcon, item.getTitle(), 0, item.getPrice());
		this.item = item;
		this.amount = gems;
	}
	
	@Override
	public boolean isAvailable() {
		// The remove-ads product is hidden once Config reports ads removed. This compares by
		// reference against the catalog entry, and every other product stays available.
		if (item == ProductCatalog.get("remove_ads")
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
		// StoreHost.Provider, or the cast throws ClassCastException.
		EventLogger.logEventParam(host.getActivity(), "store_item_click", "item", this.item.getId());
		
		((StoreHost.Provider) host.getActivity()).getStore().purchase(this.item, "store");
	}
	
	public StoreProduct getItem() {
		return this.item;
	}
}
