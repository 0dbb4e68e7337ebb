/*
 * Offers a rate-the-app hint item that is available only while the awarded rate-us config flag is
 * set; its action opens app rating from the host's activity.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;

public class RateUsItem extends Hint2 {

    public RateUsItem(HintManager manager) {
        super(manager, 40, 3, R.drawable.rateUsIcon, ResourcesHelper.getString(R.string.rateUsText), 5);
    }

    @Override
    public boolean isAvailable() {
        return (Config.awarded_rate_us_enabled);
    }

    @Override
    public void onAction() {
        AppUtils.rateApp(host.getActivity());
    }

}
