package com.telvevel.logocore.helpers.hints;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;

public class ShopHint extends Hint2 {

	public ShopHint(HintManager host){
		// The flat amount of 5 is awarded on claim through onRewardEarned, like any Hint2.
		super(host, 80, 1, ResourceIds.hintShop,
				ResourcesHelper.getString2(ResourceIds2.shopLabel), 5,
				ResourcesHelper.getString2(ResourceIds2.shopTitleTemplate));
	}

	@Override
	public void onAction() {
		((MainActivity)host.getActivity()).getBillingHelper().openStore();
	}
}
