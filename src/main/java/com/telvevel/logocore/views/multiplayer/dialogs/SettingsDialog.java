package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;

import app.lanvitec.CrossPromoteHelper;
import app.ratedialog.RateUsHelper;

import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreHost;
import app.resources.store.StoreProduct;

public class SettingsDialog extends MatchDialog implements AuthHelper.AuthHelperListener {
    private View loggedInSection;
    private View loggedOutSection;
    /**
     * Captured in onCreateView and read by facebookLoginCallback to show error dialogs. It stays
     * null until the view is created.
     */
    private Activity activity;
    /**
     * Counts taps on the app title since the last toggle. It is reset to 0 each time the view is
     * built and after every tenth tap.
     */
    private int tapCount;
    private AuthHelper loginHelper;
    private TextView loginStatusText;
    private TextView nameText;
    private ImageView profileImage;
    private AutoResizeTextView levelText;

    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Returns the activity's MatchFlowController when the activity implements MatchFlowHost,
     * otherwise null. Callers skip their work on null.
     */
    private MatchFlowController getSettingsHost() {
        if (getActivity() instanceof MatchFlowController.MatchFlowHost) {
            return ((MatchFlowController.MatchFlowHost) getActivity()).getMatchFlowController();
        }

        return null;
    }

    public static SettingsDialog newInstance() {
        SettingsDialog dialog = new SettingsDialog();
        return dialog;
    }

    /**
     * Runs on every view teardown, whether or not startTracking was called.
     */
    private void notifyHostSettingsClosed() {
        MatchFlowController controller = getSettingsHost();

        if (controller != null) {
            controller.release();
        }
    }

    /**
     * Does nothing when there is no User instance. It relies on bindViews having looked up
     * nameText, levelText and profileImage, and passes 100 as the picture size.
     */
    private void refreshUserInfo() {
        User user = User.getInstance();
        if (user == null) {
            return;
        }

        nameText.setText(user.getName());

        MPPlayer.setPlayerLevel(levelText, user.getLevel());
        MPPlayer.setProfileRoundImageView(profileImage, user.getPicture(), 100);
    }

    /**
     * The callback is set before start, so the result of the flow started with source
     * "mp_settings_screen" reaches facebookLoginCallback. Nothing happens when the activity has no
     * controller.
     */
    public void startTracking() {
        MatchFlowController controller = getSettingsHost();

        if (controller != null) {
            controller.setCallback(facebookLoginCallback);
            controller.start("mp_settings_screen");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set in onCreate, before onCreateDialog builds the Dialog with
        // getTheme().
        setStyle(STYLE_NORMAL, R.style.MPDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This Dialog subclass routes the back key to dismissDialog, replacing Dialog's default
        // back handling.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissDialog();
            }
        };

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(true);

        // Stores the window's dialog in dialog2 and adds a key listener to it. The menu key
        // dismisses, and returning true consumes that key; other keys return false and keep their
        // default handling.
        dialog2 = getDialog();

        dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dismissDialog();
                    return true;
                }

