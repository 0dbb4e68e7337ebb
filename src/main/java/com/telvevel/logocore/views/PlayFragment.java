/*
 * Hosts the play screen: it reads a play mode from its arguments to choose the content child shown
 * beside a dashboard child, manages a banner ad with close controls, and pops timed tooltips over
 * the dashboard. onCreateView sets things up in order: the play mode and hint manager first, then
 * the layout views, the child fragments, the banner, the scoreboard drawer, the hint schedule and
 * the ad controls. onDestroyView undoes this by destroying the ad, releasing the scoreboard,
 * unregistering from the hint manager and clearing the callbacks on all four handlers. Every
 * tooltip path is gated by canShowHint, which reads the static lastTooltipTime that showTooltip
 * sets.
 */
package com.telvevel.logocore.views;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.mediation.ads.MaxAdView;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.engagement.ads.AppLovinAds;
import com.telvevel.logocore.helpers.hints.Hint2;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.hints.PeriodicHint;
import com.telvevel.logocore.helpers.hints.TimedReward;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

import com.telvevel.logocore.R;

import java.util.Calendar;

public class PlayFragment
        extends Fragment
        implements HintManager.CompleteListener {

  /**
   * Static, so it is shared by every instance and survives a recreated fragment; showTooltip sets
   * it and canShowHint reads it to keep tooltips at least one minute apart.
   */
  static long lastTooltipTime;

  MaxAdView adView;
  ViewGroup closeAdButton;
  ViewGroup closeAdContainer;
  View debugButton;
  View adPlaceholder;
  ToolTipRelativeLayout tooltipLayout;
  protected ScoreboardViewManager scoreboardManager;

  private ToolTipView tooltip;
  private View.OnClickListener closeListener;
  private HintManager adScheduler;
  private Handler periodicHintHandler;
  private Handler delayedHintHandler;
  private Handler tooltipHandler;
  private Handler hintHandler;
  private String currentFragmentTag = null;
  /**
   * Set once the MAX banner has started loading, so loadBannerAd does not call loadAd twice; it is
   * reset in onDestroyView because the ad view is destroyed there.
   */
  private boolean bannerLoaded;

  /**
   * Config.banner_ad_enabled_v2 decides between hiding the whole banner area and loading the
   * banner.
   */
  private void refreshAdBanner() {
    if (!Config.banner_ad_enabled_v2) {
      hideBanner();
    }
    else {
      loadBannerAd();
    }
  }

  /**
   * The close views are hidden when the config disables them, but their click listeners are still
   * set. The debug button only becomes visible when GamePrefs reports that ads are shown for
   * testing.
   */
  private void setupAdControls() {
    if (closeAdButton != null && closeAdContainer != null) {
      if (!Config.remove_ads_close_button_enabled) {
        closeAdButton.setVisibility(View.GONE);
        closeAdContainer.setVisibility(View.GONE);
      }

      // Both close views share one listener that opens the remove-ads dialog and logs close_button
      // as its source.
      closeListener = v -> {
        DialogHelper.showRemoveAdsDialog(getFragmentManager(), "close_button");
        EventLogger.logEventParam(getActivity(), "remove_ads_dialog_open", "source", "close_button");
      };

      closeAdContainer.setOnClickListener(closeListener);
      closeAdButton.setOnClickListener(closeListener);
    }

    if (GamePrefs.shouldShowAdsForTesting()) {
      if (debugButton != null) {
        debugButton.setVisibility(View.VISIBLE);
        // Testing aid that forces an interstitial through the activity's AdManager, when the
        // activity provides one.
        debugButton.setOnClickListener(v -> {
          if (getActivity() == null) {
            return; // not attached to an [activity], and we shouldn't attempt to use [getActivity()]
          }

          if (getActivity() instanceof AdManager.AdManagerProvider) {
            AdManager adController = ((AdManager.AdManagerProvider) getActivity()).getAdManager();
            if (adController != null) {
              adController.tryShowInterstitial("testing");
            }
          }
        });
      }
    }
  }

  /**
   * Returns null when the activity does not implement AdManager.AdManagerProvider. Because
   * instanceof on null is false, a detached fragment also yields null.
   */
  private AdManager getAdController() {
    if (!(getActivity() instanceof AdManager.AdManagerProvider)) {
      return null;
    }

    return ((AdManager.AdManagerProvider) getActivity()).getAdManager();
  }

  /**
   * Only the applovin_max provider loads a banner here. With any other provider, or with no
   * AdManager, bannerLoaded stays false and a later call tries again. The placeholder is made
   * visible in every case.
   */
  private void loadBannerAd() {
    if (!bannerLoaded) {
      AdManager adManager = getAdController();

      if (adManager != null && adManager.getAdProvider().equals("applovin_max")) {
        LogHelper.logDebug(AdManager.TAG, "AppLovinMax Banner Ad Loading!");
        if (adView != null) {
          AppLovinAds l = adManager.getAppLovinAds();
          if (l != null) {
            adView.setListener(l);
          }
          adView.loadAd();
          adView.setVisibility(View.VISIBLE);
          bannerLoaded = true;
        }
      }
    }

    if (adPlaceholder != null) {
      adPlaceholder.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Maps the playMode argument to currentFragmentTag. Modes 1 and 2 go through setPlayType with
   * the primary or secondary config flags, mode 5 selects LogosFragment, and any other value
   * leaves the tag unchanged. The mode defaults to 1 when the argument is missing. getArguments()
   * must not be null, which newInstance ensures.
   */
  private int readPlayMode() {
    int playMode = getArguments().getInt("playMode", 1);
    switch (playMode) {
      case 1:
        setPlayType(Config.primary_play_flags, Config.primary_play_type_id);
        break;
      case 2:
        setPlayType(Config.secondary_play_flags, Config.secondary_play_type_id);
        break;
      case 5:
        currentFragmentTag = "LogosFragment";
        break;
    }
    return playMode;
  }

  /**
   * Stores playMode in the arguments bundle so readPlayMode can find it, including after the
   * system recreates the fragment.
   */
  public static PlayFragment newInstance(int playMode) {
    PlayFragment fragment = new PlayFragment();
    Bundle args = new Bundle();
    args.putInt("playMode", playMode);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds the children only when the dashboard or the content fragment is missing from the child
   * manager, so a restored fragment that still has both keeps them. Both replaces go into one
   * transaction, and executePendingTransactions runs it at once so findFragmentByTag sees them
   * immediately.
   */
  private void showDashboard(int playMode) {
    if (getChildFragmentManager().findFragmentByTag("DashboardFragment") == null || getChildFragmentManager().findFragmentByTag(currentFragmentTag) == null) {
      Fragment fragment = null;

      // Picks the content fragment from the tag that readPlayMode set; only PackTypesFragment
      // receives the play mode.
      switch (currentFragmentTag) {
        case "PacksFragment":
          fragment = PacksFragment.newInstance();
          break;
        case "PackTypesFragment":
          fragment = PackTypesFragment.newInstance(playMode);
          break;
        case "LogosFragment":
          fragment = LogosFragment.newInstance(Config.promo_pid);
          break;
      }

      FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.dashboard_container, DashboardFragment.newInstance(), "DashboardFragment");

      fragmentTransaction.replace(R.id.fragment_container, fragment, currentFragmentTag);
      fragmentTransaction.commit();
      getChildFragmentManager().executePendingTransactions();
    }
  }

  /**
   * Posts the check on hintHandler and re-checks isPeriodicPromptDue and canShowHint when the
   * delay ends, since either may have changed. It sets the shared
   * HintManager.periodicPromptDismissed flag before showing the tooltip.
   */
  private void scheduleHint(int delay) {
    hintHandler.postDelayed(() -> {
      if (adScheduler != null && adScheduler.isPeriodicPromptDue()) {
        if (canShowHint()) {
          HintManager.periodicPromptDismissed = true;
          showHint();
        }
      }
    }, delay);
  }

  /**
   * Fills the [amount] placeholder with Config.periodic_hints_amount; for example, an amount of 3
   * turns [amount] into 3.
   */
  protected void showHint() {
    String hintText = ResourcesHelper.getString(R.string.periodic_hints_tooltip);
    hintText = hintText.replace("[amount]", "" + Config.periodic_hints_amount);
    showTooltip(hintText);
  }

  /**
   * Clears only the handler that scheduleHintFromConfig uses; onDestroyView clears the other hint
   * handlers itself.
   */
  public void cancelHints() {
    if (periodicHintHandler != null) {
      periodicHintHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * The daily tooltip takes precedence. When isHintDue and canShowHint both hold, it is shown
   * after 5 seconds, with both conditions checked again at that point. Otherwise, a periodic
   * prompt that is due now is scheduled after 5 seconds. Without a hint manager the method returns
   * at once.
   */
  public void startHintTimer() {
    if (adScheduler == null) {
      return;
    }

    adScheduler.isPeriodicPromptDue();

    if (isHintDue() && canShowHint()) {
      // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
      // one, such as the main thread.
      delayedHintHandler = new Handler();
      delayedHintHandler.postDelayed(() -> {
        if (isHintDue() && canShowHint()) {
          showPeriodicHint();
        }
      }, 5000);
    }
    else if (adScheduler.isPeriodicPromptDue() && canShowHint()) {
      scheduleHint(5000);
    }
  }

  /**
   * Works like the periodic branch of startHintTimer, but is keyed on isPeriodicPromptPending and
   * uses a 10-second delay.
   */
  public void restartHintTimer() {
    if (adScheduler == null) {
      return;
    }

    adScheduler.isPeriodicPromptPending();
    if (adScheduler.isPeriodicPromptPending() && canShowHint()) {
      scheduleHint(10000);
    }
  }

  /**
   * Conditional check if a hint can be shown or not.
   */
  public boolean canShowHint() {
    // True only when more than 60000 ms have passed since the last tooltip, the fragment is
    // attached, and the dashboard child has a view, because showTooltip anchors inside that view.
    // For example, a tooltip shown at t=0 blocks others until t=60001 ms.
    if (System.currentTimeMillis() - lastTooltipTime > 60000 && isAdded()) {
      Fragment fragment = getChildFragmentManager().findFragmentByTag("DashboardFragment");
      if (fragment != null && fragment.getView() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when the fragment is detached, when no dashboard child exists or it has no view
   * yet, or when the tagged fragment has another type. Every caller in this class skips its work
   * on null.
   */
  public DashboardFragment getDashboardFragment() {
    if (!isAdded()) {
      return null;
    }

    Fragment fragment = getChildFragmentManager().findFragmentByTag("DashboardFragment");
    if (fragment == null || fragment.getView() == null) {
      return null;
    }

    if (!(fragment instanceof DashboardFragment)) {
      return null;
    }

    return (DashboardFragment) fragment;
  }

  public ScoreboardViewManager getScoreboardManager() {
    return scoreboardManager;
  }

  /**
   * The close controls are hidden here only when the close button is enabled in config; when it is
   * disabled, setupAdControls has already hidden them.
   */
  public void hideBanner() {
    if (adView != null) {
      adView.setVisibility(View.GONE);
    }
    if (Config.remove_ads_close_button_enabled) {
      if (closeAdButton != null) {
        closeAdButton.setVisibility(View.GONE);
      }

      if (closeAdContainer != null) {
        closeAdContainer.setVisibility(View.GONE);
      }
    }

    if (adPlaceholder != null) {
      adPlaceholder.setVisibility(View.GONE);
    }
  }

  public void refreshDashboard() {
    DashboardFragment fragment = getDashboardFragment();
    if (fragment != null) {
      fragment.hideMessageLayout();
    }
  }

  /**
   * isShown also requires every ancestor to be visible, so this is false once the tooltip is
   * removed or its layout is hidden.
   */
  public boolean isTooltipShowing() {
    return tooltip != null && tooltip.isShown();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Created before the layout so that attachDrawer can receive the drawer below; it is released
    // and nulled in onDestroyView.
    scoreboardManager = new ScoreboardViewManager(this);
    CrashReporter.logBreadcrumb("PlayFragment", "onCreateView before");

    hintHandler = new Handler();

    // Must run before showDashboard, which switches on the tag that this call sets.
    int playMode = readPlayMode();

    if (getActivity() != null) {
      // Assumes the activity implements HintManager.HintHost. Registering as a complete listener
      // lets onHintCompleted reschedule the timed hint.
      adScheduler = ((HintManager.HintHost) getActivity()).getManager();
      adScheduler.addCompleteListener(this);
    }

    View view = inflater.inflate(R.layout.fragment_play, container, false);
    tooltipLayout = view.findViewById(R.id.tooltip_layout);
    adView = view.findViewById(R.id.ad_view);
    closeAdButton = view.findViewById(R.id.close_ad_button);
    closeAdContainer = view.findViewById(R.id.close_ad_container);
    debugButton = view.findViewById(R.id.debug_button);
    adPlaceholder = view.findViewById(R.id.ad_placeholder);

    showDashboard(playMode);
    refreshAdBanner();

    if (scoreboardManager != null) {
      DrawerLayout drawer = view.findViewById(R.id.scoreboard_drawer);
      scoreboardManager.attachDrawer(drawer);
    }

    // adScheduler is assigned above, so this call can read the timed reward; when the activity is
    // null the call returns without scheduling.
    scheduleHintFromConfig();
    setupAdControls();

    CrashReporter.logBreadcrumb("PlayFragment", "onCreateView after");

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (adView != null) {
      adView.destroy();
    }

    // Cleared together with the destroyed ad view, so the view created by the next onCreateView
    // loads again.
    bannerLoaded = false;
    closeListener = null;

    if (scoreboardManager != null) {
      scoreboardManager.release();
      scoreboardManager = null;
    }

    if (adScheduler != null) {
      adScheduler.removeCompleteListener(this);
      adScheduler = null;
    }

    this.cancelHints();
    if (delayedHintHandler != null) {
      delayedHintHandler.removeCallbacksAndMessages(null);
    }
    if (hintHandler != null) {
      hintHandler.removeCallbacksAndMessages(null);
    }
    if (tooltipHandler != null) {
      tooltipHandler.removeCallbacksAndMessages(null);
    }

    tooltip = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Subscribed only while the fragment is started, so GameEvent updates reach the scoreboard
    // only between onStart and onStop.
    EventBus.subscribe(this, GameEvent.class, event -> onEventReceived(event));
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.unsubscribe(this);
  }

  /**
   * Unlike refreshAdBanner, this does nothing when banners are disabled, rather than hiding them.
   */
  public void reloadBanner() {
    if (Config.banner_ad_enabled_v2) {
      loadBannerAd();
    }
  }

  /**
   * Posts a one-shot check after the remaining time of the hint returned by getHint(25), cast to
   * TimedReward; a remaining time of zero or less schedules nothing. onHintCompleted calls this
   * again whenever a PeriodicHint completes.
   */
  public void scheduleHintFromConfig() {
    if (adScheduler == null) {
      return;
    }

    long delay = ((TimedReward) adScheduler.getHint(25)).getRemainingMillis();

    if (delay > 0) {
      periodicHintHandler = new Handler();
      periodicHintHandler.postDelayed(() -> {
        if (adScheduler != null && adScheduler.isPeriodicPromptDue()) {
          if (canShowHint()) {
            HintManager.periodicPromptDismissed = true;
            showHint();
          }
        }
      }, delay);
    }
  }

  /**
   * Stores the current time as the daily tooltip timestamp that isHintDue compares against.
   */
  protected void recordPlayTime() {
    long currentTime = Calendar.getInstance().getTimeInMillis();
    GamePrefs.setDailyHintsTooltipTs(currentTime);
  }

  public void resumeDashboard() {
    DashboardFragment dashboardFragment = getDashboardFragment();
    if (dashboardFragment != null) {
      dashboardFragment.resetSolvedCount();
    }
  }

  /**
   * Due when hints are available and either at least 86400 seconds have passed since the stored
   * time or the day of year differs. For example, stored 23:00 and now 01:00 the next day: only
   * 7200 seconds have passed, but the day changed, so the hint is due.
   */
  protected boolean isHintDue() {
    if (adScheduler == null) {
      return false;
    }

    int availableCount = adScheduler.getAvailableCount();
    if (availableCount <= 0) {
      return false;
    }

    Calendar c = Calendar.getInstance();
    long currentTime = c.getTimeInMillis();
    int currentDay = c.get(Calendar.DAY_OF_YEAR);
    long tooltipRecord = GamePrefs.getDailyHintsTooltipTs();
    // The same Calendar is reused to read the stored timestamp, which is why currentTime and
    // currentDay are taken first.
    c.setTimeInMillis(tooltipRecord);
    int recordedDay = c.get(Calendar.DAY_OF_YEAR);
    long timePassed = (currentTime - tooltipRecord) / 1000;

    return timePassed >= 86400 || recordedDay != currentDay;
  }

  /**
   * Shows the MAX ad view only for applovin_max, shows the placeholder in every case, and shows
   * the close controls only when they are enabled in config.
   */
  public void showBanner() {
    AdManager controller = getAdController();
    if (controller != null) {
      String adProvider = controller.getAdProvider();
      if (!adProvider.equals("mopub")) {
        if (adProvider.equals("applovin_max")) {
          if (adView != null) {
            adView.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    if (adPlaceholder != null) {
      adPlaceholder.setVisibility(View.VISIBLE);
    }

    if (Config.remove_ads_close_button_enabled) {
      if (closeAdButton != null) {
        closeAdButton.setVisibility(View.VISIBLE);
      }

      if (closeAdContainer != null) {
        closeAdContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Uses the manager's available amount rather than the config amount, then records the time so
   * that isHintDue stays false until the day changes or 24 hours pass.
   */
  protected void showPeriodicHint() {
    final String hintText = ResourcesHelper.getString(R.string.daily_hints_tooltip).replace("[amount]", "" + adScheduler.getAvailableAmount());
    showTooltip(hintText);
    recordPlayTime();
  }


  // --------------------- Dashboard -----------------


  public void pauseDashboard() {
    DashboardFragment fragment = getDashboardFragment();
    if (fragment != null) {
      fragment.updateMessageVisibility();
    }
  }

  /**
   * Flag 2 selects PacksFragment and stores typeId in Game, and flag 4 selects PackTypesFragment.
   * Flag 2 wins when both are set, and with neither set the tag is left unchanged.
   */
  public void setPlayType(int playFlags, int typeId) {
    // PacksFragment or PackTypesFragment
    if (AppUtils.hasFlag(playFlags, 2)) {
      currentFragmentTag = "PacksFragment";
      Game.setTypeId(typeId);
    }
    else if (AppUtils.hasFlag(playFlags, 4)) {
      currentFragmentTag = "PackTypesFragment";
    }
  }

  /**
   * Like the other forward methods, this passes one value to the dashboard only when
   * getDashboardFragment finds it ready; otherwise the value is dropped.
   */
  public void forwardIntEvent(int id) {
    DashboardFragment fragment = this.getDashboardFragment();
    if (fragment != null) {
      fragment.setSelectedType(id);
    }
  }

  public void forwardClickEvent(String bannerPid) {
    DashboardFragment fragment = this.getDashboardFragment();
    if (fragment != null) {
      fragment.setPendingMessage(bannerPid);
    }
  }

  public void forwardBannerEvent(String pendingMessagePid) {
    DashboardFragment fragment = this.getDashboardFragment();
    if (fragment != null) {
      fragment.setMessage(pendingMessagePid);
    }
  }


  // --------------------- Integrated hints -----------------


  @Override
  public void onHintCompleted(Hint2 hint) {
    // Only a completed PeriodicHint restarts the timed schedule.
    if (hint instanceof PeriodicHint) {
      scheduleHintFromConfig();
    }
  }

  /**
   * A Facebook friends update makes the scoreboard refetch its friends data.
   */
  private void onEventReceived(GameEvent event) {
    if (event == GameEvent.FACEBOOK_FRIENDS_DATA_UPDATED) {
      if (scoreboardManager != null) {
        scoreboardManager.refreshFriendsData();
      }
    }
  }

  /**
   * Anchors the tooltip to tooltip_anchor inside the dashboard's view, which each caller here
   * checks through canShowHint first. Tapping the tooltip opens the store dialog. The show time is
   * saved for the one-minute gate, and after 15 seconds the tooltip is removed if it is still
   * referenced.
   */
  private void showTooltip(String tipText) {
    int offset = (int) ResourcesHelper.getDimension(R.dimen.tooltip_offset);

    ToolTip toolTipBuilder = new ToolTip();
    toolTipBuilder.withText(tipText);

    toolTipBuilder.withTextColor(ResourcesHelper.getColor(R.color.tooltip_primary));
    toolTipBuilder.withColor(ResourcesHelper.getColor(R.color.tooltip_secondary));
    toolTipBuilder.withAnimationType(ToolTip.AnimationType.FROM_TOP);
    toolTipBuilder.withOffset(new Point(0, offset));

    View view = getChildFragmentManager().findFragmentByTag("DashboardFragment").getView().findViewById(R.id.tooltip_anchor);
    tooltip = tooltipLayout.showToolTipForView(toolTipBuilder, view);
    tooltip.setOnToolTipViewClickedListener(tooltip -> DialogHelper.showStoreDialog(this.getFragmentManager()));
    lastTooltipTime = System.currentTimeMillis();
    tooltipHandler = new Handler();
    tooltipHandler.postDelayed(() -> {
      if (tooltip != null) {
        tooltip.remove();
      }
    }, 15000);
  }
}
