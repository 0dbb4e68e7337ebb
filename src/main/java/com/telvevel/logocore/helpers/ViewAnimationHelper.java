/*
 * Builds and starts view animations from small integer codes, and measures the screen for them. An
 * AnimationSpec names an animation kind and a preset. animateWithDelayAndFill turns each spec into
 * an Animation through createAnimation, gathers them into one AnimationSet with a shared duration
 * and delay, applies the interpolator codes through applyInterpolators, and starts the set on the
 * view. The animateAnimations methods send ready-made Animation objects down the same path.
 * scaleToFillScreen separately enlarges a view after its first layout so that it covers the
 * screen.
 */
package com.telvevel.logocore.helpers;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import app.resources.CrashSafeApplication;

import java.util.List;

public class ViewAnimationHelper {
    /**
     * Size in pixels of the default display, read through the application context; the move
     * presets and scaleToFillScreen use it.
     */
    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) CrashSafeApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) CrashSafeApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public static void scaleToFillScreen(final View target) {
        // Sizes are only known after layout, so the work waits for a global layout pass; the
        // listener removes itself first so the work runs once.
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                float width = getScreenWidth();
                float height = getScreenHeight();
                // Scaling the shorter side up to the screen diagonal makes the view cover the
                // screen in any orientation. On a 1080x1920 screen the diagonal is about 2203, so
                // a 500x800 view is scaled by about 4.41 both ways. A side of 0 gives an infinite
                // scale.
                float diag = (float) Math.sqrt(width * width + height * height);

                if (target.getWidth() < target.getHeight()) {
                    target.setScaleX(diag / target.getWidth());
                    target.setScaleY(diag / target.getWidth());
                } else {
                    target.setScaleX(diag / target.getHeight());
                    target.setScaleY(diag / target.getHeight());
                    System.out.println("Scale: width: " + target.getHeight());
                    System.out.println("Scale: scale: " + diag / target.getHeight());
                }
            }
        });
    }

    /**
     * Describes one animation: its kind, a preset and optional start and end values.
     */
    public static class AnimationSpec implements Comparable<AnimationSpec> {
        /**
         * Kind of animation, one of the outer cases in createAnimation.
         */
        int type;
        /**
         * Preset within the kind. The default of 10 matches no preset, so a spec built without one
         * yields nothing for kinds 0 to 4; kinds 5 and 6 ignore the preset.
         */
        int param;

        /**
         * Read only by the custom preset 20, which needs both arrays with at least two entries, x
         * first and then y.
         */
        float[] endValues;
        float[] startValues;

        public AnimationSpec(int animationType) {
            this.type = animationType;
            this.param = 10;
        }

        public AnimationSpec(int animationType, int animationParam) {
            this.type = animationType;
            this.param = animationParam;
        }

        public AnimationSpec(int type, int animationParam, float[] startValues, float[] endValues) {
            this.type = type;
            this.param = animationParam;
            this.endValues = endValues;
            this.startValues = startValues;
        }

        /**
         * End values of 0 mean a custom move ends back at the view's own position, and a custom
         * scale shrinks the view to nothing.
         */
        public AnimationSpec(int type, int animationParam, float[] startValues) {
            this.type = type;
            this.param = animationParam;
            this.endValues = new float[]{0, 0};
            this.startValues = startValues;
        }

        @Override
        public int compareTo(AnimationSpec another) {
            // Orders by kind alone, so specs of the same kind compare as equal whatever their
            // presets.
            return Integer.valueOf(this.type).compareTo(another.type);
        }
    }

    public static void animate(View target, int duration, int[] presetInterpolators, AnimationSpec... animations) {
        animateWithDelay(target, duration, 0, presetInterpolators, animations);
    }

    public static void animateWithDelay(View target, int duration, int delay, int[] presetInterpolators, AnimationSpec... animations) {
        animateWithDelayAndFill(target, duration, delay, true, presetInterpolators, animations);

    }

    /**
     * AnimationSet(true) makes the children share the set's interpolator, and the set's duration
     * is passed on to every child. fillAfter keeps the final transform once the set ends. A spec
     * with an unknown kind or preset gives null and is left out; with a null target, nothing is
     * built or started.
     */
    public static void animateWithDelayAndFill(View target, int duration, int delay, boolean fillAfter, int[] presetInterpolators, AnimationSpec... animations) {
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.setDuration(duration);

        animationSet.setStartOffset(delay);

        animationSet.setFillAfter(fillAfter);

        for (AnimationSpec animationSpec : animations) {
            if (target != null) {
                Animation animation = createAnimation(target, animationSpec);
                if (animation != null) {
                    animationSet.addAnimation(animation);
                }
            }
        }

        // Applied after the children are added, because code 50 changes the repeat count of the
        // children already in the set.
        applyInterpolators(animationSet, presetInterpolators);

        if (target != null) {
            target.startAnimation(animationSet);
        }
    }

    /**
     * Top-left corner of the view in screen pixels, x then y.
     */
    public static int[] getLocationOnScreen(View srcView) {
        int[] loc = new int[2];
        srcView.getLocationOnScreen(loc);
        return loc;
    }

    public static void animateAnimations(View target, int duration, int[] presetInterpolators, Animation... animations) {
        animateAnimationsWithDelay(target, duration, 0, presetInterpolators, animations);
    }

    /**
     * Like animateWithDelayAndFill, but with caller-built animations that are added as given, and
     * with fillAfter always on.
     */
    public static void animateAnimationsWithDelay(View target, int duration, int delay, int[] presetInterpolators, Animation... animations) {
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.setDuration(duration);

        animationSet.setStartOffset(delay);

        animationSet.setFillAfter(true);

        for (Animation animation : animations) {
            animationSet.addAnimation(animation);
        }

        applyInterpolators(animationSet, presetInterpolators);

        if (target != null) {
            target.startAnimation(animationSet);
        }
    }

    private static Animation createAnimation(View target, AnimationSpec animationSpec) {
        switch (animationSpec.type) {
            // scale
            case 0:
                // Presets 16 and 17 grow from nothing or shrink to nothing; 25 and 26 grow along x
                // only or y only. All of them pivot on the view's centre.
                switch (animationSpec.param) {
                    case 16: {
                        Animation an = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        return an;
                    }

                    case 17: {
                        Animation an = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        return an;
                    }

                    case 25: {
                        Animation an = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        return an;
                    }

                    case 26: {
                        Animation an = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        return an;
                    }

                    // custom start and end values
                    case 20: {
                        Animation an = new ScaleAnimation(animationSpec.startValues[0], animationSpec.endValues[0],
                                animationSpec.startValues[1], animationSpec.endValues[1], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // Reverse mode only matters once a repeat count is set, such as the
                        // endless repeat from interpolator code 50.
                        an.setRepeatMode(Animation.REVERSE);

                        return an;
                    }

                    default:
                        return null;
                }
            // move
            case 1:
                // TranslateAnimation values are offsets from the current position, so the view's
                // own screen position is subtracted. For preset 15 on a 1080x1920 screen, a
                // 200x100 view at (100, 300) moves by 540-100-100 = 340 in x and 960-300-50 = 610
                // in y, which puts its centre at (540, 960).
                switch (animationSpec.param) {
                    case 11: {
                        int[] top_left = getLocationOnScreen(target);

                        // Moves the view's centre onto the top-left corner (0, 0); presets 12, 13
                        // and 14 do the same for the top-right, bottom-left and bottom-right
                        // corners.
                        return new TranslateAnimation(0, -top_left[0] - target.getWidth() / 2, 0, -top_left[1] - target.getHeight() / 2);
                    }
                    case 12: {
                        int[] top_rigth = getLocationOnScreen(target);

                        return new TranslateAnimation(0, ViewAnimationHelper.getScreenWidth() - top_rigth[0] - target.getWidth() / 2, 0, -top_rigth[1] - target.getHeight() / 2);
                    }
                    case 13: {
                        int[] bot_left = getLocationOnScreen(target);

                        return new TranslateAnimation(0, -bot_left[0] - target.getWidth() / 2, 0, ViewAnimationHelper.getScreenHeight() - bot_left[1] - target.getHeight() / 2);
                    }
                    case 14: {
                        int[] bot_right = getLocationOnScreen(target);

                        return new TranslateAnimation(0, ViewAnimationHelper.getScreenWidth() - bot_right[0] - target.getWidth() / 2, 0, ViewAnimationHelper.getScreenHeight() - bot_right[1] - target.getHeight() / 2);
                    }
                    case 15: {
                        int[] center = getLocationOnScreen(target);

                        return new TranslateAnimation(0, ViewAnimationHelper.getScreenWidth() / 2 - center[0] - target.getWidth() / 2, 0, ViewAnimationHelper.getScreenHeight() / 2 - center[1] - target.getHeight() / 2);
                    }
                    // custom start and end values
                    case 20: {
                        return new TranslateAnimation(animationSpec.startValues[0], animationSpec.endValues[0], animationSpec.startValues[1], animationSpec.endValues[1]);
                    }
                    // Presets 22, 21, 24 and 23 start the view one screen size plus its own size
                    // away, to the right, left, below or above, and slide it back to its place, so
                    // it enters from off screen.
                    case 22: {
                        int[] src = getLocationOnScreen(target);

                        return new TranslateAnimation(ViewAnimationHelper.getScreenWidth() + target.getWidth(), 0, 0, 0);
                    }
                    case 21: {
                        int[] src = getLocationOnScreen(target);

                        return new TranslateAnimation(-ViewAnimationHelper.getScreenWidth() - target.getWidth(), 0, 0, 0);
                    }
                    case 24: {
                        int[] src = getLocationOnScreen(target);

                        return new TranslateAnimation(0, 0, ViewAnimationHelper.getScreenHeight() + target.getHeight(), 0);
                    }

                    case 23: {
                        int[] src = getLocationOnScreen(target);

                        return new TranslateAnimation(0, 0, -ViewAnimationHelper.getScreenHeight() - target.getHeight(), 0);
                    }

                    default:
                        return null;
                }
            // full rotation
            case 2:
                // A full turn about the centre: 18 turns clockwise and 19 counter-clockwise.
                switch (animationSpec.param) {
                    case 18: {
                        Animation an = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        return an;
                    }

                    case 19: {
                        Animation an = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        return an;
                    }

                    default:
                        return null;
                }
            // fade
            case 3:
                // 16 fades in and 17 fades out.
                switch (animationSpec.param) {
                    case 16: {
                        Animation an = new AlphaAnimation(0, 1);
                        return an;
                    }

                    case 17: {
                        Animation an = new AlphaAnimation(1, 0);
                        return an;
                    }

                    default:
                        return null;
                }
            // small rotation back and forth
            case 4:
                // Small tilts of 3 degrees about the centre, each played forward and then once in
                // reverse because the repeat count is 1. Preset 27 swings from -3 to 3 degrees,
                // while 18 and 19 tilt one way only.
                switch (animationSpec.param) {
                    case 27: {
                        Animation an = new RotateAnimation(-3, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        an.setRepeatCount(1);
                        an.setRepeatMode(Animation.REVERSE);

                        return an;
                    }

                    case 18: {
                        Animation an = new RotateAnimation(0, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        an.setRepeatCount(1);
                        an.setRepeatMode(Animation.REVERSE);

                        return an;
                    }

                    case 19: {
                        Animation an = new RotateAnimation(0, -3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        an.setRepeatCount(1);
                        an.setRepeatMode(Animation.REVERSE);

                        return an;
                    }

                    default:
                        return null;
                }
            // pulse
            case 5: {
                // Grows to 120% about the centre; the reverse mode takes effect only with a repeat
                // count, for example from interpolator code 50.
                Animation an = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                an.setRepeatMode(Animation.REVERSE);
                return an;
            }
            // swing
            case 6: {
                Animation an = new RotateAnimation(0, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                an.setRepeatMode(Animation.REVERSE);
                return an;
            }
        }

        // An unknown kind gives null, which the callers skip.
        return null;
    }

    /**
     * Each interpolator code replaces the previous one, so the last one wins: {33, 31} ends with
     * the bounce interpolator. Codes 35 and 37 give the same interpolator, unknown codes are
     * ignored, and the array may be empty but not null. Code 50 works wherever it sits in the
     * array.
     */
    private static AnimationSet applyInterpolators(AnimationSet animationSet, int[] presetInterpolators) {
        for (int interpolation : presetInterpolators) {
            // 50 repeats every animation of the set forever
            if (interpolation != 50) {
                switch (interpolation) {
                    case 33:
                        animationSet.setInterpolator(new AccelerateInterpolator());
                        break;
                    case 34:
                        animationSet.setInterpolator(new DecelerateInterpolator());
                        break;
                    case 35:
                    case 37:
                        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        break;
                    case 30:
                        animationSet.setInterpolator(new LinearInterpolator());
                        break;
                    case 31:
                        animationSet.setInterpolator(new BounceInterpolator());
                        break;
                    case 32:
                        animationSet.setInterpolator(new OvershootInterpolator());
                        break;
                    case 36:
                        // Four full cycles over the duration.
                        animationSet.setInterpolator(new CycleInterpolator(4));
                        break;
                    default:
                        break;
                }
            } else {
                List<Animation> animations = animationSet.getAnimations();

                for (Animation animation : animations) {
                    animation.setRepeatCount(Animation.INFINITE);
                }
            }
        }
        return animationSet;
    }
}
