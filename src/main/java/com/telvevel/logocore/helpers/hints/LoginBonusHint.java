/*
 * Hint for the login bonus (id 50) whose action starts the Facebook login through the activity's
 * auth helper. Claiming it also writes hint 51's flags, so of the two bonuses only the first one
 * claimed pays out.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.ResourcesHelper;

public class LoginBonusHint extends Hint2 {
    public LoginBonusHint(HintManager host){
        super(host, 50, 1, R.drawable.hintLogin,
            ResourcesHelper.getString(R.string.loginLabel), Config.hints_for_login);
    }

    @Override
    public void onAction() {
        // The host activity must implement AuthHelperProvider for this cast.
        AuthHelper.AuthHelperProvider provider = (AuthHelper.AuthHelperProvider)host.getActivity();

        AuthHelper authHelper = provider.getAuthHelper();
        authHelper.loginWithFacebook("store");
    }

    // Claiming this also marks the signup bonus (51) as done
    @Override
    public void claim() {
        // These writes come before super.claim, which checks only hint 50's own claimed flag.
        host.editor.putBoolean("51_comp", true);
        host.editor.putBoolean("51_clm", true);
        host.editor.apply();
        super.claim();
    }
}
