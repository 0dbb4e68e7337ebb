/*
 * Hosts the whole game screen. One instance of each service helper is built at construction, every
 * activity lifecycle callback and activity result is forwarded to the helpers that need it, and
 * getters hand the helpers out so fragments can reach them by casting the activity to the matching
 * helper interface. On creation it starts crash reporting, the game model and the shared image
 * loader. It then begins an asynchronous remote config fetch, whose result later reconfigures the
 * cross-promotion and rate-us helpers, and places MainFragment in the root container. Back presses
 * walk nested fragment back stacks before falling back to an exit dialog.
 */
package com.telvevel.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import ca.lanrator.crosspromote.CrossPromoteHelper;
import ca.lanrator.utils.RateUsHelper;

import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.Crashlytics;
import com.telvevel.billing.BillingHelper;
import com.telvevel.helpers.AnalyticsHelper;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.FyberHelper;
import com.telvevel.helpers.MopubHelper;
import com.telvevel.helpers.NotificationsHelper;
import com.telvevel.helpers.PackDownloadHelper;
import com.telvevel.helpers.TapjoyHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.Locale;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.LogoImageFileNameGenerator;
import com.telvevel.utils.SynchronizerUsers;
import com.telvevel.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.List;

public class MainActivity extends FragmentActivity implements FbHelper.FbActivity, SharedPreferences.OnSharedPreferenceChangeListener, FyberHelper.FyberActivity, TapjoyHelper.TapjoyActivity, BillingHelper.BillingActivity, MopubHelper.MopubActivity, AnalyticsHelper.AnalyticsActivity, RateUsHelper.RateUsActivity, CrossPromoteHelper.CrossPromoteActivity {
	public static final String TAG = "MainActivity";
	

