package com.telvevel.logocore.helpers;

import com.nineoldandroids.animation.Animator;

import com.telvevel.logocore.utils.EmptyListenerAdapter;

/**
 * Used for waiting until lazy loaded image in the tutorials is finished
 */
class TutorialScrollCallback extends EmptyListenerAdapter {

    final TutorialHelper tutorialHelper;

    TutorialScrollCallback(TutorialHelper tutorialHelper) {
        this.tutorialHelper = tutorialHelper;
    }

    /**
     * Called when the item's image load finishes; if the tutorial can no longer be drawn, list
     * scrolling is restored.
     */
    @Override
    public void onAnimationEnd(Animator event) {
        if (!this.tutorialHelper.performDrawTutorial()) {
            this.tutorialHelper.enableListViewScroll();
        }
    }
}
