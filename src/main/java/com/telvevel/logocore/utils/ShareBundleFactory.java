/*
 * Builds the Bundle of share parameters for a logo. It holds a title and a description filled in
 * from localized templates, the configured share link and the logo's feed image. The pack and
 * category names are looked up in the Game registries by the logo's ids.
 */
package com.telvevel.logocore.utils;

import android.os.Bundle;

import com.telvevel.logocore.R;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;

public class ShareBundleFactory {

    public static Bundle createShareBundle(Logo sourceLogo) {
        Pack pack = Game.packs.getPack(sourceLogo.getPid());
        String category_name = Game.cat_types.getNameById(sourceLogo.getCid());

        String shareTitle = ResourcesHelper.getString(R.string.share_title);
        // String.replace swaps every occurrence of a placeholder. A missing category or pack
        // becomes an empty string instead of failing.
        shareTitle = shareTitle.replace("[object_lower]",
                ResourcesHelper.getString(R.string.model_LOGO_lower));
        shareTitle = shareTitle.replace("[category]", category_name != null ? category_name : "");

        String shareDescr = ResourcesHelper.getString(R.string.share_description_2);
        shareDescr = shareDescr.replace("[object]", ResourcesHelper.getString(R.string.model_LOGO_lower));
        shareDescr = shareDescr.replace("[pack]", pack != null ? pack.getPromotionName() : "");
        // [num] becomes the logo's order number as text. The call-to-action is then appended after
        // " - ".
        shareDescr = shareDescr.replace("[num]", sourceLogo.getOrder() + "");
        String cta = ResourcesHelper.getString(R.string.final_popup_friend_button);
        shareDescr += " - " + cta;

        Bundle params = new Bundle();
        params.putString("name", shareTitle);
        params.putString("description", shareDescr);
        params.putString("link", ConfigManager.getInstance().getFacebookUrl());
        params.putString("picture", sourceLogo.getFeedImageUrl());

        return params;
    }

}
