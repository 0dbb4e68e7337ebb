/*
 * Animation listener that sets the owning MPLogoFragment's inviteLayout to GONE once an animation
 * ends, and does nothing when that layout is null.
 */
package com.telvevel.logocore.views.multiplayer;

import android.view.View;
import android.view.animation.Animation;

import com.telvevel.logocore.utils.AnimationEndListener;

class HideViewOnAnimationEnd extends AnimationEndListener
{
	final MPLogoFragment owner;
	
	HideViewOnAnimationEnd(MPLogoFragment argOwner) {
		owner = argOwner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (owner.inviteLayout != null)
			owner.inviteLayout.setVisibility(View.GONE);
	}
}