                return false;
            }
        });

        activity = getActivity();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_mp_settings, container, false);

        loggedInSection = view.findViewById(R.id.logged_in_section);
        loggedOutSection = view.findViewById(R.id.logged_out_section);

        // bindViews needs both sections. When a layout lacks either one, the other is hidden if
        // present and no account views are bound.
        if (loggedInSection == null || loggedOutSection == null) {
            if (loggedInSection != null) {
                loggedInSection.setVisibility(View.GONE);
            }

            if (loggedOutSection != null) {
                loggedOutSection.setVisibility(View.GONE);
            }
        } else {
            bindViews(view);
        }

        // On ten clicks, enable/disable ads testing
        tapCount = 0;
        View appTitle = view.findViewById(R.id.app_title);
        // The title view is optional, and without it the ads-testing toggle cannot be reached.
        if (appTitle != null) {
            appTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCount++;
                    // Every tenth tap flips the flag: taps 10 and 20 turn it on and back off.
                    // Config.updateRemoveAds is then rerun with the new value stored.
                    if (tapCount >= 10) {
                        tapCount = 0;
                        // toggle ads testing
                        boolean enable = !GamePrefs.shouldShowAdsForTesting();
                        GamePrefs.setShowAdsForTesting(enable);
                        Config.updateRemoveAds(getContext());
                        if (enable) {
                            Toast.makeText(getContext(), "Ads testing enabled", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "Ads testing disabled", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        final ImageView telemetryIcon = (ImageView) view.findViewById(R.id.telemetry_icon);
        final TextView telemetryText = (TextView) view.findViewById(R.id.telemetry_text);
        // The text and icon mirror AppInfo's telemetry flag. The click handler flips the flag and
        // reads it back, so the labels always show the stored value.
        telemetryText.setText(AppInfo.getInstance().isTelemetryEnabled() ? R.string.telemetry_on : R.string.telemetry_off);
        telemetryIcon.setImageResource(AppInfo.getInstance().isTelemetryEnabled() ? R.drawable.ic_telemetry_on : R.drawable.ic_telemetry_off);

        view.findViewById(R.id.telemetry_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.getInstance().setTelemetryEnabled(!AppInfo.getInstance().isTelemetryEnabled());
                telemetryText.setText(AppInfo.getInstance().isTelemetryEnabled() ? R.string.telemetry_on : R.string.telemetry_off);
                telemetryIcon.setImageResource(AppInfo.getInstance().isTelemetryEnabled() ? R.drawable.ic_telemetry_on : R.drawable.ic_telemetry_off);
            }
        });

        final ImageView loggingIcon = (ImageView) view.findViewById(R.id.logging_icon);
        final TextView loggingText = (TextView) view.findViewById(R.id.logging_text);
        // Same pattern as telemetry, applied to the logging flag.
        loggingText.setText(AppInfo.getInstance().isLoggingEnabled() ? R.string.logging_on : R.string.logging_off);
        loggingIcon.setImageResource(AppInfo.getInstance().isLoggingEnabled() ? R.drawable.ic_logging_on : R.drawable.ic_logging_off);

        view.findViewById(R.id.logging_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.getInstance().setLoggingEnabled(!AppInfo.getInstance().isLoggingEnabled());
                loggingText.setText(AppInfo.getInstance().isLoggingEnabled() ? R.string.logging_on : R.string.logging_off);
                loggingIcon.setImageResource(AppInfo.getInstance().isLoggingEnabled() ? R.drawable.ic_logging_on : R.drawable.ic_logging_off);
            }
        });

        // Hidden once ads are removed or in-app purchases are off. A tap does nothing when no
        // "remove_ads" product is found. Otherwise the activity must provide a StoreHost at tap time.
        View removeAds = view.findViewById(R.id.remove_ads_button);

        if (Config.hasRemoveAds() || !Config.iap_enabled) {
            removeAds.setVisibility(View.GONE);
        } else {
            removeAds.setVisibility(View.VISIBLE);
        }

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreProduct product = StoreCatalog.getProduct("remove_ads");

                if (product != null) {
                    StoreHost.StoreHostProvider host = (StoreHost.StoreHostProvider) getActivity();
                    host.getStoreHost().purchase(product, "settings");
                }
            }
        });

        // The activity must implement CrossPromoteHelper.HelperHost. The helper fetched here
        // decides whether the button shows and also handles its taps.
        CrossPromoteHelper helper = ((CrossPromoteHelper.HelperHost) getActivity()).getHelper();

        View ourAppsButton = view.findViewById(R.id.our_apps_button);

        if (!helper.hasOurApps()) {
            ourAppsButton.setVisibility(View.GONE);
        } else {
            ourAppsButton.setVisibility(View.VISIBLE);
        }

        ourAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.showOurApps();
            }
        });

        // Rate Us
        View rateUsButton = view.findViewById(R.id.rate_us_button);

        // The button shows only when the helper allows rating and Config.settings_rate_us_enabled
        // is on. The click handler fetches the helper from the activity again at tap time and
        // passes the source "mp_settings_dialog".
        if (((RateUsHelper.HelperProvider) getActivity()).getRateUsHelper().canRate() && Config.settings_rate_us_enabled) {
            rateUsButton.setVisibility(View.VISIBLE);
        } else {
            rateUsButton.setVisibility(View.GONE);
        }

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RateUsHelper.HelperProvider) getActivity()).getRateUsHelper().showWithSource("mp_settings_dialog");
            }
        });

        view.findViewById(R.id.facebook_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openFacebookPage(v.getContext());
            }
        });

        View imageCredits = view.findViewById(R.id.image_credits_button);
        // Without image credits the button is hidden and gets no listener. Otherwise a tap opens
        // imageCreditsUrl with an ACTION_VIEW intent in a new task.
        if (Config.has_image_credits) {
            imageCredits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.imageCreditsUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            imageCredits.setVisibility(View.GONE);
        }

        View copyrightButton = view.findViewById(R.id.copyright_button);

        // Optional in the layout. The name is fully qualified because the imported DialogHelper is
        // the helpers package class, not this one.
        if (copyrightButton != null) {
            copyrightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.telvevel.logocore.views.dialogs.DialogHelper.showCopyrightDialog(getActivity().getSupportFragmentManager());
                }
            });
        }

        view.findViewById(R.id.report_problem_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendEmail(getActivity(), "Problem Report");
            }
        });

        View followButton = view.findViewById(R.id.follow_button);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow page is opened only from the callback given to runIfOnline.
                AppUtils.runIfOnline(getActivity(), new AppUtils.VoidCallback() {
                    @Override
                    public void call() {
                        AppUtils.openTwitterFollow(getActivity());
                    }
                });
            }
        });

        // Registered after every view is set up, so onAuthChanged has views to update. It is
        // removed again in onDestroyView.
        loginHelper = ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper();
        loginHelper.addListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters first, so auth changes stop reaching this dialog once its views are gone,
        // then releases the flow controller.
        super.onDestroyView();

        loginHelper.removeListener(this);
        notifyHostSettingsClosed();
    }

    /**
     * Called only when both sections exist.
     */
    private void bindViews(View view) {
        // Show the logged-in section and the service the user logged in with (Facebook or Google)
        loggedInSection.setVisibility(AuthHelper.isAnyLoggedIn() ? View.VISIBLE : View.GONE);
        loggedOutSection.setVisibility(AuthHelper.isAnyLoggedIn() ? View.GONE : View.VISIBLE);

        loginStatusText = (TextView) view.findViewById(R.id.login_status_text);
        // Replaces the literal "[login_service]" in the logged_in_with text with the facebook
        // string resource for a Facebook login, otherwise with the google one.
        loginStatusText.setText(ResourcesHelper.getString(R.string.logged_in_with).replace("[login_service]", ResourcesHelper.getString(AuthHelper.isFacebookLoggedIn() ? R.string.facebook : R.string.google)));

        RelativeLayout manageFacebookAccount = (RelativeLayout) view.findViewById(R.id.manage_account_button);
        manageFacebookAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper().refresh();

                // Restart the app
                Intent mStartActivity = getContext().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                // After the auth helper refreshes, NEW_TASK with CLEAR_TASK clears the current
                // task and starts the launch activity fresh.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(mStartActivity);
            }
        });

        Button refreshProfileButton = (Button) view.findViewById(R.id.refresh_profile_button);
        // Refreshing the profile starts the match-flow tracking through startTracking.
        View.OnClickListener callToFacebookApi = clicked -> startTracking();
        refreshProfileButton.setOnClickListener(callToFacebookApi);

        profileImage = (ImageView) view.findViewById(R.id.profile_picture);
        nameText = (TextView) view.findViewById(R.id.user_name);
        levelText = (AutoResizeTextView) view.findViewById(R.id.user_level);

        // User details are filled in only when logged in; otherwise the views keep the layout's
        // defaults.
        if (AuthHelper.isAnyLoggedIn()) {
            refreshUserInfo();
        }
    }

    /**
     * Returns early when no logged-in section was found. Unlike bindViews, it substitutes the
     * literal "Facebook" or "Google" rather than a string resource, and it runs refreshUserInfo
     * whether or not anyone is logged in.
     */
    @Override
    public void onAuthChanged(AuthHelper loginHelper) {
        if (loggedInSection == null) {
            return;
        }

        boolean loggedIn = AuthHelper.isAnyLoggedIn();

        loggedInSection.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        loggedOutSection.setVisibility(loggedIn ? View.GONE : View.VISIBLE);

        loginStatusText.setText(ResourcesHelper.getString(R.string.logged_in_with).replace("[login_service]", AuthHelper.isFacebookLoggedIn() ? "Facebook" : "Google"));

        refreshUserInfo();
    }

    /**
     * Success needs no action here. On error, a non-empty message is shown in an info dialog once
     * the activity is known, and every error is logged under TAG.
     */
    private AuthManager.ResultCallback facebookLoginCallback = new AuthManager.ResultCallback() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onError(String errorMessage) {
            if (activity != null && !errorMessage.isEmpty()) {
                DialogHelper.showInfo(activity, errorMessage);
            }

            LogHelper.logErrorMessage(TAG, "Facebook Login Error occurred: " + errorMessage);
        }
    };
}
