package ca.lanrator.crosspromote;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import ca.lanrator.crosspromote.data.AdItem;
import ca.lanrator.crosspromote.data.EnterAdData;

import com.telvevel.utils.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EnterAdFull extends EnterAdUnit {

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
        	// Resize dialog as we don't know size of image until it's applied
        	dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        	// Dims the activity to 60% behind the ad.
        	lp.dimAmount = 0.6f;
        	lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        	dialog.getWindow().setAttributes(lp);
        	dialog.setCanceledOnTouchOutside(false);
        	setCancelable(false);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set layout and get image view
		View view = inflater.inflate(R.layout.enter_ad_full_fragment, container, false);
		final ImageView creative = (ImageView)view.findViewById(R.id.creative);
		Button closeBtn = (Button)view.findViewById(R.id.close_btn);

		// Calculate size to use based on display and image ratios
		
        Resources r = getResources();
        DisplayMetrics mt = r.getDisplayMetrics();
        Point screenSize = new Point(mt.widthPixels, mt.heightPixels);

        float screenXYRatio = (float)screenSize.x / (float)screenSize.y;

        double fillPercent = enterAdData.getFullAdScreenFill();
        // full ad has a 2:3 (width:height) aspect ratio
		float adXYRatio = 0.6666667f;

		ViewGroup.LayoutParams lparams = creative.getLayoutParams();
		// Screens narrower than 2:3 are limited by width. For 1080x1920 with fill 0.8: width 864,
		// height 1296. Wider screens are limited by height: 1920x1080 gives height 864, width 576.
		if (screenXYRatio <= adXYRatio) {
			lparams.width = (int)((double)screenSize.x * fillPercent);
			lparams.height = (int)(lparams.width * 1.5);
		}
		else {
			lparams.height = (int)((double)screenSize.y * fillPercent);
			lparams.width = (int)(lparams.height * (2.0 / 3.0));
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
	        			// Same rules as the banner: an empty package only dismisses. The
	        			// referrer's utm_content marks the click as "full".
	        			if (!appPackage.isEmpty()) {
		        			String utmgaurl = "referrer=utm_source%3Dcp_enter_ad%26utm_medium%3D" + getActivity().getPackageName() + "%26utm_content%3Dfull";
	        				CrossPromoteHelper.market.open(getActivity(), appPackage, utmgaurl);
	        			}
	        			dismiss();
	        			if (analyticsHelper != null) {
		        			analyticsHelper.sendEvent("CP Enter Ad Full", "Click", appPackage);
	        			}
                    }
                });

	        	// Track shown for analytics
	        	if (analyticsHelper != null) {
		        	analyticsHelper.sendEvent("CP Enter Ad Full", "Show", appPackage);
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
	 * @return New full-screen ad unit
	 */
	public static EnterAdFull newInstance(EnterAdData data) {
		EnterAdFull frag = new EnterAdFull();
		frag.setData(data);
		return frag;
	}
	
}
