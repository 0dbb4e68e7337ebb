package ca.lanrator.crosspromote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import ca.lanrator.crosspromote.data.AdItem;
import ca.lanrator.crosspromote.data.CrossPromoteData;
import ca.lanrator.crosspromote.data.EnterAdData;
import ca.lanrator.crosspromote.data.ExitDialogData;
import ca.lanrator.crosspromote.data.OurAppsData;
import ca.lanrator.utils.IAnalyticsHelper;
import ca.lanrator.utils.IMarket;
import ca.lanrator.utils.Market;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseConfig;

import java.io.File;

/**
 * Shows the cross-promotion dialogs from data loaded from Parse. Call onCreate before any launch
 * method, because setPreferences reads pref and the enter ad passes pref on. Call configure before
 * launching too. Until then every launch method only logs and shows nothing.
 */
public class CrossPromoteHelper {

	public static final String TAG = "CrossPromoteHelper";
	public static final boolean LOGGING_ENABLED = true;
	public static final String PREF_FILE = "cross_promo";
	
	// Market used to open app pages
	protected static IMarket market = Market.GOOGLE;

	// Data used by the cross promotion helper, which is loaded from Parse
	protected CrossPromoteData data;

	// User preferences used by the cross promotion helper
	protected SharedPreferences pref;
	
	// Used to track user actions
	private IAnalyticsHelper analyticsHelper;
	
	// Context passed in by the caller
	protected Context context;
	
	// Callback to execute when Parse data has been loaded and ready to use
	private ReadyCallback readyCallback;

	// Whether enter ad has been dismissed already (to prevent showing it in next activity before it was dismissed along with the prev activity)
	private boolean isEnterAdDismissed;

	/**
	 * Constructor
	 * @param _context Context of the main activity
	 */
	public CrossPromoteHelper(Context _context) {
		context = _context;
		isEnterAdDismissed = false;
	}
	
	/**
	 * Constructor
	 * @param _context Context of the main activity
	 * @param m Market 
	 */
	public CrossPromoteHelper(Context _context, IMarket m) {
		this(_context);
		market = m;
	}

	public void initImageLoader() {

		Context appContext = context.getApplicationContext();
		File cacheDir = appContext.getCacheDir();
	
		// ImageLoader is a process-wide singleton, so only the first helper's configuration is
		// applied and later calls keep it.
		if (!ImageLoader.getInstance().isInited()) {
	
		    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		    	.cacheOnDisk(true).cacheInMemory(true)
		        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		        .resetViewBeforeLoading(true)
		        .build();
	
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
		        .defaultDisplayImageOptions(defaultOptions)
		        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		        .diskCache(new UnlimitedDiskCache(cacheDir, null))
		        .writeDebugLogs()
		        .build();
	
		    ImageLoader.getInstance().init(config);
	
		}
	}

	/**
	 * Initialize the cross promote helper on application start.
	 */
	public void onCreate() {
		this.onCreate(null);
	}

