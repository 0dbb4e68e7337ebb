package ca.lanrator.crosspromote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import ca.lanrator.crosspromote.data.AdItem;
import ca.lanrator.crosspromote.data.EnterAdData;
import ca.lanrator.utils.Utils;

import com.telvevel.utils.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Enter ad shown as a full-width, non-modal banner at the bottom of the screen.
 */
public class EnterAdBanner extends EnterAdUnit {

    @Override
    public void onStart()
    {
        super.onStart();

        // Stretch to screen width and place at bottom of screen
        Dialog dialog = getDialog();
        if (dialog != null)
        {
        	dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	dialog.getWindow().setWindowAnimations(R.style.BannerAnimation);
        	dialog.getWindow().setGravity(Gravity.BOTTOM);
        	// Touches outside the banner pass through to the activity. Since cancelling is
        	// disabled, only the close button or a click on the creative dismisses it.
        	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        	dialog.setCanceledOnTouchOutside(false);
        	setCancelable(false);
        }
    }

    @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set layout and get image view
		View view = inflater.inflate(R.layout.enter_ad_banner_fragment, container, false);
		final ImageView creative = (ImageView)view.findViewById(R.id.creative);
		Button closeBtn = (Button)view.findViewById(R.id.close_btn);

		// Fit the creative to the screen width, keeping the ad's aspect ratio
        Resources r = getResources();
        DisplayMetrics mt = r.getDisplayMetrics();
        Point screenSize = new Point(mt.widthPixels, mt.heightPixels);

        ViewGroup.LayoutParams lparams = creative.getLayoutParams();
        int padding = 12; // dp
        // Width is screen width minus 12 dp on each side. Height follows the ad's own ratio: a
        // padded width of 1008 px with a 320x50 ad gives 1008 * 50 / 320 = 157 px.
        lparams.width = screenSize.x - 2 * Utils.convertDpToPixel(getActivity(), padding);
        float displayRatio = (float)displaySize.y / (float)displaySize.x;
        lparams.height = (int)(lparams.width * displayRatio);
        
        // If the ad takes more than the max screen fill, scale it down, keeping width proportional
        double maxYFill = enterAdData.getBannerAdMaxScreenFill();
        // maxYFill is a fraction of screen height, e.g. 0.2 of 1920 = 384 px. If the banner is
        // taller, its height is capped and the width is recomputed from the same ratio.
        // setBackground exists only from API 16, hence the SDK branch.
        int maxScreenH = (int)(screenSize.y * maxYFill);
        if (lparams.height > maxScreenH) {
        	lparams.height = maxScreenH;
        	lparams.width = (int)(lparams.height * ((float)displaySize.x / (float)displaySize.y));
        	if (Build.VERSION.SDK_INT < 16) { 
        		view.setBackgroundDrawable(null);
        	}
	        else {
	        	view.setBackground(null);
	        }
        }
        creative.setLayoutParams(lparams);

        // Load image and set up click listener
    	AdItem selAdItem = enterAdData.getSelectedAd();
    	
    	// Check if this ad is currently to be displayed
    	if (selAdItem != null) {
    		String selCreative = selAdItem.getSelectedCreative();
    		
    		if (selCreative != null) {

	        	// Load image into view
    			final String appPackage = selAdItem.getApp().getPackageName();
	        	
    			ImageLoader loader = ImageLoader.getInstance();
        		loader.displayImage(selCreative, creative);

    			// Set click handler
	        	creative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
	        			// With an empty package the click only dismisses the banner. The referrer
	        			// is URL-encoded ("%3D" is "=", "%26" is "&").
	        			if (!appPackage.isEmpty()) {
	        				String utmgaurl = "referrer=utm_source%3Dcp_enter_ad%26utm_medium%3D" + getActivity().getPackageName() + "%26utm_content%3Dbanner";
	        				CrossPromoteHelper.market.open(getActivity(), appPackage, utmgaurl);
	        			}
	        			dismiss();
	        			if (analyticsHelper != null) {
	        				analyticsHelper.sendEvent("CP Enter Ad Banner", "Click", appPackage);
	        			}
                    }
                });
	        	
	        	// Track shown for analytics
	        	if (analyticsHelper != null) {
	        		// onCreateView runs again whenever the fragment is recreated, so "Show" can be
	        		// sent more than once per ad.
	        		analyticsHelper.sendEvent("CP Enter Ad Banner", "Show", appPackage);
	        	}
    		}
    	}

    	// Set the close button click task
	    closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dismiss();
            }
        });

		return view;
	}

	/**
	 * Static factory method to create new instance of the dialog.
	 * @return New banner ad unit
	 */
	public static EnterAdBanner newInstance(EnterAdData data) {
		EnterAdBanner frag = new EnterAdBanner();
		frag.setData(data);
		return frag;
	}
	
}
