// Stand-in for the AppLovin MAX SDK (MaxAdView): a banner view that shows nothing; loading reports
// a loaded ad on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdViewAdListener listener;

    /** The unit id comes from the layout's adUnitId attribute, as with the SDK's view. */
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String adUnitId = "";
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("adUnitId".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, 0);
                adUnitId = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
            }
        }
        ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
