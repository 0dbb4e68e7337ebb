/*
 * Hint with id 45 and a fixed amount of 5 whose action, when online, opens the Twitter follow page
 * through AppUtils; it keeps the base stored-flag behaviour.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

public class RateAppHint extends Hint2 {

	public RateAppHint(HintManager host){
		super(host, 45, 2, R.drawable.hintRateApp,
				ResourcesHelper.getString(R.string.rateAppLabel), 5);
	}

	@Override
	public void onAction() {
		AppUtils.runIfOnline(host.getActivity(), new AppUtils.VoidCallback() {
			@Override public void call() {
				AppUtils.openTwitterFollow(host.getActivity());
			}
		});
	}
}
