/*
 * Shows an enter ad as a banner at the bottom of the screen, with its image sized to the config's
 * aspect ratio and capped to a share of the display height. The base class's onCreate restores the
 * config from the fragment arguments before onCreateView reads it. Tapping the image reports a
 * rewarded ad through the callback, hands the package and a referrer to the static store checker,
 * dismisses the dialog and logs the click; the close button only dismisses. onStart turns the
 * window into a non-modal strip, so touches outside it reach the screen behind.
 */
package app.lanvitec;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.lanvitec.model.EnterAd;
import app.lanvitec.model.EnterAdConfig;
import app.utils.AppUtils;
import com.telvevel.logocore.R;

public class BannerDialog extends BaseEnterDialog
{
    public static BannerDialog newInstance(EnterAdConfig config)
    {
        BannerDialog dialog = new BannerDialog();
        dialog.setData(config);

        return dialog;
    }
    
    /**
     * The suppression covers View.setBackground, which the SDK check below calls only from Jelly
     * Bean on.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        View view = inflater.inflate(R.layout.banner_dialog, container, false);

        ImageView content = (ImageView) view.findViewById(R.id.content);
        Button close = (Button) view.findViewById(R.id.close);

        // This local screenSize holds the display size and shadows the field; this.screenSize, the
        // size from the config, supplies only the aspect ratio below.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Point screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // The width fills the display minus 12 dp on each side, and the height follows the
        // config's height-to-width ratio: on a 1080 px display where 12 dp is 36 px the width is
        // 1008, and a 600 by 300 config size gives a height of 504.
        params.width = screenSize.x - AppUtils.dpToPx(getActivity(), 12) * 2;
        params.height = (int)(params.width * ((float)this.screenSize.y / (float)this.screenSize.x));
        
        // getBannerMaxFill is a fraction of the display height; 0.2 on a 1920 px display gives a
        // cap of 384.
        int maxHeight = (int) (config.getBannerMaxFill() * screenSize.y);

        // When the cap applies, the width is recomputed from the capped height to keep the ratio,
        // so 504 becomes 384 high and 768 wide, and the root view's background is cleared.
        if (params.height > maxHeight)
        {
            params.height = maxHeight;
            params.width = (int) (params.height * ((float)this.screenSize.x / (float)this.screenSize.y));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                view.setBackgroundDrawable(null);
            else
                view.setBackground(null);
        }
        
        content.setLayoutParams(params);

        // Without a current ad or creative, the image stays empty, with no click handler and no
        // open event, but the close button still works.
        EnterAd ad = config.getCurrent();
        if (ad != null)
        {
            String creative = ad.getCreative();
            if (creative != null)
            {
                // The package name is captured once here, but the click handler reads
                // config.getCurrent() again at tap time for the reward check.
                final String packageName = ad.getApp().getPackageName();
                ImageLoader.getInstance().displayImage(creative, content);

                content.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String utm = "banner";
                        if (callback != null && config != null &&
                                config.getCurrent().isReward())
                        {
                            callback.onError(config.getCurrent().getApp().getPackageName());
                            utm = "banner_rewarded";
                        }
                        if (!packageName.isEmpty() && getActivity() != null) {
                            // This percent-encoded referrer decodes to
                            // utm_source=cp_enter_ad&utm_medium=<host package>&utm_content=<utm>.
                            // It is skipped for an empty package or a detached fragment.
                            String referrer = "referrer=utm_source%3Dcp_enter_ad%26utm_medium%3D" + getActivity().getPackageName()
                                    + "%26utm_content%3D" + utm;
                            CrossPromoteHelper.store.matches(getActivity(), packageName, referrer);
                        }

                        dismissAllowingStateLoss();
                        if (tracker != null)
                        {
                            tracker.logEvent("cp_enter_ad_banner_click",
                                    "app", packageName);
                        }
                    }
                });

                if (tracker != null)
                {
                    tracker.logEvent("cp_enter_ad_banner_open", "app", packageName);
                }
            }
        }
        
        
        ImageView adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        if (adIcon != null)
        {
            adIcon.setVisibility(config.isShowAdIcon() ? View.VISIBLE : View.GONE);
        }

        TextView adLabel = (TextView) view.findViewById(R.id.ad_label);
        if (adLabel != null)
        {
            String text = config.getAdLabelText();
            
            if (config.isShowAdLabel() && !TextUtils.isEmpty(text))
            {
                adLabel.setText(text);
                adLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                adLabel.setVisibility(View.GONE);
            }
        }
        
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        Dialog dialog = getDialog();
        // safety check
        if (dialog != null)
        {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(R.style.banner_animation);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Taps outside the banner pass to the windows behind it. With cancel-on-outside and
            // cancelable both off, neither those taps nor the back key dismiss the banner.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
    }
}
