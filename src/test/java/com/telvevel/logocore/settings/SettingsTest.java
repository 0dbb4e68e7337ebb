package com.telvevel.logocore.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.google.gson.JsonParser;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.SplashActivity;
import com.telvevel.logocore.views.dialogs.OfflineModeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import play.billing.BillingService;

import standin.gameserver.GameServer;
import standin.gameserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsOpenFromTheButtonAndTheMenuKeyAndSwitchSound() throws Exception {
        FragmentActivity activity = Steps.start();
        View settings = Steps.openSettings(activity);
        // The starting value is read rather than assumed, so the test holds whichever way the
        // toggle begins.
        boolean telemetry = AppInfo.getInstance().isTelemetryEnabled();

        settings.findViewById(R.id.telemetryToggle).performClick();

        assertEquals(!telemetry, AppInfo.getInstance().isTelemetryEnabled());
        // The label follows the new state: a true starting value flips to false and reads "Sound
        // off".
        assertEquals(telemetry ? "Sound off" : "Sound on", ((TextView) settings.findViewById(R.id.telemetryText)).getText().toString());
        settings.findViewById(R.id.closeButton).performClick();
        Steps.idle();
        // The menu key reopens the panel after the close button has dismissed it.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Steps.idle();
        assertNotNull(Steps.dialog(activity, "settings"));
    }

    /** On a small screen each state line sits beside its button, and the panel scrolls to its last row. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void stateLinesSitBesideTheirButtonsAndThePanelScrollsToTheLanguages() throws Exception {
        FragmentActivity activity = Steps.start();
        View settings = Steps.openSettings(activity);
        Steps.idle();

        // Each call checks both texts and their side-by-side placement.
        assertBeside(settings, R.id.loggingToggle, R.id.loggingText, "Notifications", "Notifications on");
        assertBeside(settings, R.id.offlineModeButton, R.id.offlineModeText, "Offline mode", "Offline mode off");
        assertBeside(settings, R.id.telemetryToggle, R.id.telemetryText, "Sound", "Sound on");
        View languages = settings.findViewById(R.id.languageSpinner);
        Rect shown = new Rect();
        // Before scrolling, the spinner is either off screen or clipped to less than its own
        // height.
        assertFalse(languages.getGlobalVisibleRect(shown) && shown.height() == languages.getHeight());
        // Scrolling by the full height of the content reaches the bottom, which brings the last
        // row wholly into view.
        settings.scrollTo(0, ((ViewGroup) settings).getChildAt(0).getHeight());
        assertTrue(languages.getGlobalVisibleRect(shown) && shown.height() == languages.getHeight());
    }

    /** The button and its state line read as given, the line to the right of the button and level with it. */
    public static void assertBeside(View panel, int buttonId, int lineId, String button, String line) {
        TextView buttonView = panel.findViewById(buttonId);
        TextView lineView = panel.findViewById(lineId);
        assertEquals(button, buttonView.getText().toString());
        assertEquals(line, lineView.getText().toString());
        // Window coordinates put both views in one space even if their parents differ.
        int[] at = new int[2];
        int[] lineAt = new int[2];
        buttonView.getLocationInWindow(at);
        lineView.getLocationInWindow(lineAt);
        // The vertical centre of the line must fall strictly between the button's top and bottom.
        // For example, a button at y = 100 with height 48 accepts centres from 101 to 147.
        int middle = lineAt[1] + lineView.getHeight() / 2;
        // Horizontally, the line's left edge must be at or past the button's right edge.
        assertTrue(line, lineAt[0] >= at[0] + buttonView.getWidth() && middle > at[1] && middle < at[1] + buttonView.getHeight());
    }

    @Test
    public void linksOpenThePagesAndTheMailApp() throws Exception {
        // The image-credits link is only reached when this flag is on.
        Steps.remoteConfig("{\"has_image_credits\": true}");
        FragmentActivity activity = Steps.start();
        View settings = Steps.openSettings(activity);

        settings.findViewById(R.id.facebookPageButton).performClick();
        Intent page = Steps.lastStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // A page link made of digits only opens the page in the Facebook app instead of a browser.
        assertTrue(page.getDataString(), page.getDataString().matches("fb://page/\\d+"));
        settings.findViewById(R.id.twitterButton).performClick();
        String follow = Steps.lastStarted().getDataString();
        assertTrue(follow, follow.matches("https://twitter\\.com/intent/follow\\?screen_name=\\w+"));
        settings.findViewById(R.id.imageCreditsButton).performClick();
        assertTrue(Steps.lastStarted().getDataString().endsWith("imageCredits"));
        settings.findViewById(R.id.problemReportButton).performClick();
        Intent mail = Steps.lastStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem Report"));
    }

    @Test
    public void offlineModeCopyrightAndSupportInfoOpenTheirDialogs() throws Exception {
        FragmentActivity activity = Steps.start();
        View settings = Steps.openSettings(activity);
        DialogFragment panel = Steps.dialog(activity, "settings");
        boolean offline = Config.is_offline_mode_enabled_by_user;

        settings.findViewById(R.id.offlineModeButton).performClick();
        Steps.idle();
        // The offline dialog is a child of the settings panel, so it is found in the panel's child
        // fragment manager and not in the activity's.
        DialogFragment offlineDialog = (DialogFragment) panel.getChildFragmentManager().findFragmentByTag(OfflineModeDialog.TAG);
        // Clicking btn_dark_theme in this dialog is what flips the user's offline choice, as the
        // next assertion checks.
        offlineDialog.getView().findViewById(R.id.btn_dark_theme).performClick();
        Steps.idle();
        assertEquals(!offline, Config.is_offline_mode_enabled_by_user);
        // The state line shows the new state, which is the opposite of the value read at the
        // start.
        assertEquals(activity.getString(offline ? R.string.offlineModeOff : R.string.offlineModeOn),
                ((TextView) settings.findViewById(R.id.offlineModeText)).getText().toString());

        settings.findViewById(R.id.copyrightButton).performClick();
        Steps.idle();
        Steps.dialog(activity, "copyright").getView().findViewById(R.id.reportButton).performClick();
        assertTrue(Steps.lastStarted().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Takedown Request"));

        settings.findViewById(R.id.appInfoButton).performClick();
        Steps.idle();
        Steps.dialog(activity, "app_info").getView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied app info must contain the version name.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(AppInfo.getInstance().getVersionName()));
    }

    @Test
    public void signInAndOutFromSettings() throws Exception {
        FragmentActivity activity = startSignedOut();
        View settings = Steps.openSettings(activity);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loggedOutContainer).getVisibility());

        settings.findViewById(R.id.settingsFacebookLogin).performClick();
        // The containers swap once the sign-in completes asynchronously, so the test polls for it.
        assertTrue(AppRun.waitFor(() -> settings.findViewById(R.id.loggedInContainer).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, settings.findViewById(R.id.loggedOutContainer).getVisibility());
        settings.findViewById(R.id.signOutButton).performClick();
        assertTrue(AppRun.waitFor(() -> settings.findViewById(R.id.loggedOutContainer).getVisibility() == View.VISIBLE));
    }

    @Test
    public void resetAccountClearsTheServerCopyAndRestarts() throws Exception {
        FragmentActivity activity = startSignedOut();
        // Polls until the saved auth token maps to an account on the server.
        assertTrue(AppRun.waitFor(() -> account() != null));
        Store.Account account = account();
        // a logo the server holds from play on another device
        account.kbData = JsonParser.parseString("{\"logos\": [{\"id\": 999999, \"solved\": true}]}").getAsJsonObject();
        // The current User is kept so the test can show afterwards that the reset replaced it.
        User user = User.getInstance();

        Steps.openSettings(activity).findViewById(R.id.resetAccountButton).performClick();
        Steps.idle();
        // This is the first of two confirmations.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idle();
        // a logo solved a moment ago, whose save still waits
        KBGameData.setLogoSolved(Game.logos.getPackLogosArray(Game.packs.getPacksList().iterator().next().getPid()).get(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.idle();

        // peekNextStartedActivity looks without consuming, so the restart is still there for
        // lastStarted to read.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent restart = Steps.lastStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart drop the old activities instead of stacking on them.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The logo seeded on the server is gone, so the server's copy was cleared.
        assertFalse(account.kbData.toString().contains("999999"));
        assertNotSame(user, User.getInstance());
        // The multiplication by 1000 shows that MIN_TIME_PREF_SAVE is in seconds. Waiting one
        // second past it lets any delayed save of the logo solved mid-reset come due, and the
        // saved list must still be empty.
        Thread.sleep((MCGameData.MIN_TIME_PREF_SAVE + 1) * 1000L);
        assertTrue(GamePrefs.getKbGameData().getLogos().isEmpty());
    }

    /** Starts as a new process would, signed out of Facebook, against the game-server stand-in. */
    private static FragmentActivity startSignedOut() throws Exception {
        Steps.newProcess();
        // With no current access token the app sees no Facebook session.
        AccessToken.setCurrentAccessToken(null);
        AppRun.useGameServer();
        return Steps.restart();
    }

    private static Store.Account account() {
        // This can be null before the app has an account, which is why the reset test polls it.
        return GameServer.get().store.byToken(GamePrefs.getAuthToken());
    }

    @Test
    public void removeAdsBuysThroughTheStoreOnlyWhenPaid() throws Exception {
        FragmentActivity activity = Steps.start();
        View removeAds = Steps.openSettings(activity).findViewById(R.id.removeAdsButton);

        removeAds.performClick();
        Steps.idle();
        // Without payment, the click buys nothing.
        assertFalse(Config.hasRemoveAds());
        // BillingService is a shared singleton. Its paid field is set for the second click and
        // restored in the finally block so later tests start unpaid even if the click throws.
        ReflectionHelpers.setField(BillingService.getInstance(), "paid", true);
        try {
            removeAds.performClick();
            Steps.idle();
        } finally {
            ReflectionHelpers.setField(BillingService.getInstance(), "paid", false);
        }
        assertTrue(Config.hasRemoveAds());
    }

    @Test
    public void tenTapsOnTheHiddenAreaSwitchAdsTesting() throws Exception {
        FragmentActivity activity = Steps.start();
        View area = Steps.openSettings(activity).findViewById(R.id.developerArea);
        // The starting value is read, so the test checks a flip in either direction.
        boolean testing = GamePrefs.shouldShowAdsForTesting();

        // Nine taps, one short of the threshold, must change nothing.
        for (int i = 0; i < 9; i++) area.performClick();
        assertEquals(testing, GamePrefs.shouldShowAdsForTesting());
        area.performClick();
        assertEquals(!testing, GamePrefs.shouldShowAdsForTesting());
    }
}
