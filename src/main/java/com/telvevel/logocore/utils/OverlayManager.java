/*
 * Hosts views in a full-screen, translucent window added through WindowManager that receives no
 * touches, so they float over the app without taking input. init must run first to supply the
 * Context and create the Handler. addOverlayView and removeOverlayView create the overlay window
 * on first use, and destroy takes it down. The window, its layout and the attached flag are
 * static, so every instance shares one overlay.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class OverlayManager {

    private Context context;
    private Handler handler;
    private static boolean overlayAttached = false;
    private static WindowManager windowManager;
    private static RelativeLayout overlayLayout;

    public void init(Context context) {
        handler = new Handler();
        this.context = context;
    }

    public void removeOverlayView(final View view) {
        // Hides the view at once and detaches it 100 ms later on the handler, hiding the layout
        // once its last child is gone. The handler is set only by init, so init must come before
        // this call.
        if (!overlayAttached)
            createOverlay();
        view.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {


                if (overlayLayout != null) {
                    overlayLayout.removeView(view);
                    if (overlayLayout.getChildCount() == 0) {
                        overlayLayout.setVisibility(View.GONE);
                    }
                }

            }
        }, 100);
    }


    public void createOverlay() {
        // With no context, nothing is created and overlayLayout stays null, so addOverlayView then
        // skips adding the view.
        if(context==null) return;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input pass through to the
        // windows beneath.
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        overlayLayout = new RelativeLayout(context);
        windowManager.addView(overlayLayout, windowManagerParams);
        overlayAttached = true;

    }

    public void destroy() {
        if (context != null) context = null;
        if (windowManager != null) windowManager.removeView(overlayLayout);
        // Drops any delayed removals still pending from removeOverlayView.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        windowManager = null;
        overlayLayout = null;
        overlayAttached = false;
    }

    public void addOverlayView(View view) {
        if(!overlayAttached)
            createOverlay();
        if (overlayLayout!=null){
            overlayLayout.addView(view);
            if (overlayLayout.getChildCount() > 0) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
