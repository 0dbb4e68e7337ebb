/*
 * Always-listed hint for watching a rewarded video. It reports itself completed and never claimed,
 * so it stays visible and counts in the ready total with the configured hints per video. Claiming
 * asks the activity's ad manager to show a rewarded video with that amount. onRewardedUnavailable
 * shows a prompt dialog instead. Readiness mirrors the ad manager's rewarded state.
 */
package com.telvevel.logocore.helpers.hints;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.engagement.ads.AdManager.AdManagerProvider;
import com.telvevel.logocore.helpers.engagement.ads.AdManager.RewardedListener;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

public class RewardedVideoHint extends Hint2 implements HintOffer, RewardedListener {

	public static final String TAG = "c0";

	public RewardedVideoHint(HintManager host) {
		super(host, 20, 1, R.drawable.hintRewardedVideo,
				ResourcesHelper.getString(R.string.rewardedVideoLabel),
				ConfigManager.getInstance().getHintsPerVideo(),
				ResourcesHelper.getString(R.string.rewardedVideoTitleTemplate));
	}

	@Override
	public void onAction() {
	}

	@Override
	public boolean isCompleted() {
		return true;
	}

	@Override
	public void complete() { }

	@Override
	public boolean isClaimed() {
		return false;
	}

	@Override
	public void onRewardedUnavailable() {
		if(host != null && host.getActivity() != null) {
			// The dialog needs an activity, so it is skipped when the host or its activity is
			// missing.
			AdManager.showPromptDialog(host.getActivity());
		}
	}

	@Override
	public boolean isReady() {
		if(host == null || host.getActivity() == null)
			return false;

		// The activity must implement AdManagerProvider for this cast.
		AdManagerProvider provider = (AdManagerProvider)host.getActivity();
		if(provider == null)
			return false;
		AdManager adManager = provider.getAdManager();
		// Ready only when a rewarded ad is loaded and the manager still allows another request.
		return adManager != null && adManager.isRewardedReady() &&
				adManager.canRequestRewardedVideo();
	}

	@Override
	public void onDismiss() {
		// ok: nothing to cleanup
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	@Override
	public void claim() {
		if(host != null) {

			FragmentActivity activity = host.getActivity();
			AppUtils.runIfOnline(activity, () -> {
				// A finishing activity is skipped, so no ad is requested for a closing screen.
				if(activity instanceof AdManagerProvider && !activity.isFinishing()){
					((AdManagerProvider)activity).getAdManager()
							.showRewardedVideo(ConfigManager.getInstance().getHintsPerVideo(),
									"watch_video_store", RewardedVideoHint.this);
				} else {
					LogHelper.logWarning(TAG, "Activity is null!");
				}
			});

		}
	}
}
