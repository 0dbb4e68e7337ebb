package com.telvevel.logocore.hints;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.AccessToken;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.helpers.database.DatabaseHolder;
import com.telvevel.logocore.helpers.database.DatabaseManager;
import com.telvevel.logocore.helpers.engagement.StartupHelper;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.LogoPagerFragment;
import com.telvevel.logocore.views.dialogs.QueuedDialogFragment;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Steps the hints tests share: start with a remote config, open the play screen and the store. */
final class HintsRun {

    private HintsRun() {
    }

    /**
     * Starts the app from the launcher with the given remote config (JSON of Config keys). The
     * database singletons of an earlier test (their files are gone) are dropped first, as a new
     * process would not have them, nor the ad times, the rewarded ad and queued dialogs, the user,
     * the sign-in in progress and the Facebook token of an earlier test.
     */
    static FragmentActivity start(String remoteConfig) throws Exception {
        AppRun.awaitBackgroundWork();
        Context app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "instance", null);
        DatabaseHolder.initialize(app);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.initialize(app);
        for (String time : new String[]{"lastLogoAdTime", "lastInterstitialTime", "lastRewardedShownTime",
                "lastRewardedRequestTime", "rewardedTimerCount"}) {
            ReflectionHelpers.setStaticField(AdManager.class, time, 0);
        }
        // the ads stand-in's shared rewarded ad (its activity and state) of an earlier test
        ReflectionHelpers.<Map<?, ?>>getStaticField(MaxRewardedAd.class, "instances").clear();
        ReflectionHelpers.setStaticField(QueuedDialogFragment.class, "current", null);
        ReflectionHelpers.setStaticField(QueuedDialogFragment.class, "queue", new LinkedList<>());
        AchievementDetector.pendingQueue.clear();
        for (Class<?> holder : new Class<?>[]{User.class, GameData.class, AuthManager.class}) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        AccessToken.setCurrentAccessToken(null);
        app.getSharedPreferences(StartupHelper.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(StartupHelper.KEY_VALUES, remoteConfig).commit();
        AppRun.useGameServer();
        FragmentActivity activity = (FragmentActivity) AppRun.startFromLauncher();
        // the guest session the start signs in, and the sync after it, may change the user's hints
        AppRun.waitFor(() -> !android.text.TextUtils.isEmpty(GamePrefs.getAuthToken()) && signInSettled());
        // the sync's answer sets the user's hints on a background thread
        idle(500);
        AppRun.awaitBackgroundWork();
        idle(500);
        return activity;
    }

    /** No sign-in under way and no sync after one (its progress dialog) still showing. */
    static boolean signInSettled() {
        return !AuthManager.getInstance().isAuthInProgress() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof android.app.ProgressDialog && dialog.isShowing());
    }

    /** Lets the clock run in steps, so what a step posts runs within the same wait. */
    static void idle(long millis) {
        for (long step = 0; step < millis; step += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }


    /** Main menu: the play button, to the play screen with its dashboard. */
    static void openPlay(FragmentActivity activity) {
        activity.findViewById(R.id.primary_play_button).performClick();
        idle(500);
    }

    /** The dashboard's hints button; returns the store dialog it opens. */
    static DialogFragment openStore(FragmentActivity activity) {
        activity.findViewById(R.id.hints_button).performClick();
        idle(500);
        return (DialogFragment) find(activity.getSupportFragmentManager(), "StoreDialog");
    }

    /** The fragment with the tag, at any depth. */
    static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = find(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    /**
     * From the play screen: the first pack type, its first pack (its images come from the CDN
     * stand-in), then the first logo; returns the logo page.
     */
    static LogoViewHolder openFirstLogo(FragmentActivity activity) throws InterruptedException {
        FragmentManager manager = activity.getSupportFragmentManager();
        tapItem(find(manager, "PackTypesFragment").getView().findViewById(R.id.packTypesList));
        tapItem(find(manager, "PacksFragment").getView().findViewById(R.id.packs_list));
        AppRun.waitFor(() -> find(manager, "LogosFragment") != null);
        tapItem(find(manager, "LogosFragment").getView().findViewById(R.id.logosGrid));
        LogoPagerFragment pager = (LogoPagerFragment) find(manager, "LogoPagerFragment");
        return (LogoViewHolder) pager.recyclerView.findViewHolderForAdapterPosition(
                ((LinearLayoutManager) pager.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** Taps the first row of a list or grid. */
    private static void tapItem(AbsListView list) {
        int first = list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(0), first, list.getItemIdAtPosition(first));
        idle(1000);
    }

    /** Scrolls the store list to the row whose texts contain the text and taps it; false if none. */
    static boolean tapRow(DialogFragment store, String text) {
        RecyclerView list = store.getView().findViewById(R.id.earn_hints_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            for (String shown : AppRun.visibleTexts(holder.itemView)) {
                if (shown.contains(text)) {
                    holder.itemView.performClick();
                    idle(500);
                    return true;
                }
            }
        }
        return false;
    }

    /** Closes the ads stand-in's full-screen placeholder (its "Close" button). */
    static boolean closeAd() {
        // the latest showing one: a sign-in of the start may have shown its progress dialog since
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isShowing()) continue;
            View root = shown.get(i).getWindow().getDecorView();
            View close = findText(root, "Close");
            if (close == null || (findText(root, "Ad") == null && findText(root, "Rewarded ad") == null)) continue;
            close.performClick();
            idle(500);
            return true;
        }
        return false;
    }

    static View findText(View view, String text) {
        if (view instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
