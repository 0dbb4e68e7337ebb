/*
 * Builds the main play screen: a banner ad, a dashboard child fragment on top, a packs or
 * pack-types child fragment below, and a scoreboard drawer run by ScoreboardHelper. It registers
 * with the host activity's FbHelper and passes every login-state change on to the scoreboard. It
 * also shows a daily hints tooltip. triggerDailyToolTip checks a stored timestamp, waits 5 seconds
 * and checks again, then shows the tooltip on the dashboard's hints icon, records the time and
 * removes the tooltip 15 seconds later. onDestroyView undoes the listener, ad and scoreboard setup
 * made in onCreateView.
 */
package com.telvevel.game;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.ScoreboardHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.EarnOptions;
import com.telvevel.utils.Res;
import com.telvevel.utils.Utils;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Calendar;

/**
 * Implements ScoreboardActivity so ScoreboardHelper can reach the fragment, and FbSessionListener
 * so the activity's FbHelper can push login state into it.
 */
public class PlayFragment extends Fragment implements ScoreboardHelper.ScoreboardActivity, FbHelper.FbSessionListener {
    public static final String TAG = "PlayFragment";

    private FbHelper fb_helper;
    /**
     * Created together with the fragment, before any view exists; onCreateView hands it the drawer
     * and onDestroyView releases it.
     */
    protected ScoreboardHelper scoreboardHelper = new ScoreboardHelper(this);

    private View layout;
    private MoPubView mopub_ad_view;

    public PlayFragment() {
    }

    /**
     * Sets the pack type on the shared Game.packs as a side effect of construction. The empty
     * constructor, which the system uses when it recreates a fragment, leaves that type unchanged.
     */
    public PlayFragment(int tid) {
        this();

        Game.packs.setType(tid); // save the type id
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(R.layout.play_fragment, container, false);

        // set up facebook integration to handle scoreboard
        fb_helper = ((FbHelper.FbActivity) getActivity()).getFbHelper();
        // The host activity must implement FbHelper.FbActivity or the cast above throws. The
        // listener added here is removed again in onDestroyView.
        fb_helper.addSessionListener(this);

        // set up the banner ad
        mopub_ad_view = (MoPubView) layout.findViewById(R.id.mopub_ad_view);
        // With banners disabled the view is only hidden: no ad unit is set and nothing is loaded.
        if (!Config.banner_ad_enabled) {
            hideBannerAd();
        } else {
            mopub_ad_view.setAdUnitId(getActivity().getString(R.string.mopub_ad_banner));
            mopub_ad_view.loadAd();
        }

        // set up dynamic fragments
        String bottomFragmentName;
        if (Config.types_layout == 3) {
            bottomFragmentName = "PacksFragment";
        } else {
            bottomFragmentName = "PacksFragment";
        }
        // Child fragments are added only when either tag is missing, so fragments the child
        // manager already holds are kept rather than replaced.
        if (getChildFragmentManager().findFragmentByTag("DashboardFragment") == null ||
                getChildFragmentManager().findFragmentByTag(bottomFragmentName) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.top_fragment, DashboardFragment.newInstance(), "DashboardFragment")
                    .replace(R.id.bottom_fragment,
                            (Config.types_layout == 3) ? PackTypesFragment.newInstance() : PacksFragment.newInstance(),
                            bottomFragmentName
                    )
                    .commit();
            // Runs the commit immediately, so lookups by tag right after this method, such as the
            // dashboard lookup in showDailyToolTip, find the new fragments.
            getChildFragmentManager().executePendingTransactions();
        }

        // set up scoreboard drawer layout, which handles the main layout
        DrawerLayout drawerLayout = (DrawerLayout) layout.findViewById(R.id.scoreboard_drawer_layout);
        scoreboardHelper.onCreateView(drawerLayout);

