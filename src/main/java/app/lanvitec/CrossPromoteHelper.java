/*
 * Drives cross-promotion for one activity. init or load sets up the shared image loader and a
 * preferences file and records the first-run time, and configure builds CrossPromoteData from
 * remote config. The show methods then read that data to open the enter ad, exit dialog, our-apps
 * dialog or banner widget, and they log and skip when configure has not run. The enter ad opens
 * only after its image downloads, and dismissEnterAd sets a flag that stops later downloads from
 * opening it. The store checker is static, so the dialogs reach it without a helper reference.
 */
package app.lanvitec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.lanvitec.model.CrossPromoteData;
import app.lanvitec.model.EnterAd;
import app.lanvitec.model.EnterAdConfig;
import app.lanvitec.model.ExitDialogConfig;
import app.lanvitec.model.OurAppsConfig;
import app.utils.AppChecker;
import app.utils.AppStore;
import app.utils.RemoteConfig;
import app.utils.event.EventLogger;

import java.io.File;

/**
 * Class to handle Cross Promotion
 */
public class CrossPromoteHelper
{
    /**
     * Each constructor call replaces this shared checker, so the most recently created helper
     * decides the store that every dialog uses.
     */
    public static AppChecker store = AppStore.GOOGLE;

    protected CrossPromoteData config;
    protected FragmentActivity activity;
    protected SharedPreferences preferences;
    SimpleImageLoadingListener imageListener;
    private EventLogger tracker;
    private BaseEnterDialog.Callback ourAppsListener;
    /**
     * dismissEnterAd sets this flag and nothing in this class clears it, so after a dismiss,
     * pending and later enter ad downloads never open a dialog.
     */
    private boolean hidden;

    private DismissListener dismissListener;

    public CrossPromoteHelper(FragmentActivity activity, AppChecker appStore)
    {
        this.activity = activity;
        store = appStore;
        hidden = false;
    }

    private void initImageLoader()
    {
        // ImageLoader is a process-wide singleton, so only the first helper to initialize it
        // configures it.
        if (ImageLoader.getInstance().isInited())
        {
            return;
        }
        if (activity == null)
        {
            return;
        }

        Context context = activity.getApplicationContext();
        
        //initialize UIL
        File cacheDir = context.getCacheDir();
        
        // Images are cached on disk in the app cache directory but not in memory, and they are
        // downsampled by powers of two when decoded.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.resetViewBeforeLoading(true);

        DisplayImageOptions defaultOptions = builder.build();

        ImageLoaderConfiguration.Builder loaderBuilder = new ImageLoaderConfiguration.Builder(context);
        loaderBuilder.defaultDisplayImageOptions(defaultOptions);
        loaderBuilder.diskCache(new UnlimitedDiskCache(cacheDir, null));

        loaderBuilder.writeDebugLogs();

        ImageLoaderConfiguration config = loaderBuilder.build();

        ImageLoader.getInstance().init(config);

        imageListener = new SimpleImageLoadingListener();
    }

    public boolean isConfigured()
    {
        return config != null;
    }

