/*
 * Builds and drives the game's home screen: it inflates the layout, wires each button to a dialog,
 * a fragment transaction, a store purchase, a login or an external app, and keeps the
 * daily-puzzle, multiplayer, rate-us and sign-in areas in step with the static Config, Game and
 * User state. The host activity must implement several provider interfaces, because onCreateView
 * and later handlers cast getActivity() to each of them to fetch the auth, ad, store, ranking,
 * analytics, rate-us and achievement helpers. onCreateView does the first setup and then
 * subscribes to GameEvent broadcasts, registers as auth listener and registers as config-load
 * callback. onConfigLoaded and onResume re-run the parts that depend on remote config or elapsed
 * time. onDestroyView undoes each of those registrations and stops the daily countdown timer.
 */
package com.telvevel.logocore.views;

import android.animation.Animator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.ABTestHelper;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.AssetPathCache;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.FileUtils;
import com.telvevel.logocore.helpers.TutorialHelper;
import com.telvevel.logocore.helpers.ViewAnimationHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.helpers.packdownload.PackLoader;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimatorEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.DebouncedClickListener;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.MPPlayFragment;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;

import app.lanvitec.CrossPromoteHelper;
import app.ratedialog.RateUsHelper;
import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreHost;
import app.resources.store.StoreProduct;
import app.update.UpdateDialog;

import java.util.HashMap;
import java.util.Locale;

/**
 * Home screen fragment; as AuthHelperListener it receives onAuthChanged to switch between the
 * guest and signed-in panels, and as ConfigLoadCallback it receives onConfigLoaded to refresh the
 * parts that depend on remote config.
 */
public class MainFragment extends Fragment implements AuthHelper.AuthHelperListener, Config.ConfigLoadCallback
{
    /**
     * Ad and cross-promotion helper taken from the host activity in onCreateView; every navigation
     * action calls dismissEnterAd on it, and onDestroyView clears its dismiss listener.
     */
    private CrossPromoteHelper pageController;
    TextView totalCountText;
    View secondaryImage;
    View primaryImage;
    ImageView dailyPuzzleIcon;
    LTextView primaryPlayLabel;
    LTextView dailyPuzzleButton;
    LTextView dailyHintText;
    LTextView promoButton;
    View promoContainer;
    LButton sisterAppButton;
    LTextView userNameText;
    ImageView userPictureImage;
    View loggedInPanel;
    LTextView multiplayerButton;
    LTextView multiplayerUnlockText;
    ImageView mascotImage;
    View contactButton;
    View rankingButton;
    View settingsButton;
    View multipleChoiceButton;
    View aboutButton;
    View removeAdsButton;
    View rateUsButton;
    ViewGroup adContainer;
    View ourAppsButton;
    /**
     * Holds the running daily-unlock timer or null; startDailyCountdown only creates a timer while
     * this is null, and cancelDailyCountdown sets it back to null, so at most one timer runs at a
     * time.
     */
    CountDownTimer dailyCountdown;
    View leftButton;
    View rightButton;
    View challengeButton;
    View guestPanel;
    /**
     * Auth helper from the host activity; this fragment adds itself as a listener at the end of
     * onCreateView and removes itself in onDestroyView, so auth callbacks stop once the view is
     * gone.
     */
    private AuthHelper sessionManager;
    private TutorialHelper tutorialHelper;
    /**
     * Analytics tracker set near the end of onCreateView; onConfigLoaded only runs the A/B test
     * setup when this is non-null.
     */
    private AnalyticsTracker screenNavigator;

    /**
     * Marks the "tutorial" key as already shown once the player has solved at least one logo; with
     * zero solved it does nothing, so a new player can still see the tutorial.
     */
    private void showTutorialIfSolved()
    {
        if (User.getInstance().getSpStats().getLogosSolved() > 0)
        {
            TutorialHelper.markShown(getActivity(), "tutorial");
        }
    }

    /**
     * Builds a fresh update dialog each call from the remote config's version thresholds, target
     * package, title, message, version list and changelog. Whether anything is shown is left to
     * UpdateDialog. Both onConfigLoaded and onResume call this.
     */
    private void checkForAppUpdate()
    {
        UpdateDialog dialog = new UpdateDialog();
        dialog.setVersionThresholds(ConfigManager.getInstance().getUpdateMinVersion(), ConfigManager.getInstance().getUpdateNewVersion());
        dialog.setStorePackage(ConfigManager.getInstance().getUpdateTargetPackageName());
        dialog.setTitle(ConfigManager.getInstance().getUpdateCustomTitle());
        dialog.setMessage(ConfigManager.getInstance().getUpdateCustomMessage());
        dialog.loadVersions(ConfigManager.getInstance().getUpdateBadVersions());
        dialog.setChangelog(ConfigManager.getInstance().getUpdateChangeLog(), ConfigManager.getInstance().getUpdateHasChangeLog());
        dialog.show(getContext());
    }

    public static MainFragment newInstance()
    {
        return new MainFragment();
    }

    /**
     * Opens the hints dialog for the daily puzzle when its images are already local or the network
     * is up; otherwise it shows the no-internet message. The enter ad is dismissed in both
     * branches.
     */
    private void startDailyPuzzle()
    {
        if (isDailyImageDownloaded() || AppUtils.isNetworkAvailable())
        {
            DialogHelper.showHintsDialog(getFragmentManager());
            if (tutorialHelper != null)
                tutorialHelper.dismiss();
        }
        else
        {
            com.telvevel.logocore.helpers.DialogHelper.showInfo(getActivity(), ResourcesHelper.getString(R.string.no_internet));
        }

        pageController.dismissEnterAd();
    }

    /**
     * Anchors the mascot and badge beside the multiplayer button when multiplayer mode is active,
     * and beside the daily puzzle button otherwise.
     */
    public void refreshMultiplayerButton()
    {
        if (ConfigManager.getInstance().isMultiplayerModeActive())
        {
            positionBadgeViews(multiplayerButton, mascotImage, dailyPuzzleIcon);
        }
        else
        {
            positionBadgeViews(dailyPuzzleButton, mascotImage, dailyPuzzleIcon);
        }
    }