        return layout;
    }

    /**
     * The last tooltip shown; isDailyToolTipShown and the 15-second removal both read it.
     */
    private ToolTipView toolTipView;

    public void triggerDailyToolTip() {
        // Checks now and again after 5000 ms. A second trigger queued in the same window then
        // finds the timestamp already written by the first tooltip and does nothing.
        if (shouldShowDailyToolTip()) {
            // delay the display
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldShowDailyToolTip()) {
                        showDailyToolTip();
                    }
                }
            }, 5000);
        }
    }

    public boolean isDailyToolTipShown() {
        return  (toolTipView != null && toolTipView.isShown());
    }

    protected void showDailyToolTip() {
        // Earn option 30 supplies both the claimed flag and the hint amount put into the text.
        EarnOptions.EarnOption optDailyHints = Game.earn_options.getEarnOption(30);

        // Returns without writing the timestamp, so the check runs again on the next trigger.
        if (optDailyHints.isClaimed()) { // no need
            return;
        }

        Fragment dashboard = getChildFragmentManager().findFragmentByTag("DashboardFragment");

        // If the dashboard is missing or has no view yet, nothing is shown and no time is
        // recorded.
        if (dashboard != null && dashboard.getView() != null) {
            String text = Res.getString(R.string.hints_tooltip).replace("[amount]", ""+optDailyHints.getAmount());
            // Moves the tooltip up by 5 dp, converted to pixels for this screen.
            int offset_y = (int) Utils.convertDpToPixel(-5, getActivity());

            ToolTip toolTip = new ToolTip().withText(text)
                    .withTextColor(Res.getColor(R.color.hints_tooltip_text))
                    .withColor(Res.getColor(R.color.hints_tooltip_background))
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP)
                    .withOffset(new Point(0, offset_y));

            ToolTipRelativeLayout toolTipLayout = (ToolTipRelativeLayout)layout.findViewById(R.id.tooltip);
            View targetView = dashboard.getView().findViewById(R.id.user_hints_img);
            toolTipView = toolTipLayout.showToolTipForView(toolTip, targetView);
            toolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView toolTipView) {
                    Dialogs.earnHintsDialog(getFragmentManager());
                }
            });

            // set the tooltip shown
            setDailyToolTipShown();

            // remove after 15 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolTipView.remove();
                }
            }, 15000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the static session state on every resume, so the scoreboard reflects a login or
        // logout made while this fragment was not listening.
        setSessionView(FbHelper.isLoggedIn());
    }

    @Override
    public void setSessionView(boolean isLoggedIn) {
        scoreboardHelper.setSessionView(isLoggedIn);
    }

    /**
     * Returns true when at least 86400 seconds have passed since the stored time or the day of
     * year differs. For example, last shown at 23:50 and now 00:10 the next day is only 20 minutes
     * apart, but the day changed, so the result is true. A missing key reads as 0, which is always
     * more than a day ago.
     */
    protected boolean shouldShowDailyToolTip() {
        Calendar cal = Calendar.getInstance();
        long current_time = cal.getTimeInMillis();
        int current_day = cal.get(Calendar.DAY_OF_YEAR);

        long last_shown = Game.pref.getLong("daily_hints_tooltip_ts", 0);
        cal.setTimeInMillis(last_shown);
        int last_shown_day = cal.get(Calendar.DAY_OF_YEAR);

        if ((current_time - last_shown) / 1000 >= 86400 || last_shown_day != current_day) { // After a day
            return true;
        }

        return false;
    }

    protected void setDailyToolTipShown() {
        Calendar cal_today = Calendar.getInstance();
        long cur_time = cal_today.getTimeInMillis();

        // Stores the current time in milliseconds under the key shouldShowDailyToolTip reads;
        // commit writes it synchronously.
        Game.pref_editor.putLong("daily_hints_tooltip_ts", cur_time);
        Game.pref_editor.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener registration made in onCreateView.
        fb_helper.removeSessionListener(this);

        // Destroys the ad view even when banners were disabled and the view was only hidden.
        mopub_ad_view.destroy();

        scoreboardHelper.onDestroyView();
    }

    public void hideBannerAd() {
        mopub_ad_view.setVisibility(View.GONE);
    }

    public void showBannerAd() {
        mopub_ad_view.setVisibility(View.VISIBLE);
    }

    public View getBannerAd() {
        return mopub_ad_view;
    }

    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    public static PlayFragment newInstance(int tid) {
        return new PlayFragment(tid);
    }

    @Override
    public ScoreboardHelper getScoreboardHelper() {
        return scoreboardHelper;
    }
}
