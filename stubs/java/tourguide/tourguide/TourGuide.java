// Stands in for the tutorial overlay library TourGuide (com.github.worker8:tourguide, in the
// customised form the app was built with), which the package registry does not serve.
package tourguide.tourguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * playOn lays a full-screen view over the activity that dims everything except a hole around the
 * target (see {@link Overlay}) and draws a tap pointer at the spot {@link Pointer} describes. With
 * {@link MotionType#ClickOnly} only touches inside the hole reach the views below; without a motion
 * type the overlay only draws and lets every touch through. cleanUp takes it away.
 */
public class TourGuide {

    public enum MotionType {
        ClickOnly
    }

    private final Activity activity;
    private Pointer pointer;
    private Overlay overlay;
    private MotionType motionType;
    private GuideView guideView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide setMotionType(MotionType motionType) {
        this.motionType = motionType;
        return this;
    }

    /** Shows the overlay around the target, replacing one this guide already shows. */
    public TourGuide playOn(View target) {
        cleanUp();
        guideView = new GuideView(activity, target);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(guideView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Removes the overlay, if shown. */
    public void cleanUp() {
        if (guideView != null) {
            if (guideView.getParent() instanceof ViewGroup) {
                ((ViewGroup) guideView.getParent()).removeView(guideView);
            }
            guideView = null;
        }
    }

    private class GuideView extends View {
        private final View target;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pointerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect hole = new Rect();
        private final RectF holeF = new RectF();
        private final int[] location = new int[2];
        private final int[] ownLocation = new int[2];

        GuideView(Context context, View target) {
            super(context);
            this.target = target;
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            pointerPaint.setColor(Color.WHITE);
            pointerRingPaint.setColor(Color.argb(128, 255, 255, 255));
        }

        /** Bounds of the view in this overlay's coordinates. */
        private void boundsOf(View view, Rect out) {
            view.getLocationInWindow(location);
            getLocationInWindow(ownLocation);
            int left = location[0] - ownLocation[0];
            int top = location[1] - ownLocation[1];
            out.set(left, top, left + view.getWidth(), top + view.getHeight());
        }

        private void computeHole() {
            View holeTarget = overlay != null && overlay.target != null ? overlay.target : target;
            boundsOf(holeTarget, hole);
            if (overlay != null) {
                hole.left -= overlay.paddingLeft;
                hole.top -= overlay.paddingTop;
                hole.right += overlay.paddingRight;
                hole.bottom += overlay.paddingBottom;
            }
        }

        private boolean isCircle() {
            return overlay == null || overlay.style == Overlay.Style.Circle;
        }

        private float holeRadius() {
            if (overlay != null && overlay.holeRadius > 0) {
                return overlay.holeRadius;
            }
            return Math.max(hole.width(), hole.height()) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int background = Overlay.DEFAULT_BACKGROUND;
            if (overlay != null && overlay.backgroundColorRes != 0) {
                background = getResources().getColor(overlay.backgroundColorRes);
            }
            canvas.drawColor(background);

            computeHole();
            if (isCircle()) {
                canvas.drawCircle(hole.exactCenterX(), hole.exactCenterY(), holeRadius(), clearPaint);
            } else {
                holeF.set(hole);
                canvas.drawRect(holeF, clearPaint);
            }

            if (pointer != null) {
                drawPointer(canvas);
            }
        }

        private void drawPointer(Canvas canvas) {
            Rect anchor = new Rect();
            boundsOf(pointer.target != null ? pointer.target : target, anchor);
            float density = getResources().getDisplayMetrics().density;
            float width = pointer.width > 0 ? pointer.width : 48 * density;
            float height = pointer.height > 0 ? pointer.height : 48 * density;

            float x;
            float y;
            if (pointer.relative) {
                x = anchor.left + pointer.x * anchor.width();
                y = anchor.top + pointer.y * anchor.height();
            } else if (pointer.positioned) {
                x = anchor.left + pointer.x;
                y = anchor.top + pointer.y;
            } else {
                x = anchor.exactCenterX();
                y = anchor.exactCenterY();
            }
            // A position given for the top-left corner is moved to the pointer's centre.
            if (pointer.positioned && !pointer.centered) {
                x += width / 2f;
                y += height / 2f;
            }

            float radius = Math.min(width, height) / 2f;
            canvas.drawCircle(x, y, radius, pointerRingPaint);
            canvas.drawCircle(x, y, radius / 2f, pointerPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (motionType != MotionType.ClickOnly) {
                return false;
            }
            computeHole();
            float x = event.getX();
            float y = event.getY();
            boolean inside;
            if (isCircle()) {
                float dx = x - hole.exactCenterX();
                float dy = y - hole.exactCenterY();
                float r = holeRadius();
                inside = dx * dx + dy * dy <= r * r;
            } else {
                inside = hole.contains((int) x, (int) y);
            }
            // Touches in the hole go on to the views below; all others stop here.
            return !inside;
        }
    }
}