    /**
     * Checks the daily logo's question image and, only when the answer has its own URL, the answer
     * image too. An image counts as present if its cache path is a file or its file name is a key
     * in the AssetPathCache map. Any missing image returns false before the closing breadcrumb, so
     * crash logs show which path was taken.
     */
    public boolean isDailyImageDownloaded()
    {
        CrashReporter.logBreadcrumb("MainFragment", "isDailyImageDownloaded before");

        Logo logo = Game.daily_puzzle.getLogo();
        String imageUrl = logo.getImageUrl();
        String answerImageUrl = logo.getAnswerImageUrl();
        HashMap<String, Boolean> downloadedFiles = AssetPathCache.getInstance().getAssetPaths();
        String imageFileName = FileUtils.getFileName(imageUrl);
        String answerImageFileName = FileUtils.getFileName(answerImageUrl);

        //An image counts as downloaded if it is on disk or already in the cache
        if (!FileUtils.isFile(FileUtils.getCachePath(imageUrl)) && !downloadedFiles.containsKey(imageFileName))
        {
            return false;
        }

        if (logo.hasDifferentAnswerImageUrl() && !FileUtils.isFile(FileUtils.getCachePath(answerImageUrl)) && !downloadedFiles.containsKey(answerImageFileName))
        {
            return false;
        }

        CrashReporter.logBreadcrumb("MainFragment", "isDailyImageDownloaded after");
        return true;
    }

    /**
     * True when the fragment is being removed, is detached, not added, has no view or has no
     * activity; callbacks that arrive asynchronously use this to skip UI work.
     */
    public boolean isFragmentUnusable()
    {
        return isRemoving() || isDetached() || !isAdded() || getView() == null || getActivity() == null;
    }