	/**
	 * Helpers are built during field initialisation, before onCreate runs, so their constructors
	 * only receive the activity; their real setup happens in the lifecycle calls below.
	 */
	protected FbHelper fbHelper = new FbHelper(this);
	protected BillingHelper billingHelper = new BillingHelper(this);
	protected NotificationsHelper notificationsHelper = new NotificationsHelper(this);
	protected PackDownloadHelper packDownloadHelper = new PackDownloadHelper(this);
	protected CrossPromoteHelper crossPromoteHelper = new CrossPromoteHelper(this, Config.app_market);
	protected RateUsHelper rateUsHelper = new RateUsHelper(this);
	protected AnalyticsHelper analyticsHelper = new AnalyticsHelper(this);
	protected MopubHelper mopubHelper = new MopubHelper(this);
	protected FyberHelper fyberHelper = new FyberHelper(this);
	protected TapjoyHelper tapjoyHelper = new TapjoyHelper(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fabric is started first so crash reporting covers everything that follows in onCreate.
		TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		Fabric.with(this, new Crashlytics(), new TweetComposer(), new Twitter(authConfig));
		
		// Game is initialised before the helpers and the fragment, which read Game.user and
		// Game.pref.
		Game.init(this.getApplicationContext());

		// setup images loader
		initImageLoader();

		// The fetch is asynchronous; until it succeeds, rate-us runs on whatever
		// ParseConfig.getCurrentConfig() already holds.
		fetchParseConfigs();

		
		analyticsHelper.onCreate();
		
		fbHelper.onCreate(savedInstanceState);
		
		billingHelper.onCreate();
		
		notificationsHelper.onCreate(getIntent());
		
		crossPromoteHelper.onCreate();
		
		rateUsHelper.onCreate(ParseConfig.getCurrentConfig());
		
		mopubHelper.onCreate();
		
		tapjoyHelper.onCreate();
		
		
		AppLovinSdk.initializeSdk(this);
		
		setContentView(R.layout.main_activity);

		// After a configuration change the fragment manager restores MainFragment itself, so a new
		// one is added only when no fragment with its tag exists, which keeps duplicates from
		// stacking up.
		if (getSupportFragmentManager().findFragmentByTag(MainFragment.TAG ) == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.root, MainFragment.newInstance(), MainFragment.TAG).commit();
		}
		
		
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Returning null below API 11 makes the layout inflater create the view itself instead of
		// going through the activity's factory.
		if(Build.VERSION.SDK_INT >= 11)
			return super.onCreateView(parent, name, context, attrs);
		else return null;
	}

	
	/**
	 * Must run before any fragment calls ImageLoader.getInstance(), which is why onCreate calls it
	 * before adding MainFragment. The disk cache is unbounded, sits in the app cache directory and
	 * names its files with LogoImageFileNameGenerator.
	 */
	public void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).build();

		// The memory cache limit is 30 percent of the maximum heap in bytes; for example, a 256 MB
		// heap gives about 76.8 MB.
		int memClass = (int) (Runtime.getRuntime().maxMemory() * 0.3);

		File cacheDir = App.getAppContext().getCacheDir();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(memClass)).diskCache(new UnlimitedDiskCache(cacheDir, null, new LogoImageFileNameGenerator())).build();
		ImageLoader.getInstance().init(config);
	}
	


	
	private void fetchParseConfigs() {
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(ParseConfig config, ParseException e) {
				// A failed fetch is ignored, leaving the helpers on their earlier configuration.
				if (e == null)
					onParseConfigLoad(config);
			}
		});
	}

	/**
	 * Config.loadParseConfigs runs first so the global Config values are updated before the
	 * helpers are configured, and the rate-us handlers are attached only after configure.
	 */
	public void onParseConfigLoad(ParseConfig config) {
		Config.loadParseConfigs(config);
		crossPromoteHelper.configure(ParseConfig.getCurrentConfig());
		crossPromoteHelper.setAnalyticsHelper(analyticsHelper);
		rateUsHelper.configure(config);
		setupRateUsHelper();
	}


	private void setupRateUsHelper() {
		rateUsHelper.setFeedbackHandler(new RateUsHelper.FeedbackHandler() {
			public void perform() {
				Utils.contactSupport(MainActivity.this, getString(R.string.feedback_email_subject));
			}
		});

		rateUsHelper.setIncentiveHandler(new RateUsHelper.IncentiveHandler() {
			public void perform(int points) {
				// Points granted by a rating incentive become hints on the current user.
				Game.user.awardHints(points);
			}
		});

		rateUsHelper.setAnalyticsHelper(analyticsHelper);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fbHelper.onDestroy();
		
		billingHelper.onDestroy();
		
		mopubHelper.onDestroy();
	}
	

	@Override
	public void onStart() {
		super.onStart();

		rateUsHelper.onStart();
		
		analyticsHelper.onStart();
		
		mopubHelper.onStart();
		
		tapjoyHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		rateUsHelper.onStop();
		
		mopubHelper.onStop();
		
		analyticsHelper.onStop();
		
		tapjoyHelper.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fbHelper.onPause();
		
		packDownloadHelper.onPause();
		
		// User data is synchronised on every pause, with a new SynchronizerUsers each time.
		SynchronizerUsers syncUsers = new SynchronizerUsers();
		syncUsers.doSync(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The locale stored in Game.pref is reapplied every time the activity returns to the
		// foreground.
		Locale.loadLocale(this, Game.pref);
		

		fbHelper.onResume();
		
		packDownloadHelper.onResume();
		
		fyberHelper.onResume();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbHelper.onActivityResult(requestCode, resultCode, data);
		
		notificationsHelper.onActivityResult(requestCode, resultCode, data);
		
		billingHelper.onActivityResult(requestCode, resultCode, data);
		
		fyberHelper.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only a change to the language key restarts the activity; other preference keys are
		// ignored.
		if (key.equals("pref_language")) {
			restartActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbHelper.onSaveInstanceState(outState);
	}

	/**
	 * Order matters. If banner ads are enabled, PlayFragment's banner is shown first. An open
	 * scoreboard drawer, then the packs drawer in layout type 2, consumes the press. Only
	 * otherwise is the deepest back stack popped, and with nothing to pop the exit dialog is
	 * shown.
	 */
	@Override
	public void onBackPressed() {
		if(Config.banner_ad_enabled) {
			PlayFragment pfr = (PlayFragment) getSupportFragmentManager().findFragmentByTag("PlayFragment");
			if(pfr != null) pfr.showBannerAd();
		}
		

		Fragment playfr = getSupportFragmentManager().findFragmentByTag("PlayFragment");
		if (playfr != null) {
			if (((PlayFragment) playfr).getScoreboardHelper().closeDrawer()) {
				return;
			}
			Fragment packsfr = playfr.getChildFragmentManager().findFragmentByTag("PacksFragment");
			if(packsfr != null && Config.types_layout == 2) {
				if(((PacksFragment) packsfr).closeDrawer()) return;
			}
			
		}

		// check back stack
		FragmentManager innermost = getInnermostFragManagerBS(getSupportFragmentManager());
		
		if (innermost.getBackStackEntryCount() > 0) {

			innermost.popBackStack();
		}
		else {
			crossPromoteHelper.launchExitDialog(this);
		}

	}


	/**
	 * Recursively searches the child managers of visible fragments and returns the one with the
	 * most back stack entries, or fm itself when none has entries. For example, two visible
	 * children whose deepest stacks hold 1 and 3 entries yield the manager holding 3. On a tie the
	 * first one found is kept. Invisible and null fragments are skipped.
	 */
	protected FragmentManager getInnermostFragManagerBS(FragmentManager fm) {
		FragmentManager frInnermost = null;
		
		List<Fragment> flist = fm.getFragments(); 
		if(flist != null && flist.size() > 0) {
			for(Fragment f: flist) {
				if(f != null && f.isVisible()) {
					FragmentManager temp = getInnermostFragManagerBS(f.getChildFragmentManager());
					// temp may be the child manager itself when nothing deeper has entries, so
					// this one count check covers both cases.
					if(temp.getBackStackEntryCount() > 0) {
						if(frInnermost == null) frInnermost = temp;
						if(temp.getBackStackEntryCount() > frInnermost.getBackStackEntryCount()) frInnermost = temp;
					}
				}
			}
		}
		
		if(frInnermost == null) frInnermost = fm;

		return frInnermost;
	}

	
	/**
	 * The same intent is reused so the restarted activity gets the original extras; the old
	 * instance is finished before the new one starts.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}


	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean tmp;
		switch (keyCode) {
		// The hardware menu key opens settings and consumes the event; other keys get the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			Dialogs.settingsDialog(getSupportFragmentManager());
			tmp = true;
			break;
			
		default:
			tmp = super.onKeyUp(keyCode, event);
			break;
		}
		return tmp;
	}

	
	/**
	 * These getters let fragments reach the shared helpers through the activity.
	 */
	public PackDownloadHelper getPackDownloadHelper() {
		return packDownloadHelper;
	}

	@Override
	public AnalyticsHelper getAnalyticsHelper() {
		return analyticsHelper;
	}

	@Override
	public FyberHelper getFyberHelper() {
		return fyberHelper;
	}
	
	@Override
	public TapjoyHelper getTapjoyHelper() {
		return tapjoyHelper;
	}
	
	@Override
	public BillingHelper getBillingHelper() {
		return billingHelper;
	}

	@Override
	public RateUsHelper getRateUsHelper() {
		return rateUsHelper;
	}

	@Override
	public CrossPromoteHelper getCrossPromoteHelper() {
		return crossPromoteHelper;
	}

	@Override
	public MopubHelper getMopubHelper() {
		return mopubHelper;
	}

	@Override
	public FbHelper getFbHelper() {
		return fbHelper;
	}


	
}
