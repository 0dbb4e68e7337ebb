/*
 * Base fragment that reports when its transition animation has finished and keeps nested fragments
 * visible while a parent animates away. onCreateAnimation posts a delayed call for the animation's
 * duration to dispatchAnimationEnd, which runs the enter hook and notifies direct BaseFragment
 * children through notifyAnimationEnd. When the parent is being removed, an exit animation that
 * changes nothing is returned, lasting as long as the parent's own animation. Pending delayed
 * calls are cancelled in onDestroyView, and the enter flag is saved and restored with instance
 * state.
 */
package com.telvevel.logocore.views;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

    private boolean enterAnimEnded = false;
    private Handler delayHandler;

    public void onChildAnimationEnd() {}

    public void onEnterAnimationEnd() {}

    /**
     * Reads the parent's private mNextAnim resource id by reflection; if the field is missing,
     * inaccessible or names no animation, the failure is logged and null is returned.
     */
    private static Animation loadNextAnimation(Fragment parent) {
        Animation nextAnim = null;

        // get mNextAnim
        try {
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int animationId = nextAnimField.getInt(parent);
            nextAnim = AnimationUtils.loadAnimation(parent.getActivity(), animationId);
        }
        catch(NoSuchFieldException | IllegalAccessException | Resources.NotFoundException e){
            Log.w("BaseFragment", "Unable to load next animation from parent.", e);
        }

        return nextAnim;
    }

    /**
     * Enter ends call the hooks; exit ends still notify children, who ignore them.
     */
    public void dispatchAnimationEnd(boolean enter) {
        // enter anim end
        if(enter) {
            enterAnimEnded = true;
            onEnterAnimationEnd();
        }

        // dispatch end to children
        if(isAdded() && getChildFragmentManager().getFragments() != null) {
            for(Fragment fragment : getChildFragmentManager().getFragments()) {
                if(fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment).notifyAnimationEnd(enter);
                }
            }
        }
    }

    public void notifyAnimationEnd(boolean enter) {
        if(enter) {
            onChildAnimationEnd();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Fragment parent = getParentFragment();

        // Created lazily so the delayed end notification has a handler on the fragment's thread.
        if(delayHandler == null)
            delayHandler = new Handler();

        // A zero resource id means no animation, so no end notification is scheduled.
        if(nextAnim > 0) {
            Animation animForLength = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            // dispatch the animation end once its duration has passed
            if(animForLength != null) {
                delayHandler.postDelayed(() -> dispatchAnimationEnd(enter), animForLength.getDuration());
            }
        }

        // if parent to us animates out, and we are disappearing too, empty fill
        if (!enter && parent != null && parent.isRemoving()) {
            Animation parentAnim = loadNextAnimation(parent);
            // Alpha stays at 1 throughout, holding the child fully visible until the removing
            // parent's animation (500 ms if unknown) completes.
            Animation anim = new AlphaAnimation(1,1);
            anim.setDuration(parentAnim != null ? parentAnim.getDuration() : 500);
            return anim;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes any pending end notification so it cannot run after the view is gone.
        if(delayHandler != null)
            delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("enterAnimEnded", enterAnimEnded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null)
            enterAnimEnded = savedInstanceState.getBoolean("enterAnimEnded");
    }
}