    @Override
    public void onConfigLoaded()
    {
        if (isFragmentUnusable())
            return;

        if (Config.salesEnabled() && !AppInfo.getInstance().isMigrationRan() && Config.newSale())
        {
            DialogHelper.showBasicDialog(getFragmentManager());
        }


        //A/B Test
        if (screenNavigator != null)
        {
            // The A/B helper picks a variant through the tracker and then applies it; init must
            // come before selectVariant, and selectVariant before applyVariants.
            ABTestHelper testHelper = new ABTestHelper();
            testHelper.init();
            testHelper.selectVariant(screenNavigator);
            testHelper.applyVariants();
        }

        checkForAppUpdate();

        if (getActivity() != null)
        {
            ((AchievementDetector.DetectorHolder) getActivity()).getDetector().refreshMultiplayer();

            //Update the button for multiplayer if it's enabled.
            updateMultiplayerSection();

            // the rate-us and sister-app buttons wait for the remote config too
            updateRateUsButton();
            updateSisterAppButton(getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);


        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        //Main buttons
        primaryImage = rootView.findViewById(R.id.primary_image);
        secondaryImage = rootView.findViewById(R.id.secondary_image);

        dailyPuzzleIcon = rootView.findViewById(R.id.daily_puzzle_icon);
        primaryPlayLabel = rootView.findViewById(R.id.primary_play_button);
        promoButton = rootView.findViewById(R.id.promo_button);
        dailyPuzzleButton = rootView.findViewById(R.id.daily_puzzle_button);
        promoContainer = rootView.findViewById(R.id.promo_container);

        dailyHintText = rootView.findViewById(R.id.daily_hint_text);
        sisterAppButton = rootView.findViewById(R.id.sister_app_button);
        //Above fold
        userNameText = rootView.findViewById(R.id.user_name_text);

        //Challenge buttons
        multiplayerButton = rootView.findViewById(R.id.multiplayer_button);
        multiplayerUnlockText = rootView.findViewById(R.id.multiplayer_unlock_text);

        userPictureImage = rootView.findViewById(R.id.user_picture_image);

        mascotImage = rootView.findViewById(R.id.mascot_image);

        //Below the fold
        settingsButton = rootView.findViewById(R.id.settings_button);
        rankingButton = rootView.findViewById(R.id.ranking_button);
        multipleChoiceButton = rootView.findViewById(R.id.multiple_choice_button);
        aboutButton = rootView.findViewById(R.id.about_button);
        rateUsButton = rootView.findViewById(R.id.rate_us_button);
        adContainer = rootView.findViewById(R.id.ad_container);
        ourAppsButton = rootView.findViewById(R.id.our_apps_button);
        contactButton = rootView.findViewById(R.id.contact_button);
        leftButton = rootView.findViewById(R.id.left_button);
        rightButton = rootView.findViewById(R.id.right_button);
        guestPanel = rootView.findViewById(R.id.guest_panel);
        challengeButton = rootView.findViewById(R.id.challenge_button);

        loggedInPanel = rootView.findViewById(R.id.logged_in_panel);
        removeAdsButton = rootView.findViewById(R.id.remove_ads_button);
        totalCountText = ((TextView) rootView.findViewById(R.id.total_count_text));

        CrashReporter.logBreadcrumb("MainFragment", "onCreateView before");



        // Routes GameEvent broadcasts to handleAppEvent until onDestroyView unsubscribes.
        EventBus.subscribe(this, GameEvent.class, h -> handleAppEvent(h));

        // These casts throw ClassCastException if the host activity does not implement
        // AuthHelperProvider and CrossPromoteHelper.HelperHost.
        if (getActivity() != null)
        {
            sessionManager = ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper();
            pageController = ((CrossPromoteHelper.HelperHost) getActivity()).getHelper();
        }


        if (totalCountText != null)
        {
            String totalCountString = ResourcesHelper.getString(R.string.total_count_text);

            if (totalCountString.indexOf("[total_count]") >= 0)
            {

                // Rounds the total down to a hundred strictly below it, so the text never
                // overstates the count. For example, 1250 gives (1249 / 100) * 100 = 1200, 1200
                // gives 1100, and a total of 1 gives 0.
                int logoCount = (Game.packs.getTotalLogoCount() - 1) / 100 * 100;

                totalCountString = totalCountString.replace("[total_count]", logoCount + "");
            }

            // The plural placeholder is replaced even when the template has no total placeholder.
            totalCountString = totalCountString.replace("[object_plural]", ResourcesHelper.getString(R.string.object_plural));

            totalCountText.setText(totalCountString);
        }

        // The primary image is cast to ImageView here, so that layout id must be an ImageView; the
        // secondary image is optional.
        AppUtils.loadDrawableInto(R.drawable.main_primary_image, (ImageView) primaryImage);

        if (secondaryImage != null)
        {
            AppUtils.loadDrawableInto(R.drawable.main_secondary_image, (ImageView) secondaryImage);
        }

        // If the ad helper is not configured yet, showing the enter ad, the banner and the "our
        // apps" button waits for its dismiss listener. The work inside is posted to the UI thread
        // because it touches views, and it is skipped if the fragment has lost its activity by
        // then.
        if (!pageController.isConfigured())
        {
            pageController.setDismissListener(() -> {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(() -> {
                        pageController.showEnterAd();

                        if (adContainer != null)
                            pageController.showBanner(adContainer);

                        if (ourAppsButton != null)
                            ourAppsButton.setVisibility(pageController.hasOurApps() ? View.VISIBLE : View.GONE);
                    });
                }
            });
        }
        else
        {
            // Already configured: only the banner is attached here, and the enter ad is not shown
            // on this path.
            if (adContainer != null)
                pageController.showBanner(adContainer);
        }


        //Setup primary, promo and secondary play buttons
        if (AppUtils.hasFlag(Config.primary_play_flags, 1))
        {
            primaryPlayLabel.setVisibility(View.VISIBLE);
            primaryPlayLabel.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onLimitedClick(View v)
                {
                    showPlayScreen(1);
                    pageController.dismissEnterAd();
                }
            });
        }
        else
        {
            primaryPlayLabel.setVisibility(View.GONE);
        }


        // A promo pack takes precedence over the secondary play box; both share the promo
        // container and button. The button label comes from the pack at creation time, and the
        // click looks the pack up again. A missing pack is logged and sent to Crashlytics;
        // otherwise the pack is loaded before the play screen opens with filter 5.
        if (Config.hasPromoPack())
        {
            if (promoContainer != null)
            {
                promoContainer.setVisibility(View.VISIBLE);
            }

            if (promoButton != null)
            {
                Pack promoPack = Game.packs.getPack(Config.promo_pid);
                promoButton.setText(promoPack.getName());
                promoButton.setVisibility(View.VISIBLE);
                promoButton.setOnClickListener(v -> {
                    Pack pack = Game.packs.getPack(Config.promo_pid);

                    if (pack == null)
                    {
                        LogHelper.logDebug("MainFragment","PromoPack is not loaded!");
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("PromoPack is not loaded: Pid: " + Config.promo_pid));
                    }
                    else
                    {
                        PackLoader.loadPack(getActivity(), pack, () -> showPlayScreen(5));
                        pageController.dismissEnterAd();
                    }

                });
            }
        }
        else
        {
            // Secondary play flags: bit 1 turns the box on, bit 2 fills [type_name] with the
            // configured pack type's name, and bit 4 fills it with the "new" string when bit 2 is
            // clear. For example, 3 uses the type name, 5 uses "new", 7 uses the type name, and 1
            // leaves the placeholder as is.
            if (AppUtils.hasFlag(Config.secondary_play_flags, 1))
            {
                //Secondary play box
                if (promoContainer != null)
                {
                    promoContainer.setVisibility(View.VISIBLE);
                }

                // With the secondary box turned on, the layout must contain the promo button;
                // otherwise creating the view fails with this exception.
                if (promoButton == null)
                {
                    throw new IllegalArgumentException("Secondary play button does not exist!");
                }

                String playSecondaryText = ResourcesHelper.getString(R.string.play_secondary);

                if (AppUtils.hasFlag(Config.secondary_play_flags, 2))
                {
                    playSecondaryText = playSecondaryText.replace("[type_name]", Game.packTypesViewModel.getNameById(Config.secondary_play_type_id));
                }
                else if (AppUtils.hasFlag(Config.secondary_play_flags, 4))
                {
                    playSecondaryText = playSecondaryText.replace("[type_name]", ResourcesHelper.getString(R.string.type_new));
                }

                promoButton.setText(playSecondaryText);
                promoButton.setOnClickListener(v -> {
                    showPlayScreen(2);
                    pageController.dismissEnterAd();
                });
            }
            else
            {
                if (promoButton != null)
                    promoButton.setVisibility(View.GONE);
            }
        }



        // The first pass uses whatever config is already loaded; onConfigLoaded repeats the
        // rate-us and sister-app updates once remote values arrive.
        updateRateUsButton();

        updateDailyPuzzleButton();

        updateSisterAppButton(rootView);

        // The left and right buttons start Facebook and Google login, both with source
        // "main_screen"; onAuthChanged hides their guest panel after sign-in.
        if (leftButton != null)
        {
            AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.left_button_icon, "left", (LButton) leftButton);
            leftButton.setOnClickListener(v -> ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper().loginWithFacebook( "main_screen"));
        }

        if (rightButton != null)
        {
            AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.right_button_icon, "left", (LButton) rightButton);
            rightButton.setOnClickListener(v -> ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper().loginWithGoogle("main_screen"));
        }

        // Wired only when an auth helper exists; the dialog receives a callback that refreshes the
        // session.
        if (challengeButton != null
            && sessionManager != null)
        {
            //Setup challenge button
            challengeButton.setOnClickListener(v -> {
                DialogHelper.showLogoutDialog(getFragmentManager(), () -> sessionManager.refresh());
            });
        }

        //Setup contact button
        if (contactButton != null)
        {
            contactButton.setOnClickListener(v -> {
                DialogHelper.showStoreDialog(getFragmentManager());
            });
        }


        settingsButton.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onLimitedClick(View v)
            {
                DialogHelper.showSettingsDialog(getFragmentManager());
            }
        });

        // The multiple-choice button gets its trophy-dialog handler only in multiple-choice mode;
        // in other modes it keeps no handler from this code.
        if (ConfigManager.getInstance().isMultipleChoiceMode())
        {
            if (multipleChoiceButton != null)
            {
                multipleChoiceButton.setOnClickListener(v -> DialogHelper.showTrophyDialog(getFragmentManager()));
            }
        }

        aboutButton.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onLimitedClick(View v)
            {
                DialogHelper.showStatsDialog(getFragmentManager());
            }
        });


        //Get store interface
        StoreHost provider = ((StoreHost.StoreHostProvider) getActivity()).getStoreHost();

        //Setup Remove ads button
        if (removeAdsButton != null)
        {
            // Hidden when remove-ads is already owned or in-app purchases are off; visible
            // otherwise.
            removeAdsButton.setVisibility(Config.hasRemoveAds() || !Config.iap_enabled ? View.GONE : View.VISIBLE);

            removeAdsButton.setOnClickListener(v -> {
                StoreProduct storeProduct = StoreCatalog.getProduct("remove_ads");
                if (storeProduct != null && provider != null) //safety check
                {
                    provider.purchase(storeProduct, "main_screen");
                }
            });
        }

        //Ranking and league buttons
        ActionHost gamesProvider = ((ActionHost.ActionHostProvider) getActivity()).getActionHost();

        //Setup ranking button
        rankingButton.setVisibility(AuthHelper.isGoogleLoggedInWithToken() ? View.VISIBLE : View.GONE);
        rankingButton.setOnClickListener(v -> {
            if (getActivity() instanceof ActionHost.ActionHostProvider)
            {
                if (gamesProvider != null)
                {
                    gamesProvider.showRanking();
                }
            }
        });

        if (ourAppsButton != null)
        {
            // Visible only when the ad helper reports promoted apps; taps open them only while
            // online.
            ourAppsButton.setVisibility(pageController.hasOurApps() ? View.VISIBLE : View.GONE);
            ourAppsButton.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onLimitedClick(View view)
                {
                    AppUtils.runIfOnline(getActivity(), () -> pageController.showOurApps());
                }
            });
        }

        // Registered after all views are wired, so an auth callback always finds the panels in
        // place.
        if (sessionManager != null)
            sessionManager.addListener(this);

        showTutorialIfSolved();


        updateMultiplayerSection();

        // A reminder tap launches the daily puzzle once; the flag is cleared so that recreating
        // the view does not launch it again.
        if (Game.daily_puzzle.reminderClicked)
        {
            startDailyPuzzle();
            Game.daily_puzzle.reminderClicked = false;
        }

        refreshMultiplayerButton();

        // The tracker is set before the config callback is registered below, so onConfigLoaded
        // always finds screenNavigator non-null and runs the A/B setup.
        screenNavigator = ((AnalyticsTracker.TrackerProvider) getActivity()).getTracker();
        screenNavigator.setScreen("MainFragment");

        //Setup listener to let us know when config is available
        Config.setConfigLoadCallback(this);

        onViewsReady();

        CrashReporter.logBreadcrumb("MainFragment", "onCreateView after");

        return rootView;
    }

    /** The rate-us button shows once the remote config has set up the rate-us helper. */
    private void updateRateUsButton()
    {
        //Setup rate us button / helper
        if (Config.rate_us_button_enabled)
        {
            // Runs only when the rate-us button is enabled in config; otherwise its visibility is
            // left as is. When the helper can still rate, tapping starts the flow with source
            // "main_fragment". Finishing the flow fades the button out, while declining or
            // postponing leaves it in place. When rating is no longer possible, the button is
            // hidden.
            RateUsHelper helper2 = ((RateUsHelper.HelperProvider) getActivity()).getRateUsHelper();
            if (helper2.canRate())
            {
                rateUsButton.setVisibility(View.VISIBLE);
                rateUsButton.setOnClickListener(v -> helper2.showWithSource("main_fragment"));

                helper2.setCallback(new RateUsHelper.RateUsCallback()
                {
                    @Override
                    public void onRateFlowDone()
                    {
                        if (rateUsButton != null)
                        {
                            // Fades the button over 500 ms after a 100 ms delay and sets it to
                            // GONE only when the animation ends, so it stops taking layout space
                            // after the fade.
                            rateUsButton.animate().alpha(0.0f)
                                    .setDuration(500)
                                    .setStartDelay(100)
                                    .setListener(new AnimatorEndListener()
                                    {
                                        @Override
                                        public void onAnimationEnd(final Animator animator)
                                        {
                                            if (rateUsButton != null)
                                                rateUsButton.setVisibility(View.GONE);
                                        }
                                    }).start();
                        }
                    }

                    @Override
                    public void onDeclined()
                    {

                    }

                    @Override
                    public void onNotNow()
                    {

                    }
                });
            }
            else
            {
                rateUsButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Takes the root view as a parameter because onConfigLoaded calls it with getView(), not the
     * view being built. The frame, divider and button follow the enable flag, and the "new" badge
     * needs both the enable flag and its own flag. A tap launches the target app if it is
     * installed; otherwise, for a non-empty package name, it opens the market listing with a
     * percent-encoded referrer of utm_source=sister_app_btn and utm_medium set to this app's
     * package. With an empty package and no install, the tap does nothing.
     */
    private void updateSisterAppButton(View rootView)
    {
        //Sister app
        if (sisterAppButton != null)
        {
            View v = rootView.findViewById(R.id.sister_app_frame);
            if (v != null)
                v.setVisibility(Config.sister_app_btn_enabled ? View.VISIBLE : View.GONE);

            View v2 = rootView.findViewById(R.id.sister_app_divider);
            if (v2 != null)
                v2.setVisibility(Config.sister_app_btn_enabled ? View.VISIBLE : View.GONE);

            View v3 = rootView.findViewById(R.id.sister_app_new_flag);
            if (v3 != null)
                v3.setVisibility(Config.sister_app_btn_enabled && Config.sister_app_btn_new_flag_enabled ? View.VISIBLE : View.GONE);

            sisterAppButton.setVisibility(Config.sister_app_btn_enabled ? View.VISIBLE : View.GONE);

            if (Config.sister_app_btn_enabled)
            {
                sisterAppButton.setText(Config.sister_app_btn_label);
                sisterAppButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        final String targetPackage = Config.sister_app_btn_package;
                        boolean installed = app.utils.AppUtils.isPackageInstalled(getActivity(), targetPackage);

                        if (installed)
                        {
                            app.utils.AppUtils.launchApp(getActivity(), targetPackage);
                        }
                        else if (!targetPackage.isEmpty())
                        {
                            String args = "referrer=utm_source%3D" + "sister_app_btn" + "%26utm_medium%3D" + getActivity().getPackageName();
                            AppUtils.openAppMarketWithReferrer(getActivity(), targetPackage, args);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (sessionManager != null)
        {
            sessionManager.removeListener(this);
        }

        cancelDailyCountdown();

        // Clearing the callback stops a later config load from calling onConfigLoaded on a
        // fragment without a view.
        Config.setConfigLoadCallback(null);

        pageController.setDismissListener(null);

        if (tutorialHelper != null)
        {
            tutorialHelper.dismiss();
            tutorialHelper.destroy();
        }

        EventBus.unsubscribe(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        cancelDailyCountdown();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (sessionManager != null)
            sessionManager.onPause();

        updateDailyPuzzleButton();
        updateMultiplayerSection();

        checkForAppUpdate();
    }

    /**
     * Always applies the locked style first. If the player has solved fewer logos than the unlock
     * amount, the hint shows the requirement: in multiple-choice mode the template is formatted
     * with the full unlock amount, otherwise with the number still missing. For example, an amount
     * of 10 and 7 solved gives "3". Once the requirement is met, the remaining lock is time-based,
     * so the countdown starts.
     */
    public void updateDailyCountdown()
    {
        setDailyPuzzleLocked(true);

        int totalSolvedCount = User.getInstance().getSpStats().getLogosSolved();
        if (totalSolvedCount < Config.daily_puzzle_unlock_amount)
        {
            int logosLeftUntilUnlock = Config.daily_puzzle_unlock_amount - User.getInstance().getSpStats().getLogosSolved();
            String unlockText;

            if (ConfigManager.getInstance().isMultipleChoiceMode())
            {
                String multipleChoiceText = ResourcesHelper.getString(R.string.daily_unlock_multiple_choice);

                unlockText = String.format(Locale.US, multipleChoiceText, Config.daily_puzzle_unlock_amount);
            }
            else
            {
                String unlockTemplate = ResourcesHelper.getString(R.string.daily_unlock_solve_more);

                unlockText = unlockTemplate.replace("[solved_count]", logosLeftUntilUnlock + "").replace("[object_plural_lower]", getResources().getString(R.string.object_plural_lower));
            }

            //update the hint text
            dailyHintText.setText(unlockText);
        }
        else
        {
            //User met the requirement, but the daily is locked for time reasons.
            startDailyCountdown();
        }
    }


    /**
     * Replaces the main container with the multiplayer lobby and adds it to the back stack.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, in which case that transaction can be lost on restore.
     */
    public void showMultiplayerLobby()
    {
        MPPlayFragment fragment = MPPlayFragment.newInstance();

        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        fragmentManager.replace(R.id.fragment_container, fragment, MPPlayFragment.TAG);
        fragmentManager.addToBackStack(null);
        fragmentManager.commitAllowingStateLoss();
    }

    /**
     * Reloads the login button icons; onAuthChanged calls it when no one is signed in, and it
     * returns if the fragment has no activity.
     */
    public void updateNavigationButtons()
    {
        if (getActivity() == null)
            return;

        AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.right_button_icon, "left", (LButton) rightButton);
        AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.left_button_icon, "left", (LButton) leftButton);
    }

    /**
     * When multiplayer is inactive, both the button and the unlock text are hidden and the method
     * returns. Otherwise missing views are reported to Crashlytics as non-fatal exceptions. The
     * locked state from the achievement detector sets the button's background, text color and
     * padding, and the unlock hint is shown only while locked. A tap shows the tap variant of the
     * unlock message while locked, a no-internet message while offline, and otherwise opens the
     * lobby.
     */
    public void updateMultiplayerSection()
    {
        // early exit if fragment is not attached.
        if (getActivity() == null)
            return;

        if (!ConfigManager.getInstance().isMultiplayerModeActive())
        {
            if (multiplayerButton != null)
            {
                multiplayerButton.setVisibility(View.GONE);
            }

            if (multiplayerUnlockText != null)
            {
                multiplayerUnlockText.setVisibility(View.GONE);
            }

            return;
        }

        if (multiplayerButton == null || multiplayerUnlockText == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Multiplayer button does not exist!"));
        }

        if (multiplayerUnlockText == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Multiplayer unlock message textview does not exist!"));
        }

        boolean isSoloLocked = !((AchievementDetector.DetectorHolder) getActivity()).getDetector().isMultiplayerUnlocked();

        multiplayerButton.setVisibility(View.VISIBLE);
        multiplayerButton.setBackgroundResource(isSoloLocked ? R.drawable.button_locked_bg : R.drawable.button_unlocked_bg);
        multiplayerButton.setTextColor(ResourcesHelper.getColor(isSoloLocked ? R.color.multiplayer_locked_text : R.color.multiplayer_unlocked_text));
        multiplayerButton.setAdjustPadding(!isSoloLocked);

        multiplayerButton.setOnClickListener(view -> {
            if (isSoloLocked)
            {
                com.telvevel.logocore.helpers.DialogHelper.showInfo(getContext(), buildMultiplayerUnlockText(true));
            }
            else
            {
                if (!AppUtils.isNetworkAvailable())
                {
                    String msg = ResourcesHelper.getString(R.string.no_internet);
                    com.telvevel.logocore.helpers.DialogHelper.showInfo(getContext(), msg);
                }
                else
                {
                    showMultiplayerLobby();
                    pageController.dismissEnterAd();
                }
            }
        });

        if (multiplayerUnlockText != null)
        {


            if (isSoloLocked)
            {
                multiplayerUnlockText.setVisibility(View.VISIBLE);

                multiplayerUnlockText.setText(buildMultiplayerUnlockText(false));
            }
            else
            {
                multiplayerUnlockText.setVisibility(View.GONE);
            }


        }
    }

    /**
     * The name is set only when the user has one; the picture is always loaded and made visible,
     * and onAuthChanged hides it again on logout.
     */
    public void updateUserInfo()
    {
        if (userNameText != null && User.getInstance().getName() != null)
        {
            userNameText.setText(User.getInstance().getName());
        }

        if (userPictureImage != null)
        {
            AppUtils.loadPlayerImage(User.getInstance().getPicture(), userPictureImage);
            userPictureImage.setVisibility(View.VISIBLE);
        }
    }

    //
    // Daily
    //

    public void startDailyCountdown()
    {

        // A one-shot 250 ms timer that restarts itself from onFinish, so it fires about four times
        // a second until cancelled. onTick is empty because all the work is in onFinish. When the
        // daily is due, onFinish cancels the timer and refreshes the button; otherwise it writes
        // the remaining time into the hint and calls start() again.
        if (dailyCountdown == null)
        {
            dailyCountdown = new CountDownTimer(250, 250)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    //Daily timer is complete. Cancel timer, and update the button.
                    if (Game.daily_puzzle.getTimeUntilNextDaily() <= 0)
                    {
                        cancelDailyCountdown();

                        updateDailyPuzzleButton();
                    }
                    else
                    {
                        //Update hint text
                        if (dailyHintText != null)
                        {
                            dailyHintText.setText(Game.daily_puzzle.getTimeTillDailyUnlockText());
                        }

                        //repeat
                        start();
                    }
                }
            };

            dailyCountdown.start();
        }
    }

    //Cancels the countdown so the next call can start a new one
    public void cancelDailyCountdown()
    {
        // Does nothing when no timer is running, so onPause, onDestroyView and
        // updateDailyPuzzleButton can each call it freely.
        if (dailyCountdown != null)
        {
            dailyCountdown.cancel();
            dailyCountdown = null;
        }
    }

    /**
     * Returns at once if the layout has no daily button. With the daily turned off in config, the
     * button and hint are hidden. An available daily stops the countdown, unlocks the style and
     * shows the hint reward amount; a locked daily goes through updateDailyCountdown. The badge is
     * then repositioned and the click handler is replaced on each call.
     */
    public void updateDailyPuzzleButton()
    {
        if (dailyPuzzleButton == null)
        {
            return;
        }

        //Stops/updates the countdown
        if (!Config.daily_puzzle_enabled)
        {
            dailyHintText.setVisibility(View.GONE);
            dailyPuzzleButton.setVisibility(View.GONE);
        }
        else
        {
            if (Game.daily_puzzle.isDailyAvailable())
            {
                //The daily is not locked any longer. Time to let the user start.
                cancelDailyCountdown();

                setDailyPuzzleLocked(false);


                dailyHintText.setText(ResourcesHelper.getString(R.string.daily_hints_reward).replace("[amount]", Config.daily_hints_amount + ""));
            }
            else
            {
                updateDailyCountdown();
            }

            refreshMultiplayerButton();


            //Setup daily puzzle button
            dailyPuzzleButton.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onLimitedClick(final View view)
                {
                    if (Game.daily_puzzle.isDailyAvailable())
                    {
                        startDailyPuzzle();
                    }
                    else
                    {
                        // Picks the "solve more" text while the player is under the unlock amount
                        // and the "wait" text otherwise. Every placeholder is then filled whether
                        // or not the chosen template uses it. For example, an amount of 10 and 4
                        // solved fills [solved_count] with 6. The icon then plays a short
                        // animation alongside the message.
                        int requiredSolved = User.getInstance().getSpStats().getLogosSolved() < Config.daily_puzzle_unlock_amount ? R.string.daily_locked_solve_more : R.string.daily_locked_wait;
                        String resolvedMessage = ResourcesHelper.getString(requiredSolved);

                        resolvedMessage = resolvedMessage.replace("[solved_count]", "" + (Config.daily_puzzle_unlock_amount - User.getInstance().getSpStats().getLogosSolved()));

                        resolvedMessage = resolvedMessage.replace("[object_plural_lower]", getResources().getString(R.string.object_plural_lower));
                        resolvedMessage = resolvedMessage.replace("[daily_puzzle]", getResources().getString(R.string.daily_puzzle));
                        resolvedMessage = resolvedMessage.replace("[time]", Game.daily_puzzle.getTimeTillDailyUnlockText());

                        com.telvevel.logocore.helpers.DialogHelper.showInfo(getContext(), resolvedMessage);
                        ViewAnimationHelper.animate(dailyPuzzleIcon, 1000, new int[]{36}, new ViewAnimationHelper.AnimationSpec(6));
                    }

                }
            });

            CrashReporter.logBreadcrumb("MainFragment", "Updating button state");
        }
    }

    /**
     * Switches the daily button and hint between their locked and unlocked backgrounds and colors.
     */
    public void setDailyPuzzleLocked(boolean dailyLocked)
    {
        if (dailyPuzzleButton instanceof LTextView)
        {
            ((LTextView) dailyPuzzleButton).setAdjustPadding(!dailyLocked);
        }

        CrashReporter.logBreadcrumb("MainFragment", "lockDailyPuzzle before");

        dailyPuzzleButton.setBackgroundResource(dailyLocked ? R.drawable.button_locked_bg : R.drawable.button_unlocked_bg);
        dailyPuzzleButton.setTextColor(ResourcesHelper.getColor(dailyLocked ? R.color.daily_locked_text : R.color.daily_unlocked_text));

        // The hint's padding is saved before the background change and restored after it, because
        // setting a background drawable on an Android view can replace the view's padding with the
        // drawable's own.
        int left = dailyHintText.getPaddingLeft();
        int top = dailyHintText.getPaddingTop();
        int right = dailyHintText.getPaddingRight();
        int bottom = dailyHintText.getPaddingBottom();

        dailyHintText.setBackgroundResource(dailyLocked ? R.drawable.hint_locked_bg : R.drawable.hint_unlocked_bg);

        dailyHintText.setPadding(left, top, right, bottom);
        dailyHintText.setTextColor(ResourcesHelper.getColor(dailyLocked ? R.color.daily_hint_locked_text : R.color.daily_hint_unlocked_text));

        CrashReporter.logBreadcrumb("MainFragment", "lockDailyPuzzle after");
    }

    /**
     * Creates and shows the PlayFragment, using the selection as the starting tab.
     *
     * @param filterPackTypeId - The filter starting point of the list. See: {@link PlayFragment}.
     */
    private void showPlayScreen(int filterPackTypeId)
    {
        // Callers in this class pass filter 1 for the primary button, 2 for the secondary box and
        // 5 for the promo pack.
        PlayFragment playFragment = PlayFragment.newInstance(filterPackTypeId);

        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        fragmentManager.replace(R.id.fragment_container, playFragment, "PlayFragment");
        fragmentManager.addToBackStack(null);
        fragmentManager.commitAllowingStateLoss();
    }

    /**
     * With the "pack" strategy, the unlock value is read as a pack id and that pack's English name
     * is formatted into the template. If no pack matches, the error goes to Crashlytics and the
     * template is returned unformatted. Any other strategy treats the value as a logo count and
     * formats the remaining number with the lowercase plural. For example, 50 required and 32
     * solved gives 18. isTapMessage selects the dialog variant over the inline text.
     */
    private String buildMultiplayerUnlockText(boolean isTapMessage)
    {
        int multiplayerReqUnlockAt = Config.multiplayer_unlock_at;

        String multiplayerUnlockMsg;

        if (Config.multiplayer_unlock_strategy.equals("pack"))
        {
            if (isTapMessage)
                multiplayerUnlockMsg = ResourcesHelper.getString(R.string.multiplayer_unlock_pack_tap);
            else
                multiplayerUnlockMsg = ResourcesHelper.getString(R.string.multiplayer_unlock_pack);

            Pack pack = Game.packs.getPack(Config.multiplayer_unlock_at);

            if (pack != null)
            {
                multiplayerUnlockMsg = String.format(Locale.US, multiplayerUnlockMsg, pack.getNameEnglish());
            }
            else
            {
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(
                        "Invalid PID in '" + Config.multiplayer_unlock_at + "' in config 'multiplayer_unlock_at'"));
            }
        }
        else
        {
            String logosNeededMsg = null;

            if (isTapMessage)
                logosNeededMsg = ResourcesHelper.getString(R.string.multiplayer_unlock_count_tap);
            else
                logosNeededMsg = ResourcesHelper.getString(R.string.multiplayer_unlock_count);

            int logosNeeded = multiplayerReqUnlockAt - User.getInstance().getSpStats().getLogosSolved();

            multiplayerUnlockMsg = String.format(Locale.US, logosNeededMsg, logosNeeded, ResourcesHelper.getString(R.string.object_plural_lower));
        }

        return multiplayerUnlockMsg;
    }

    @Override
    public void onAuthChanged(AuthHelper ah)
    {
        if (getView() == null) //safety check
            return;

        if (AuthHelper.isAnyLoggedIn())
        {
            //User is logged in

            guestPanel.setVisibility(View.GONE);

            if (loggedInPanel != null)
            {
                loggedInPanel.setVisibility(View.VISIBLE);

                if (ourAppsButton != null && Config.our_apps_realign_onsession)
                {
                    //Align the "Our Apps" button to the right while there is a session
                    RelativeLayout.LayoutParams ourAppsParams = (RelativeLayout.LayoutParams) ourAppsButton.getLayoutParams();
                    // In RelativeLayout, addRule with a subject of 0 removes that rule, so the
                    // button switches from centered to right-aligned instead of keeping both
                    // rules.
                    ourAppsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ourAppsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    ourAppsButton.setLayoutParams(ourAppsParams);

                }
            }

            updateUserInfo();
        }
        else
        {
            guestPanel.setVisibility(View.VISIBLE);
            updateNavigationButtons();

            if (loggedInPanel != null)
            {
                loggedInPanel.setVisibility(View.GONE);


            }

            if (ourAppsButton != null && Config.our_apps_realign_onsession)
            {
                //Center the "Our Apps" button again while there is no session
                RelativeLayout.LayoutParams ourAppsParams = (RelativeLayout.LayoutParams) ourAppsButton.getLayoutParams();
                // Same swap in the other direction: centering is added back and right alignment is
                // removed with a subject of 0.
                ourAppsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ourAppsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                ourAppsButton.setLayoutParams(ourAppsParams);
            }

            if (userNameText != null)
                userNameText.setText("");

            if (userPictureImage != null)
                userPictureImage.setVisibility(View.INVISIBLE);
        }

        rankingButton.setVisibility(AuthHelper.isGoogleLoggedInWithToken() ? View.VISIBLE : View.GONE);
    }

    public void showMatchInvite(MatchInviteObject matchInviteObject)
    {
        // Opens the multiplayer screen for a received match invite, using the same tag, animations
        // and back-stack behavior as the lobby.
        Fragment fragment = MPPlayFragment.createInviteFragment(matchInviteObject);

        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        fragmentManager.replace(R.id.fragment_container, fragment, MPPlayFragment.TAG);
        fragmentManager.addToBackStack(null);
        fragmentManager.commitAllowingStateLoss();
    }

    public void showMultiplayerRoom(MatchWaitDialog.MatchType type)
    {
        // Opens the multiplayer screen already set up for a match of the given type.
        Fragment fragment = MPPlayFragment.createMatchFragment(type);

        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        fragmentManager.replace(R.id.fragment_container, fragment, MPPlayFragment.TAG);
        fragmentManager.addToBackStack(null);
        fragmentManager.commitAllowingStateLoss();
    }

    public void showMultiplayerRoomForPlayer(MatchWaitDialog.MatchType type, MPPlayer player)
    {
        // Opens the multiplayer screen set up for a rematch of the given type against the given
        // player.
        Fragment fragment = MPPlayFragment.createRematchFragment(type, player);

        FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
        fragmentManager.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        fragmentManager.replace(R.id.fragment_container, fragment, MPPlayFragment.TAG);
        fragmentManager.addToBackStack(null);
        fragmentManager.commitAllowingStateLoss();
    }

    /**
     * Does nothing if the mascot, the badge or the primary play label is missing. The layout math
     * waits for the next layout pass, because widths and heights read as zero before the views are
     * measured. The callback also checks that the fragment is still attached, since it runs later.
     */
    public void positionBadgeViews(final View targetButton, final ImageView mascot, final ImageView battleBadge)
    {
        if (mascot == null || battleBadge == null || primaryPlayLabel == null)
            return;

        mascot.setVisibility(View.VISIBLE);
        battleBadge.setVisibility(View.VISIBLE);

        AppUtils.runOnNextLayout(battleBadge, () -> {
            if (getActivity() == null || !isAdded())
                return;

            RelativeLayout.LayoutParams battleParams = (RelativeLayout.LayoutParams) battleBadge.getLayoutParams();
            RelativeLayout.LayoutParams primaryPlayLabelParams = (RelativeLayout.LayoutParams) primaryPlayLabel.getLayoutParams();
            RelativeLayout.LayoutParams targetButtonParams = (RelativeLayout.LayoutParams) targetButton.getLayoutParams();
            RelativeLayout.LayoutParams mascotParams = (RelativeLayout.LayoutParams) mascot.getLayoutParams();

            //Extra room taken by a visible promo button
            int secondaryRoomOffset = 0;

            // A visible promo button pushes the target button down by its height plus its top and
            // bottom margins, so that amount is added to both top margins below.
            if (promoButton != null && promoButton.getVisibility() == View.VISIBLE)
            {
                RelativeLayout.LayoutParams promoButtonParams = (RelativeLayout.LayoutParams) promoButton.getLayoutParams();

                //Height and top/bottom margins
                secondaryRoomOffset += promoButtonParams.topMargin + promoButtonParams.bottomMargin + promoButton.getHeight();
            }

            //Setup badge left position
            battleParams.leftMargin = AppInfo.getInstance().getScreenWidth() / 2 + targetButton.getWidth() / 2 - battleBadge.getWidth() + 15;


            //Ensure clear space with possible promo button
            battleParams.topMargin =
                    primaryPlayLabel.getHeight()
                            + primaryPlayLabelParams.topMargin
                            + primaryPlayLabelParams.bottomMargin
                            + secondaryRoomOffset
                            + targetButtonParams.topMargin;

            battleBadge.setLayoutParams(battleParams);
            battleBadge.setRotation(15);

            //Center the mascot on the badge
            mascotParams.leftMargin = AppInfo.getInstance().getScreenWidth() / 2 + targetButton.getWidth() / 2 - battleBadge.getWidth() / 2 - mascot.getWidth() / 2 + 15;

            //Ensure clear space with possible promo button
            mascotParams.topMargin =
                    primaryPlayLabel.getHeight()
                            + primaryPlayLabelParams.topMargin
                            + primaryPlayLabelParams.bottomMargin
                            + targetButtonParams.topMargin
                            + secondaryRoomOffset
                            + battleBadge.getHeight() / 2
                            - mascotImage.getHeight() / 2;


            mascot.setLayoutParams(mascotParams);

            mascot.setImageResource(R.drawable.mascot);


            battleBadge.setVisibility(View.VISIBLE);

            // Multiplayer mode always gets the multiplayer badge. With a locked daily, the mascot
            // is hidden, animations are cleared and the method returns before any new animation is
            // scheduled. An available daily gets the daily badge and falls through to both
            // animations.
            if (ConfigManager.getInstance().isMultiplayerModeActive())
            {
                battleBadge.setImageDrawable(getResources().getDrawable(R.drawable.multiplayer_badge));
            }
            else
            {
                if (!Game.daily_puzzle.isDailyAvailable())
                {
                    mascot.setVisibility(View.INVISIBLE);
                    battleBadge.setImageDrawable(getResources().getDrawable(R.drawable.daily_locked_badge));

                    mascot.clearAnimation();
                    battleBadge.clearAnimation();

                    return;
                }

                //Show the daily puzzle icons
                battleBadge.setImageDrawable(getResources().getDrawable(R.drawable.daily_badge));
            }


            //Animate the mascot after layout
            AppUtils.runOnNextLayout(mascot, () -> ViewAnimationHelper.animate(mascot, 10000, new int[]{30, 50}, new ViewAnimationHelper.AnimationSpec(2, 18)));


            //After layout occurs, animate the badge
            AppUtils.runOnNextLayout(battleBadge, () -> ViewAnimationHelper.animate(battleBadge, 1000, new int[]{37, 50}, new ViewAnimationHelper.AnimationSpec(5)));
        });
    }

    private void onViewsReady()
    {
    }

    /**
     * Handles two events: DAILY_UPDATED refreshes the daily button, and USER_UPDATED refreshes the
     * user info, the tutorial flag and the multiplayer section. All other GameEvent values are
     * ignored.
     */
    private void handleAppEvent(GameEvent h)
    {
        if (h == GameEvent.DAILY_UPDATED)
        {
            updateDailyPuzzleButton();
            LogHelper.logDebug(EventBus.TAG, "Event: " + h + " -- MainFragment");
        }
        else if (h == GameEvent.USER_UPDATED)
        {
            updateUserInfo();
            showTutorialIfSolved();
            updateMultiplayerSection();

            LogHelper.logDebug(EventBus.TAG, "Event: " + h + " -- MainFragment");
        }
    }
}