    public void showEnterAd()
    {
        if (config == null)
        {
            logError("Cannot show Enter Ad: cross promote not yet configured!");
            return;
        }
        
        final EnterAdConfig enterConfig = config.getEnterAd();
        if (enterConfig == null)
        {
            logError("Cannot show Enter Ad: missing data!");
            return;
        }

        if (!enterConfig.isEnabled())
        {
            logInfo("Cannot show Enter Ad: ads disabled!");
            return;
        }

        if (!enterConfig.hasAds())
        {
            logInfo("Cannot show Enter Ad: no ads available!");
            return;
        }

        // Both the eligibility check and the choice of ad read the preferences that init set.
        if (!enterConfig.canShow(preferences))
        {
            logInfo("Cannot show Enter Ad: user does not meet the conditions!");
            return;
        }

        EnterAd ad = enterConfig.pickAd(preferences);
        if (ad == null)
        {
            logInfo("Cannot show Enter Ad: No ad found eligible for display!");
            return;
        }
        

        // loadImage does not attach the image to any view. The dialog is created only inside
        // onLoadingComplete, so a failed or empty download shows nothing.
        imageListener = new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                if (activity == null)
                {
                    return;
                }

                if ((loadedImage != null) && !hidden)
                {
                    try
                    {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                        // The factory picks the dialog class from the config's format. The tracker
                        // and callback must be set before show because they are not kept in the
                        // arguments.
                        BaseEnterDialog dialog = new DialogFactory().create(enterConfig);
                        dialog.setTracker(tracker);
                        dialog.setCallback(ourAppsListener);
                        
                        // show commits a transaction, which throws IllegalStateException after the
                        // activity has saved its state; in that case the ad is dropped and
                        // recordShow is not called.
                        dialog.show(ft, "enter_ad");

                        enterConfig.recordShow(preferences);
                    }
                    catch(IllegalStateException e)
                    {
                        
                    }
                }
            }
        };

        ImageLoader.getInstance().loadImage(ad.pickCreative(), imageListener);
    }

    public boolean showExitDialog()
    {
        if (config == null)
        {
            logError("Cannot show Exit Dialog: cross promote not yet configured!");
            return false;
        }
        
        final ExitDialogConfig exitConfig = config.getExitDialog();
        if (exitConfig == null)
        {
            logError("Cannot show Exit Dialog: missing data!");
            return false;
        }
        
        if (!exitConfig.isEnabled() || exitConfig.isEmpty())
        {
            logInfo("Cannot show Exit Dialog: it's disabled or no apps to display!");
            return false;
        }

        if (activity != null)
        {
            try
            {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                ExitDialog dialog = ExitDialog.newInstance(exitConfig);
                dialog.setTracker(tracker);
                
                // The exit dialog uses the same enter_ad tag, so dismissEnterAd's lookup by tag
                // can remove it as well.
                dialog.show(ft, "enter_ad");
            }
            catch (IllegalStateException e)
            {
                return false;
            }

            // Returns true only when show returned without an exception.
            return true;
        }

        return false;
    }

    public void showOurApps()
    {
        if (!hasOurApps()) return;

        if (activity != null)
        {
            try
            {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                OurAppsDialogFragment dialog = OurAppsDialogFragment.newInstance(getOurAppsData());
                dialog.setListener(tracker);

                dialog.show(ft, "our_apps");
            }
            catch(IllegalStateException e)
            {
                Log.e("IllegalStateException", "Exception", e);
            }
        }
    }

    public void load()
    {
        // Uses the default cross_promo preferences file.
        init(null);
    }

    public void clearImageListener()
    {
        imageListener = null;
    }

    public void refresh()
    {
        if ((config != null) && (config.getEnterAd() != null))
        {
            if (activity != null)
            {
                // Each enter ad app's installed state is refreshed before the listener receives
                // the enter ad config.
                for (EnterAd ad: config.getEnterAd().getAds())
                {
                    ad.getApp().checkInstalled(activity);
                }
                if (ourAppsListener != null && config.getEnterAd() != null) {
                    ourAppsListener.onAdSelected(config.getEnterAd());
                }
            }
        }
    }
    
    public boolean prepare()
    {
        // Requires configure to have run whenever a callback is set. It notifies the callback with
        // the enter ad config and then the dismiss listener.
        if (activity == null) return false;

        if (ourAppsListener != null && config.getEnterAd() != null)
        {
            ourAppsListener.onAdSelected(config.getEnterAd());
        }

        if (dismissListener != null)dismissListener.onDismiss();

        return true;
    }
    
    public void init(SharedPreferences preferences)
    {
        initImageLoader();

        if (activity != null)
        {
            if (preferences == null)
            {
                preferences = activity.getSharedPreferences("cross_promo", Activity.MODE_PRIVATE);
            }
            
            recordInstallTime(preferences);
        }
    }

    public void recordInstallTime(SharedPreferences preferences)
    {
        this.preferences = preferences;
        
        // The first-run time is written only once, as whole seconds since the epoch, with a
        // synchronous commit. Later calls only switch this helper to the given preferences.
        if (!preferences.contains("cp_install_time"))
        {
            int now = (int) (System.currentTimeMillis() / 1000);
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putInt("cp_install_time", now);
            editor.commit();
        }
    }

    public boolean hasOurApps()
    {
        return getOurAppsData() != null;
    }

    public void configure(RemoteConfig remoteConfig)
    {
        // Without an activity, the existing config is left unchanged.
        if (activity != null)
        {
            config = new CrossPromoteData(activity.getApplicationContext());
            config.load(remoteConfig);
        }
    }

    public void setDismissListener(DismissListener listener)
    {
        dismissListener = listener;
    }
    
    public OurAppsConfig getOurAppsData()
    {
        // Returns null, after logging, when the helper is unconfigured or the data is missing,
        // disabled or empty, so a non-null result is ready to display.
        if (config == null)
        {
            logError("Cross promote not yet configured!");
            return null;
        }

        OurAppsConfig ourAppsData = config.getOurApps();
        if (ourAppsData == null)
        {
            logError("Cannot show Our Apps Dialog due to missing data!");
            return null;
        }

        if (!ourAppsData.isEnabled() || ourAppsData.isEmpty())
        {
            logInfo("Our Apps is disabled, or no apps to display!");
            return null;
        }

        return ourAppsData;
    }

    public void setCallback(BaseEnterDialog.Callback callback)
    {
        this.ourAppsListener = callback;
    }

    public void setTracker(EventLogger tracker)
    {
        this.tracker = tracker;
    }

    public void showBanner(ViewGroup viewGroup)
    {
        if (hasOurApps())
        {
            // The widget is built only when our-apps data is available, and it receives this
            // helper.
            CrossPromoteWidget widget = new CrossPromoteWidget(activity, this);
            widget.setListener(tracker);
            widget.inflateInto(viewGroup);
        }
    }

    // Informational messages are not logged
    public static void logInfo(String message)
    {
    }
    
    public static void logError(String message)
    {
        Log.e("CrossPromoteHelper", message);
    }
    
    
    public void dismissEnterAd()
    {
        if (activity == null)
            return;
        
        // The flag is set before removal so that an image still downloading in showEnterAd cannot
        // open the ad afterwards.
        hidden = true;

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("enter_ad");


        if (prev != null)
        {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(prev);
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state.
            ft.commitAllowingStateLoss();
        }
    }

    public interface HelperHost
    {
        CrossPromoteHelper getHelper();
    }
    
    public interface DismissListener
    {
        void onDismiss();
    }
}
