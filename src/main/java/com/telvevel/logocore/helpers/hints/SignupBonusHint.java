/*
 * Hint for the signup bonus (id 51) whose action starts Google sign-in. Claiming it first writes
 * hint 50's flags, mirroring LoginBonusHint, so whichever bonus is claimed first is the only one
 * that pays.
 */
package com.telvevel.logocore.helpers.hints;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.ResourcesHelper;

public class SignupBonusHint extends Hint2
{
	public SignupBonusHint(HintManager host){
		super(host, 51, 1, R.drawable.hintSignup,
			ResourcesHelper.getString(R.string.signupLabel), Config.hints_for_login);
	}
	
	@Override
	public void onAction() {
        AuthHelper.AuthHelperProvider provider = (AuthHelper.AuthHelperProvider)host.getActivity();

        AuthHelper authHelper = provider.getAuthHelper();
        authHelper.loginWithGoogle("store");
	}

	// Claiming this also marks the login bonus (50) as done
	@Override
	public void claim() {
		host.editor.putBoolean("50_comp", true);
		host.editor.putBoolean("50_clm", true);
		host.editor.apply();
		// super.claim checks only hint 51's flag, so it still awards unless the login bonus
		// already marked 51 as claimed.
		super.claim();
	}
}
