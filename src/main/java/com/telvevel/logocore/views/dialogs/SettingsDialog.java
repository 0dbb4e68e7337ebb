/*
 * A settings dialog that gathers account, privacy, purchase, language and support actions on one
 * screen. onCreateView finds each control, sets its visibility from Config flags and helpers on
 * the host activity, and wires its click handler. The host activity is cast without checks to the
 * AuthHelper, StoreHost, CrossPromoteHelper and RateUsHelper provider interfaces. onCreateView
 * registers on the EventBus and as an AuthHelper listener; onDestroyView removes both and disposes
 * the Rx subscriptions, so the two methods must stay paired. Login changes arrive either from
 * AuthHelper or as a USER_UPDATED event, and both routes redraw the session area through
 * onAuthChanged.
 */
package com.telvevel.logocore.views.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.GameResetHelper;
import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;

import app.lanvitec.CrossPromoteHelper;
import app.ratedialog.RateUsHelper;
import com.telvevel.logocore.R;
import app.resources.store.StoreCatalog;
import app.resources.store.StoreHost;
import app.resources.store.StoreProduct;

import java.util.ArrayList;

public class SettingsDialog extends BaseDialog implements AuthHelper.AuthHelperListener, OfflineModeDialog.OfflineModeListener {
    public static final String TAG = SettingsDialog.class.getSimpleName();

    /**
     * Holds the Rx subscriptions that GameResetHelper.confirmReset adds, so they end when the view
     * is destroyed.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    private View loggedInView;
    private View loggedOutView;
    private ImageView avatarImage;
    private TextView nameText;
    private Button signOutButton;
    private TextView subtitleText;
    private View signInButton;
    private View signUpButton;
    /**
     * Counts taps on the developer area. It returns to 0 on every tenth tap and whenever the view
     * is created.
     */
    private int tapCount;
    private View supportView;
    private TextView offlineModeText;
    private AuthHelper authHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        super.onCreateView(inflater, parent, bundle);

        dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        // The menu key closes the dialog and is consumed by returning true. Returning false for
        // other keys leaves their default handling in place, so back still cancels the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dismissAllowingStateLoss();
                    return true;
                }

                return false;
            }
        });
        setCancelable(true);

        // onDestroyView undoes this subscription with EventBus.unsubscribe(this).
        EventBus.subscribe(this, GameEvent.class, (GameEvent gameEvent) -> {
            onEvent(gameEvent);
        });
        // A new container is created for each view, because a disposed CompositeDisposable also
        // disposes anything added to it later.
        disposables = new io.reactivex.disposables.CompositeDisposable();

        View root = inflater.inflate(R.layout.settingsDialog, parent, false);


        this.loggedInView = root.findViewById(R.id.loggedInContainer);
        this.loggedOutView = root.findViewById(R.id.loggedOutContainer);
        this.signOutButton = root.findViewById(R.id.signOutButton);
        this.avatarImage = root.findViewById(R.id.userAvatar);
        this.nameText = root.findViewById(R.id.userName);
        this.subtitleText = root.findViewById(R.id.loggedInWithText);
        this.signInButton = root.findViewById(R.id.settingsFacebookLogin);
        this.signUpButton = root.findViewById(R.id.settingsGoogleLogin);



        // The session area is refreshed only when both containers exist. A layout that has just
        // one of them gets that one hidden.
        if(this.loggedInView != null && this.loggedOutView != null) {
            refreshSessionViews();
        } else {
            if(loggedInView != null)
                this.loggedInView.setVisibility(View.GONE);

            if(loggedOutView != null)
                this.loggedOutView.setVisibility(View.GONE);
        }

        this.tapCount = 0;

        View developerView = root.findViewById(R.id.developerArea);

        if(developerView != null) {

                // Ten taps toggle ads testing
                developerView.setOnClickListener((View v) -> {
                    this.tapCount++;

                    // Taps 1 to 9 do nothing. On tap 10 the counter resets and the ads-testing
                    // flag flips, and tap 20 flips it back.
                    if(tapCount >= 10) {
                        this.tapCount = 0;

                        boolean showAds = !GamePrefs.shouldShowAdsForTesting();

                        GamePrefs.setShowAdsForTesting(showAds);
                        Config.updateRemoveAds(getContext());

                        if(showAds) {
                            Toast.makeText(getContext(), "Ads testing enabled", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getContext(), "Ads testing disabled", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        }

        View closeButton = root.findViewById(R.id.closeButton);
        closeButton.setOnClickListener((View v) -> {
            dismissAllowingStateLoss();
        });

        ImageView iconTelemetry        = root.findViewById(R.id.telemetryIcon);
        TextView textTelemetry = root.findViewById(R.id.telemetryText);

        // The label and the icon both read the stored flag. The click handler flips the flag first
        // and then reads it again, so the row always matches what is stored.
        textTelemetry.setText(AppInfo.getInstance().isTelemetryEnabled() ? R.string.telemetryOn : R.string.telemetryOff );
        iconTelemetry.setImageResource(AppInfo.getInstance().isTelemetryEnabled() ? R.drawable.telemetryOnIcon : R.drawable.telemetryOffIcon);

        root.findViewById(R.id.telemetryToggle).setOnClickListener((View v) -> {
            AppInfo.getInstance().setTelemetryEnabled(!AppInfo.getInstance().isTelemetryEnabled());
            textTelemetry.setText(AppInfo.getInstance().isTelemetryEnabled() ? R.string.telemetryOn : R.string.telemetryOff);
            iconTelemetry.setImageResource(AppInfo.getInstance().isTelemetryEnabled() ? R.drawable.telemetryOnIcon : R.drawable.telemetryOffIcon);
        });


        ImageView icon = root.findViewById(R.id.loggingIcon);
        TextView text = root.findViewById(R.id.loggingText);

        // The logging row works the same way as the telemetry row: it reads the flag on creation
        // and flips then re-reads it on each click.
        text.setText(AppInfo.getInstance().isLoggingEnabled() ? R.string.loggingOn : R.string.loggingOff );
        icon.setImageResource(AppInfo.getInstance().isLoggingEnabled() ? R.drawable.loggingOnIcon : R.drawable.loggingOffIcon);

        root.findViewById(R.id.loggingToggle).setOnClickListener((View v) -> {
            AppInfo.getInstance().setLoggingEnabled(!AppInfo.getInstance().isLoggingEnabled());
            text.setText(AppInfo.getInstance().isLoggingEnabled() ? R.string.loggingOn : R.string.loggingOff);
            icon.setImageResource(AppInfo.getInstance().isLoggingEnabled() ? R.drawable.loggingOnIcon : R.drawable.loggingOffIcon);
        });

        View removeAds = root.findViewById(R.id.removeAdsButton);
        // The button is hidden once remove-ads is owned or when in-app purchases are off. A click
        // does nothing if the catalog has no "remove_ads" product. The host must implement
        // StoreHost.StoreHostProvider.
        removeAds.setVisibility(Config.hasRemoveAds() || !Config.iap_enabled ? View.GONE : View.VISIBLE);
        removeAds.setOnClickListener((View v) -> {
            StoreProduct product = StoreCatalog.getProduct("remove_ads");
            if(product != null) {
                ((StoreHost.StoreHostProvider)getActivity()).getStoreHost().purchase(product, "settings");
            }
        });

        View offlineMode = root.findViewById(R.id.offlineModeButton);
        offlineModeText = (TextView) root.findViewById(R.id.offlineModeText);

        // When the server has not enabled offline mode, the row is hidden and gets no click
        // handler.
        if(!Config.is_offline_mode_enabled_by_server) {
            offlineMode.setVisibility(View.GONE);
        }
        else {
            // The label is filled here and refreshed later through onOfflineModeChanged.
            refreshOfflineModeText();

            offlineMode.setOnClickListener((View v) -> {
                if(getActivity() == null) {
                    return;
                }

                // Show offline mode dialog
                boolean success = DialogHelper.showConfirmDialog(getChildFragmentManager(), true);

                if(success) {
                    GamePrefs.setOfflineModeDialogSeen(true);
                    
                    EventLogger.logEventParam(getActivity(), "offline_mode_dialog_show", "source", "settings");
                }
            });
        }

        // The host activity must implement CrossPromoteHelper.HelperHost. The click checks
        // hasOurApps again before opening the list.
        final CrossPromoteHelper crossPromote = ((CrossPromoteHelper.HelperHost) getActivity()).getHelper();
        View otherApps = root.findViewById(R.id.otherAppsButton);
        otherApps.setVisibility(crossPromote.hasOurApps() ? View.VISIBLE : View.GONE);
        otherApps.setOnClickListener((View v) -> {
            if(crossPromote.hasOurApps()) {
                crossPromote.showOurApps();
            }
        });

        TextView buildVersionText = root.findViewById(R.id.packsInfoText);
        if (buildVersionText != null) {
            // packsInfo is a format string, and its placeholder receives the plural pack-object
            // name.
            buildVersionText.setText(String.format(ResourcesHelper.getString(R.string.packsInfo), ResourcesHelper.getString(R.string.packObjectPlural)));
        }

        root.findViewById(R.id.resetAccountButton).setOnClickListener((View v) -> {
            // Passing disposables ties the reset's subscriptions to this view's lifetime.
            GameResetHelper.confirmReset(getActivity(), disposables);
        });

        View rateView = root.findViewById(R.id.rateUsButton);
        // The row appears only when the rate helper allows rating and the config flag is on. The
        // click handler is attached in either case, but a GONE row cannot be tapped.
        if(((RateUsHelper.HelperProvider)getActivity()).getRateUsHelper().canRate() && Config.settings_rate_us_enabled) {
            rateView.setVisibility(View.VISIBLE);
        }
        else {
            rateView.setVisibility(View.GONE);
        }

        rateView.setOnClickListener((View v) -> {
            ((RateUsHelper.HelperProvider)getActivity()).getRateUsHelper().showWithSource("settings_dialog");
        });

        root.findViewById(R.id.facebookPageButton).setOnClickListener((View v) -> {
            AppUtils.openFacebookPage(v.getContext());
        });

        View imageCreditsView = root.findViewById(R.id.imageCreditsButton);
        // The image-credits page opens in a new task. When credits are disabled the row is hidden
        // and gets no handler.
        if(Config.has_image_credits) {
            imageCreditsView.setOnClickListener((View v) -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.imageCreditsUrl));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(i);
            });
        }
        else {
            imageCreditsView.setVisibility(View.GONE);
        }

        // copyright
        View copyrightView = root.findViewById(R.id.copyrightButton);
        if(copyrightView != null) {
            copyrightView.setOnClickListener((View v) -> {
                // Uses the activity's fragment manager, not the child manager used for the
                // offline-mode dialog.
                DialogHelper.showCopyrightDialog(getActivity().getSupportFragmentManager());
            });
        }

        root.findViewById(R.id.problemReportButton).setOnClickListener((View v) -> {
            AppUtils.sendEmail(getActivity(), "Problem Report");
        });

        root.findViewById(R.id.twitterButton).setOnClickListener((View v) -> {
            AppUtils.runIfOnline(getActivity(), () -> {
                AppUtils.openTwitterFollow(getActivity());
            });
        });

        Spinner spinner = root.findViewById(R.id.languageSpinner);
        if(Config.localization_enabled) {
            spinner.setAdapter(new LanguageAdapter(getActivity(), Config.localization_languages));
            // The current language is selected before the listener is attached.
            spinner.setSelection(LocaleHelper.getLanguageIndex());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Reselecting the current index is ignored, including the callback a Spinner
                    // delivers after its first layout. setLanguage therefore runs only when the
                    // user picks a different language.
                    if(position != LocaleHelper.getLanguageIndex()) {
                        LocaleHelper.setLanguage(SettingsDialog.this.getActivity(), Config.localization_languages.get(position).getCode());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });

            spinner.setVisibility(View.VISIBLE);
        }
        else {
            spinner.setVisibility(View.GONE);
        }

        supportView = root.findViewById(R.id.appInfoButton);
        if (supportView != null) {
            supportView.setOnClickListener((View v) -> {
                DialogHelper.showAppInfoDialog(getActivity().getSupportFragmentManager());
            });
        }

        // The auth listener is added last and removed in onDestroyView. Until this line runs,
        // authHelper is null, and onEvent checks for that.
        authHelper = ((AuthHelper.AuthHelperProvider)getActivity()).getAuthHelper();
        authHelper.addListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        authHelper.removeListener(this);
        EventBus.unsubscribe(this);

        // Logs how many subscriptions are held before disposing all of them.
        if(disposables != null) {
            LogHelper.logDebug("GameResetHelper", "SettingsDialog Total disposable instances: " + disposables.size());
            disposables.dispose();
        }
    }

    private void refreshSessionViews() {
        // Exactly one of the two containers is visible, chosen by whether any login is active.
        this.loggedInView.setVisibility(AuthHelper.isAnyLoggedIn() ? View.VISIBLE : View.GONE);
        this.loggedOutView.setVisibility(AuthHelper.isAnyLoggedIn() ? View.GONE : View.VISIBLE);

        styleSessionButtons();

        // The subtitle names Facebook when that login is active and Google otherwise. It is set
        // even when logged out, but then it sits in the hidden container.
        subtitleText.setText(ResourcesHelper.getString(R.string.loggedInWith).replace("[login_service]", ResourcesHelper.getString(AuthHelper.isFacebookLoggedIn() ? R.string.loginServiceFacebook : R.string.loginServiceGoogle)));

        if(getActivity() != null) {

            // The sign-out button calls refresh() on the host's AuthHelper. Handlers look the
            // helper up again at click time instead of capturing it.
            signOutButton.setOnClickListener((View v) -> {
                ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper().refresh();
            });

            signInButton.setOnClickListener((View v
                    ) -> {
                        ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper().loginWithFacebook("settings_screen");
                    }
            );

            signUpButton.setOnClickListener((View v) -> {
                ((AuthHelper.AuthHelperProvider) getActivity()).getAuthHelper().loginWithGoogle("settings_screen");
            });
        }

        // The name is replaced only when it is not null, so the existing text stays otherwise. The
        // avatar loads only while a login is active.
        if(AuthHelper.isAnyLoggedIn()) {
            if(User.getInstance().getName() != null)
                nameText.setText(User.getInstance().getName());

            AppUtils.loadPlayerImage(User.getInstance().getPicture(), avatarImage);
        }
    }

    private void refreshOfflineModeText() {
        // The label shows the user's own offline-mode choice, not the server flag checked in
        // onCreateView.
        offlineModeText.setText(ResourcesHelper.getString(Config.is_offline_mode_enabled_by_user ? R.string.offlineModeOn : R.string.offlineModeOff));
    }

    @Override
    public void onOfflineModeChanged() {
        // Called as the OfflineModeListener so the label follows a change made in the offline-mode
        // dialog.
        refreshOfflineModeText();
    }

    /**
     * Returns early when there is no activity, because the icons need its application context.
     * Both button views must be LButton instances for the casts to succeed.
     */
    public void styleSessionButtons() {
        if(getActivity() == null) {
            return;
        }

        AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.googleIcon, "left", (LButton)signUpButton);

        AppUtils.setButtonIcon(getActivity().getApplicationContext(), R.drawable.facebookIcon, "left", (LButton)signInButton);
    }

    /**
     * Supplies language rows to the spinner and uses the same view for the closed spinner and its
     * drop-down. A ViewHolder kept in each row's tag avoids repeated view lookups.
     */
    public static class LanguageAdapter extends ArrayAdapter<LocaleHelper.SupportedLanguage> implements SpinnerAdapter {
        public static class ViewHolder {
            public TextView title;
            public View extraContainer;
            public ImageView icon;
            public TextView subtitle;
        }

        private Context context;
        private ArrayList<LocaleHelper.SupportedLanguage> languages;

        public LanguageAdapter(Context context, ArrayList<LocaleHelper.SupportedLanguage> languages) {
            super(context, R.layout.languageSpinnerItem, languages);
            this.context = context;
            this.languages = languages;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and its holder built only when there is no view to recycle. A
            // recycled view brings its holder back through getTag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.languageSpinnerItem, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                holder.extraContainer = convertView.findViewById(R.id.languageExtraContainer);
                holder.icon = (ImageView) convertView.findViewById(R.id.languageIcon);
                holder.subtitle = (TextView) convertView.findViewById(R.id.languageName);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            LocaleHelper.SupportedLanguage language = languages.get(position);

            // Two row layouts are supported. If the layout has the extra container, the name goes
            // into the subtitle and getId() sets the icon's background resource; otherwise the
            // name goes into the title, and getId() supplies the title's leading drawable.
            if(holder.extraContainer != null) {
                holder.subtitle.setText(language.getName());
                holder.icon.setBackgroundResource(language.getId());
            }
            else {
                holder.title.setText(language.getName());

                // From API 17 the drawable is placed at the start edge, which is the right side in
                // right-to-left locales. Older versions always place it on the left.
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(language.getId(), 0, 0, 0);
                }
                else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(language.getId(), 0, 0, 0);
                }

                // Sets 20 dp between the drawable and the text, and 5 dp of left padding with 0 on
                // the other sides.
                holder.title.setCompoundDrawablePadding((int) AppUtils.dpToPx(20, context));
                holder.title.setPadding((int) AppUtils.dpToPx(5, context), 0, 0, 0);
            }

            return convertView;
        }
    }

    /**
     * Only USER_UPDATED is acted on, and only once authHelper has been assigned at the end of
     * onCreateView.
     */
    private void onEvent(GameEvent event) {

        if (event == GameEvent.USER_UPDATED) {

            if (this.authHelper != null) {
                onAuthChanged(this.authHelper);
                LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- SettingsDialog");
            }

        }
    }

    @Override
    public void onAuthChanged(AuthHelper helper) {

        // Layouts without the session area skip the whole update.
        if(loggedInView == null) {
            return;
        }

        LogHelper.logDebug(TAG, "setSessionView called");

        boolean isLoggedIn = AuthHelper.isAnyLoggedIn();
        loggedInView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        loggedOutView.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);

        styleSessionButtons();

        // Unlike refreshSessionViews, this uses the literal service names instead of string
        // resources and does not reattach the button handlers.
        subtitleText.setText(ResourcesHelper.getString(R.string.loggedInWith).replace("[login_service]", AuthHelper.isFacebookLoggedIn() ? "Facebook" : "Google"));

        if(User.getInstance().getName() != null)
            this.nameText.setText(User.getInstance().getName());

        // The avatar is reloaded on every call, whether or not a login is active.
        AppUtils.loadPlayerImage(User.getInstance().getPicture(), avatarImage);
    }


}
