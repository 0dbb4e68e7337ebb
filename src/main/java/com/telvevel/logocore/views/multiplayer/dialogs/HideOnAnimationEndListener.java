/*
 * Hides the owning MatchWaitDialog's invite banner once an animation ends, so the banner leaves
 * the layout only after its animation has played; a missing banner is skipped.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.view.View;
import android.view.animation.Animation;

import com.telvevel.logocore.utils.AnimationEndListener;

class HideOnAnimationEndListener extends AnimationEndListener {
    final MatchWaitDialog host;

    HideOnAnimationEndListener(MatchWaitDialog host) {
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.host.inviteBanner != null) {
            this.host.inviteBanner.setVisibility(View.GONE);
        }
    }
}
