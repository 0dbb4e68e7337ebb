/*
 * Shows an enter ad as a poster with a 2:3 width-to-height ratio, sized to a configured fraction
 * of whichever screen side limits it. Like the banner, it restores its config through the base
 * class and loads the current ad's creative into the image. A tap reports a rewarded ad through
 * the callback, hands the package and referrer to the store checker, dismisses the dialog and logs
 * the click; the close button only dismisses. onStart wraps the window around the poster over a
 * dimmed, non-cancelable backdrop.
 */
package app.lanvitec;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.telvevel.logocore.R;

public class FullScreenDialog extends BaseEnterDialog
{
    public static FullScreenDialog newInstance(EnterAdConfig config)
    {
        FullScreenDialog dialog = new FullScreenDialog();
        dialog.setData(config);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.full_dialog, container, false);

        ImageView content = (ImageView) view.findViewById(R.id.content);
        Button close = (Button) view.findViewById(R.id.close);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Point screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        
        // This local screenSize is the display size; unlike in the banner, the config's size plays
        // no part in the layout.
        float ratio = (float)screenSize.x / (float)screenSize.y;
        
        double fill = config.getFullFill();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        
        // Screens no wider than 2:3 are limited by width: 1080 by 1920 with a fill of 0.9 gives
        // 972 wide and 1458 high.
        if (ratio <= 2f / 3f)   // width / height
        {
            params.width = (int) (screenSize.x * fill);
            params.height = (int) (params.width * 1.5);
        }
        else
        {
            // Wider screens are limited by height: 1920 by 1080 with a fill of 0.9 gives 972 high
            // and 648 wide.
            params.height = (int) (screenSize.y * fill);
            params.width = (int) (params.height * (2.0 / 3.0));
        }
        
        content.setLayoutParams(params);

        // Without a current ad or creative, the image stays empty, with no click handler and no
        // open event.
        EnterAd ad = config.getCurrent();
        if (ad != null)
        {
            String creative = ad.getCreative();
            if (creative != null)
            {
                final String packageName = ad.getApp().getPackageName();
                ImageLoader.getInstance().displayImage(creative, content);

                content.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The referrer tags a full-screen tap as banner, or banner_rewarded for a
                        // rewarded ad, the same values the banner dialog uses.
                        String utm = "banner";
                        if (callback != null && config.getCurrent().isReward())
                        {
                            callback.onError(config.getCurrent().getApp().getPackageName());
                            utm = "banner_rewarded";
                        }
                        if (!packageName.isEmpty()) {
                            // This decodes to utm_source=cp_enter_ad&utm_medium=<host
                            // package>&utm_content=<utm>.
                            String referrer = "referrer=utm_source%3Dcp_enter_ad%26utm_medium%3D" + getActivity().getPackageName()
                                    + "%26utm_content%3D" + utm;
                            CrossPromoteHelper.store.matches(getActivity(), packageName, referrer);
                        }

                        dismissAllowingStateLoss();
                        if (tracker != null)
                        {
                            tracker.logEvent("cp_enter_ad_full_click",
                                    "app", packageName);
                        }
                    }
                });

                if (tracker != null)
                {
                    // The open event is logged when the view is built, not when the image finishes
                    // loading.
                    tracker.logEvent("cp_enter_ad_full_open", "app", packageName);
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
            // The window wraps the poster, whose size was fixed in onCreateView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.full_animation);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The area behind the ad is dimmed to 60 percent. With cancelable and
            // cancel-on-outside off, neither taps outside nor the back key close the ad.
            params.dimAmount = .6f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(params);
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
    }
}
