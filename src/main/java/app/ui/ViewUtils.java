package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class ViewUtils
{
	/**
	 * True from API 12, where View.animate() exists; fadeView takes the ViewPropertyAnimator path
	 * on that and the older Animation path below it.
	 */
	public static final boolean canUseViewAnimator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

    /**
     * Draws the view into a new bitmap, scaled down by downSampleFactor to save space. Rect is relative to the original view.
     * @param downSampleFactor The factor by which to divide each dimension to scale down the view. 4 will shrink size 1/16 of the original size.
     * @param backgroundColor The color painted over the whole image, including the alpha at the front; 0 paints nothing.
     * @return The new Bitmap, or null if the width or height is not positive.
     */
    public static Bitmap captureViewBitmap(View view, int dest_w, int dest_h, float dest_x, float dest_y, int downSampleFactor, @ColorInt int backgroundColor)
    {
        if (downSampleFactor <= 0)
        {
            throw new IllegalArgumentException("downSampleFactor must be greater than 0.");
        }
        if (dest_w <= 0 || dest_h <= 0)
        {
            // No bounds!
            return null;
        }
        // Size is the region from the offset to dest_w/dest_h, divided and truncated: width 400, x
        // 0, factor 4 gives 100 px. A truncated size that is not positive also returns null.
        int bitmap_w = (int)((dest_w - dest_x) / downSampleFactor);
        int bitmap_h = (int)((dest_h - dest_y) / downSampleFactor);
        if (bitmap_w <= 0 || bitmap_h <= 0)
        {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(bitmap_w, bitmap_h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Translate first, then scale: a view point p lands at p/factor - dest_x/factor, so view
        // coordinate dest_x maps to pixel 0.
        c.translate(-dest_x / downSampleFactor, -dest_y / downSampleFactor);
        c.scale(1.0f / downSampleFactor, 1.0f / downSampleFactor);
        view.draw(c);

		if (backgroundColor != 0)
		{
			Paint backgroundPaint = new Paint();
			backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			backgroundPaint.setColor(backgroundColor);
			// Drawn after the view, so this color covers it; a translucent color tints it.
			c.drawPaint(backgroundPaint);
		}

        return b;
    }
    
    /**
     * On API 12 and later startAlpha is not used; the fade starts from the view's current alpha.
     */
    @TargetApi(12)
    public static void fadeView(@NonNull final View targetView, float startAlpha,
			float endAlpha, int duration, @NonNull final Runnable endAction)
	{
		if (canUseViewAnimator)
		{
			ViewPropertyAnimator animator = targetView.animate().alpha(endAlpha).setDuration(duration);
			if (endAction != null)
			{
				animator.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						endAction.run();
					}
				});
			}
		}
		else
		{
			Animation fadeInAnimation = new AlphaAnimation(startAlpha, endAlpha);
			fadeInAnimation.setDuration(duration);
			// AlphaAnimation leaves the view's alpha property unchanged, so without fill-after the
			// view would jump back when the animation ends.
			fadeInAnimation.setFillAfter(true);
			if (endAction != null)
			{
				fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Run the end action on the main thread.
						new Handler(Looper.getMainLooper()).post(endAction);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{ // Not used
					}

					@Override
					public void onAnimationStart(Animation animation)
					{ // Not used
					}
				});
			}
			targetView.startAnimation(fadeInAnimation);
		}
	}
}
