/*
 * Hint with id 80 and amount 5 whose action opens the store through the billing helper; the host
 * activity must be a MainActivity for the cast.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.MainActivity;

public class ShopHint extends Hint2 {

	public ShopHint(HintManager host){
		super(host, 80, 1, R.drawable.hintShop,
				ResourcesHelper.getString(R.string.shopLabel), 5,
				ResourcesHelper.getString(R.string.shopTitleTemplate));
	}

	@Override
	public void onAction() {
		((MainActivity)host.getActivity()).getBillingHelper().openStore();
	}
}