	/**
	 * Initialize the cross promote helper on application start.
	 * @param _pref User preferences
	 */
	public void onCreate(SharedPreferences _pref) {
		
		// Initialize ImageLoader for later use to retrieve ad creatives
		initImageLoader();
		
		// Set user preferences
		setPreferences(_pref == null ? context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE) : _pref);
	}
	
	/**
	 * Configure CrossPromoteHelper with data from parse.com
	 * @param config Cross promote configuration data loaded from Parse
	 */
	public void configure(ParseConfig config) {

		// Every call replaces the previous data. The ready callback runs synchronously on the
		// calling thread, and only if it was set before this call.
		data = new CrossPromoteData(context.getApplicationContext());
		data.loadFromParse(config);

		// Call the Ready callback
		if (readyCallback != null) {
			readyCallback.onReady();
		}
	}
	
	/**
	 * Set user preferences instance (stores data related to user behaviour)
	 * @param _pref the preferences to set
	 */
	public void setPreferences(SharedPreferences _pref) {
		
		pref = _pref;
		
		// Set the install time, if not previously saved
		if (!pref.contains("cp_install_time")) {
			// Stored in seconds, not milliseconds, as an int. It is written only when the key is
			// absent, so repeated calls keep the first value. commit writes synchronously.
			int installTime = (int)(System.currentTimeMillis() / 1000L);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("cp_install_time", installTime);
			editor.commit();
		}
	}

	public void setReadyCallback(ReadyCallback _callback) {
		readyCallback = _callback;
	}
	
	/**
	 * Set the market to be used for all calls.
	 * @param mkt New market to set
	 */
	public void setMarket(IMarket mkt) {
		market = mkt;
	}
	
	/* Getters/setters ********************************************************************************/

	public IMarket getMarket() {
		return market;
	}
	
	/**
	 * Setter for analytics helper
	 * @param analyticsHelper Analytic helper to use
	 */
	public void setAnalyticsHelper(IAnalyticsHelper analyticsHelper) {
		this.analyticsHelper = analyticsHelper;
	}

	/**
	 * Getter for analytics helper
	 * @return analyticsHelper Current analytics helper
	 */
	public IAnalyticsHelper getAnalyticsHelper() {
		return analyticsHelper;
	}
	
	/**
	 * Determines whether there is something in OurApps dialog (only checks whether the entry exists, is enabled
	 * and is not empty in data).
	 * @return true if there are apps to display in OurApps dialog; false otherwise
	 */
	public boolean hasOurApps() {
		
		// Assume there are no apps by default
		boolean haveApps = false;
		
		if (data != null) {
			OurAppsData adata = data.getOurAppsData();
			if (adata != null && adata.isEnabled() && !adata.isEmpty()) {
				haveApps = true;
			}
		}
		
		return haveApps;
	}
	
	/**
	 * Launches our apps dialog.
	 * @param activity The Activity from which to launch
	 */
	public void launchOurAppsDialog(FragmentActivity activity) {
		
		if (data == null) {
			logE("Cross promote not yet configured!");
		}
		else {
			OurAppsData adata = data.getOurAppsData();
			if (adata == null) {
				logE("Cannot show Our Apps Dialog due to missing data!");
			}
			else if (!adata.isEnabled() || adata.isEmpty()) {
				logD("Our Apps is disabled, or no apps to display!");
			}
			else {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				// Passes the same OurAppsData that was just checked for enabled and non-empty.
				OurAppsDialog dialog = OurAppsDialog.newInstance(data.getOurAppsData());
				dialog.setAnalyticsHelper(analyticsHelper);
				dialog.show(ft, "our_apps");
			}
		}
	}
	
	/**
	 * Launches our enter ad dialog.
	 * @param act The Activity from which to launch the dialog
	 */
	public void launchEnterAd(final FragmentActivity act) {

		// Create final variables that can be used in an anonymous class later
		final FragmentActivity activity = act;
		
		if (data == null) {
			logE("Cannot show Enter Ad: cross promote not yet configured!");
		}
		else {

			// Load enter ad data
			final EnterAdData adData = data.getEnterAdData();
			
			// If data is not available
			if (adData == null) {
				logE("Cannot show Enter Ad: missing data!");
			}
			// If the ad is disabled
			else if (!adData.isEnabled()) {
				logD("Cannot show Enter Ad: ads disabled!");
			}
			// If ad list is empty
			else if (!adData.hasAds()) {
				logD("Cannot show Enter Ad: no ads available!");
			}
			// If user conditions are not met
			else if (!adData.checkUserConditions(pref)) {
				logD("Cannot show Enter Ad: user does not meet the conditions!");
			}
			// Else show the ad
			else {
				
				// Select the ad to show
				final AdItem ad = adData.selectAd(pref);

				// If there is no ad to show
				if (ad == null) {
					logD("Cannot show Enter Ad: No ad found eligible for display!");
				}
				else {
					// Now load the creative
					ImageLoader loader = ImageLoader.getInstance();
					// The creative loads asynchronously, so the checks below run later, when
					// loading completes. By then the ad may have been dismissed or the activity
					// state saved. Nothing is shown if the bitmap failed to load.
					loader.loadImage(ad.selectCreative(), new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Show the ad once the image has been loaded
							if (loadedImage != null && !isEnterAdDismissed && activity != null) {
								// show throws IllegalStateException once the activity has saved
								// its state. The ad is then silently skipped, and since
								// trackAdShown comes after show, it is not counted as shown.
								try {
									FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
									
									// Generate a view for this ad based on its type
									EnterAdFactory adFactory = new EnterAdFactory();
									EnterAdUnit enterAd = adFactory.getEnterAd(adData);
									enterAd.setAnalyticsHelper(analyticsHelper);
									
									// Show the ad
									enterAd.show(ft, "enter_ad");
									
									// Update shown count and related data, and save to prefs
									adData.trackAdShown(pref);
								}
								catch (IllegalStateException e) {
									// Special case when trying to commit to invalid activity state
								}
							}
						}
					});
				}
	
				
			}
		}
	}
	
	/**
	 * Launches the Exit Dialog.
	 * @param act The Activity that launches the dialog
	 */
	public void launchExitDialog(final FragmentActivity act) {

		// Create final variables that can be used in an anonymous class later
		final FragmentActivity activity = act;

		// Check if we have data to display
		if (data == null) {
			logE("Cannot show Exit Dialog: cross promote not yet configured!");
		}
		else {
			ExitDialogData exitData = data.getExitDialogData();
			if (exitData == null) {
				logE("Cannot show Exit Dialog: missing data!");
			}
			else if (!exitData.isEnabled() || exitData.isEmpty()) {
				logD("Cannot show Exit Dialog: it's disabled or no apps to display!");
			}
			else {
				try {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ExitDialog dialog = ExitDialog.newInstance(act, exitData);
					dialog.setAnalyticsHelper(analyticsHelper);
					dialog.show(ft, "enter_ad");
				}
				catch (IllegalStateException e) {
					// Special case when trying to commit to invalid activity state
				}
			}
		}
	}
	
	/**
	 * Dismisses enter ad page
	 */
	public void dismissEnterAd(FragmentActivity activity) {
		// The flag is set before removal so that a creative still loading will not show the ad
		// afterwards. It is never reset, so this helper shows no more enter ads.
		// commitAllowingStateLoss lets removal work even after the state is saved.
		isEnterAdDismissed = true;
		Fragment enterAdDialog = activity.getSupportFragmentManager().findFragmentByTag("enter_ad");
		if (enterAdDialog != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(enterAdDialog).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Log debug statement (only does something when LOGGING_ENABLED is set to true). 
	 * @param message Message to be logged
	 */
	public static void logD(String message) {
		// LOGGING_ENABLED is a compile-time constant, so with false these calls do nothing.
		if (LOGGING_ENABLED) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Log error statement (only does something when LOGGING_ENABLED is set to true). 
	 * @param message Message to be logged
	 */
	public static void logE(String message) {
		if (LOGGING_ENABLED) {
			Log.e(TAG, message);
		}
	}
	
	/* Interfaces *************************************************************************************/

	/**
	 * Interface to be implemented in activities referencing CrossPromoteHelper.
	 */
	public static interface CrossPromoteActivity {
		
		/**
		 * Getter to retrieve the CrossPromoteHelper instance from an activity.
		 * @return CrossPromoteHelper instance associated with the activity.
		 */
		public CrossPromoteHelper getCrossPromoteHelper();
	}
	
	/**
	 * Interface to be implemented to call back on loading completion.
	 */
	public static interface ReadyCallback {
		public void onReady();
	}

}
