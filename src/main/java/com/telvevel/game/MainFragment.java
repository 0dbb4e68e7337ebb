/*
 * Shows the main menu. Play buttons swap the root container to PlayFragment, and other buttons
 * open the settings, statistics, logout and earn-hints dialogs, a remove-ads purchase and the
 * cross-promotion apps dialog. A login area switches between a login button and the user's name
 * and picture. In onCreateView it registers with the activity's FbHelper for session changes and
 * with Game.user as an Observer, and onDestroyView undoes both along with the cross-promotion
 * ready callback. Session state is redrawn on each resume and whenever the user model notifies.
 */
package com.telvevel.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.lanrator.crosspromote.CrossPromoteHelper;

import com.telvevel.billing.BillingHelper;
import com.telvevel.billing.ProductDetails;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.FyberHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.PackTypesModel;
import com.telvevel.models.UserModel;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.Observable;
import java.util.Observer;

public class MainFragment extends Fragment implements FbHelper.FbSessionListener, Observer {
	public static final String TAG = "MainFragment";

	private ImageView logo;

	private ImageView icon;

	private TextView play_button;
	private TextView play_2_button;
	private TextView no_ads_button;
	private TextView settings_button;
	private TextView earn_hints_button;
	private TextView statistics_button;
	private TextView our_apps_button;
	private FbHelper fb_helper;
	private TextView login_button;
	private ImageView logout_button;
	private ImageView profile_picture;
	private TextView user_name;
	private View user_session_info;
	private View login_button_spacer;
	private View login_button_wrap;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.main_fragment, container, false);
		
		// Casting assumes the activity implements FbHelper.FbActivity, as MainActivity does; the
		// listener added here is removed in onDestroyView.
		fb_helper = ((FbHelper.FbActivity) getActivity()).getFbHelper();
		fb_helper.addSessionListener(this);

		logo = (ImageView) view.findViewById(R.id.app_name);
		icon = (ImageView) view.findViewById(R.id.app_icon);
		play_button = (TextView) view.findViewById(R.id.playbutton);
		play_2_button = (TextView) view.findViewById(R.id.play_2_button);
		
		no_ads_button = (TextView) view.findViewById(R.id.no_ads_button);
		settings_button = (TextView) view.findViewById(R.id.settings_button);
		statistics_button = (TextView) view.findViewById(R.id.stats_button);
		our_apps_button = (TextView) view.findViewById(R.id.our_games_button);
		earn_hints_button = (TextView) view.findViewById(R.id.btn_earn_hints);
		
		login_button_spacer = view.findViewById(R.id.btn_login_spacer);
		login_button_wrap = view.findViewById(R.id.btn_login_wrap);
		login_button = (TextView) view.findViewById(R.id.login);
		logout_button = (ImageView) view.findViewById(R.id.logoutbutton);

		user_session_info = view.findViewById(R.id.user_session_info);
		profile_picture = (ImageView) view.findViewById(R.id.user_profit_picture);
		user_name = (TextView) view.findViewById(R.id.user_name);
		
		// Layout type 4 reveals a second play button, labelled with the name of the secondary pack
		// type.
		if(Config.types_layout == 4) {
			
			view.findViewById(R.id.btn_play_2_spacer).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_play_2_wrap).setVisibility(View.VISIBLE);
			
			play_2_button.setText( PackTypesModel.getNameById(Config.secondary_type_tid) );
		}

		Game.user.addObserver(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(false).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).build();
		// These cached entries are removed and the options skip disk caching, so the logo and icon
		// are decoded from the drawables rather than read from older disk files, and they are kept
		// only in memory.
		DiskCacheUtils.removeFromCache("drawable://2130837826", ImageLoader.getInstance().getDiskCache());
		DiskCacheUtils.removeFromCache("drawable://2130837825", ImageLoader.getInstance().getDiskCache());

		ImageLoader.getInstance().displayImage("drawable://2130837826", logo, options);
		ImageLoader.getInstance().displayImage("drawable://2130837825", icon, options);

		final CrossPromoteHelper crossPromoteHelper = ((CrossPromoteHelper.CrossPromoteActivity) getActivity()).getCrossPromoteHelper();
		// When cross-promotion data becomes ready, the entry ad is launched and the apps button is
		// shown only if there are apps to promote. The callback is set to null in onDestroyView,
		// so the helper no longer refers to this fragment after its view is gone.
		crossPromoteHelper.setReadyCallback(new ca.lanrator.crosspromote.CrossPromoteHelper.ReadyCallback() {
			public void onReady() {
				crossPromoteHelper.launchEnterAd(getActivity());
				our_apps_button.setVisibility(crossPromoteHelper.hasOurApps() ? View.VISIBLE : View.GONE);
			}
		});

		play_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity.onBackPressed looks up the "PlayFragment" tag, and the back stack
				// entry lets back return to this menu. Layout type 4 opens the default pack type;
				// other layouts use the no-argument instance.
				getFragmentManager().beginTransaction()
						.replace(R.id.root, Config.types_layout == 4 ? PlayFragment.newInstance( Config.default_type_tid ) : PlayFragment.newInstance(), "PlayFragment").addToBackStack(null).commit();
				crossPromoteHelper.dismissEnterAd(getActivity());
			}
		});

		play_2_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
						.replace(R.id.root, PlayFragment.newInstance( Config.secondary_type_tid ), "PlayFragment").addToBackStack(null).commit();
				crossPromoteHelper.dismissEnterAd(getActivity());
			}
		});
		
		login_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((FbHelper.FbActivity) getActivity()).getFbHelper().login();
			}
		});

		logout_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Dialogs.logoutDialog(getFragmentManager(), new Dialogs.LogoutDialog.Listener() {
					public void onClickLogout() {
						fb_helper.logout();
					}
				});
			}
		});
		
		earn_hints_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialogs.earnHintsDialog(getFragmentManager());
				// Earn options are bound to the current activity right after the dialog is
				// requested.
				Game.earn_options.setFragmentActivity( getActivity() );
			}
		});
		

		settings_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Dialogs.settingsDialog(getFragmentManager());
			}
		});
		statistics_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialogs.statsDialog(getFragmentManager());
			}
		});

		// The button is visible only when remove-ads is not already owned, in-app purchases are
		// enabled and config asks for it on the main screen.
		no_ads_button.setVisibility(!Config.hasRemoveAds()
				&& Config.iap_enabled && Config.show_remove_ads_main ? View.VISIBLE : View.GONE);
		no_ads_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ProductDetails item = BillingHelper.getProduct("remove_ads");
				// A purchase starts only when product details for "remove_ads" are available.
				if (item != null) {
					((BillingHelper.BillingActivity) getActivity()).getBillingHelper().purchase(item);
				}
			}
		});
		
		// Visibility is set here and again from the ready callback, because the cross-promotion
		// data may arrive later.
		our_apps_button.setVisibility(crossPromoteHelper.hasOurApps() ? View.VISIBLE : View.GONE);
		our_apps_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The apps dialog opens only once the network requirement passes.
				Utils.requireNetwork(getFragmentManager(), getActivity(), new Utils.NetworkCallback() {
					public void call() {
						crossPromoteHelper.launchOurAppsDialog(getActivity());
					}
				});
			}
		});

		Game.earn_options.setFragmentActivity(getActivity());

		final FyberHelper.FyberActivity fyberActivity = (FyberHelper.FyberActivity) getActivity();
		FyberHelper fyber = fyberActivity.getFyberHelper();
		// Requests the user's Fyber points each time the view is created.
		fyber.getPoints();
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Session state is rechecked on every resume, because login may change while the fragment
		// is off screen.
		setSessionView(FbHelper.isLoggedIn());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fb_helper.removeSessionListener(this);
		Game.user.deleteObserver(this);
		((CrossPromoteHelper.CrossPromoteActivity) getActivity()).getCrossPromoteHelper().setReadyCallback(null);

		// Releases the drawables held by the inflated view tree.
		Utils.unbindDrawables(view);
	}

	/**
	 * Session callbacks can arrive when no view exists, and then nothing changes. Logged in hides
	 * the login area, shows the user info and moves the apps button from the centre to the right
	 * edge; addRule with 0 removes the opposite rule. Logged out reverses this and clears the name
	 * and picture.
	 */
	@Override
	public void setSessionView(boolean isLoggedIn) {
		if (getView() != null) {
			if (isLoggedIn) {

				login_button_spacer.setVisibility(View.GONE);
				login_button_wrap.setVisibility(View.GONE);
				user_session_info.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) our_apps_button
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				our_apps_button.setLayoutParams(lp);

				setSessionUserView();
			}
			else {
				login_button_spacer.setVisibility(View.VISIBLE);
				login_button_wrap.setVisibility(View.VISIBLE);
				user_session_info.setVisibility(View.GONE);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) our_apps_button
						.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				our_apps_button.setLayoutParams(lp);

				user_name.setText("");
				profile_picture.setVisibility(View.INVISIBLE);

			}
		}

	}

	/**
	 * The name is set only when non-null. The picture loads only for a uid above 1, so a uid of 0
	 * or 1 leaves the picture as it was.
	 */
	public void setSessionUserView() {
		if (Game.user.getName() != null) {
			user_name.setText(Game.user.getName());
		}

		long uid = Game.user.getUid();
		if (uid > 1) {
			profile_picture.setVisibility(View.VISIBLE);
			String picture_url = Utils.fbProfilePictureUrl(uid);
			ImageLoader.getInstance().displayImage(picture_url, profile_picture);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only notifications from a UserModel refresh the name and picture.
		if (observable instanceof UserModel) {
			setSessionUserView();
		}

	}

	/**
	 * Factory that MainActivity uses when it adds the menu.
	 */
	public static MainFragment newInstance() {
		return new MainFragment();
	}
}
