/*
 * Shows a single logo from a pack and lets the player solve it. It renders either an answer
 * keyboard with hints, clues and earn-hint buttons, or, once solved, the answer, its wiki text and
 * one-time prompts. The pack id and logo position come from the fragment arguments. The fragment
 * observes the Logo and its LogoHints, and those notifications re-render the hint buttons or
 * switch to the solved layout. Keyboard callbacks check the answer, while setUserVisibleHint
 * drives the banner and the video-ad polling. onDestroyView undoes the listener, observer and
 * timer registrations made while the view was built.
 */
package com.telvevel.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.lanrator.utils.RateUsHelper;

import com.crashlytics.android.Crashlytics;
import com.immersion.content.Log;
import com.telvevel.helpers.AnalyticsHelper;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.FyberHelper;
import com.telvevel.helpers.MopubHelper;
import com.telvevel.helpers.TapjoyHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.Logo;
import com.telvevel.models.LogoHints;
import com.telvevel.models.Pack;
import com.telvevel.models.PackType;
import com.telvevel.models.PackTypeStats;
import com.telvevel.models.PackTypesModel;
import com.telvevel.utils.AnswerKeyboard;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.FeedStories;
import com.telvevel.utils.FifoDialog;
import com.telvevel.utils.LogoImageSize;
import com.telvevel.utils.Res;
import com.telvevel.utils.Utils;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as Observer for both the Logo and its LogoHints, receives answer input from AnswerKeyboard,
 * and re-evaluates the Facebook login prompt when the session changes.
 */
public class LogoFragment extends Fragment implements Observer, AnswerKeyboard.KeyboardListener, FbHelper.FbSessionListener {
    public final static String TAG = "LogoFragment";

    /**
     * Filled lazily by getPlayFragment and cleared in onDestroyView, so a recreated view looks up
     * its parent again.
     */
    private PlayFragment play_fragment;

    private View layout;
    private View solve_wrapper;
    private View correct_wrapper;
    private RelativeLayout logo_container;

    private RelativeLayout image_container;
    private ImageView image;
    private TextView category_name;
    private ImageView rating;
    private ImageView image_credit;
    private TextView correct_answer;

    private TextView hint_btn;
    private TextView reveal_btn;

    private ImageButton info_1_btn;
    private ImageButton info_2_btn;
    private RelativeLayout hints_layout;
    private TextView free_offers;
    private TextView watch_video;
    private ImageButton facebook_btn;
    private ImageButton twitter_btn;
    private ToolTipView toolTipView;

    private Logo logo;
    /**
     * Assigned only in setUnsolvedView, so it stays null for a logo that was already solved when
     * the view was created.
     */
    private LogoHints logoHints;
    private int logoPos;
    private int logoPid;
    /**
     * Also created only for unsolved logos, which is why toggleBannerAd checks it for null before
     * counting lines.
     */
    private AnswerKeyboard keyboard;
    /**
     * Changed only through setUserVisibleHint. While it is false, banner toggling, video-ad
     * polling and interstitials are all skipped.
     */
    private boolean is_visible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is bound before the set*View calls below, because those methods write
        // straight into these views.
        super.onCreateView(inflater, container, savedInstanceState);

        layout = inflater.inflate(R.layout.logo_fragment, container, false);

        // The host activity must implement FbHelper.FbActivity. The listener added here is removed
        // again in onDestroyView.
        fb_helper = ((FbHelper.FbActivity)getActivity()).getFbHelper();
        fb_helper.addSessionListener(this);

        Game.achiv_detector.configure(getActivity(), getFragmentManager());

        // Keys written by newInstance. Bundle.getInt returns 0 when a key is absent.
        logoPid = getArguments().getInt("packId");
        logoPos = getArguments().getInt("logoPos");

        // Selecting the pack first makes getPackLogosArray return that pack's logos. An
        // out-of-range position is clamped to the last logo: logoPos 12 in a 10-logo pack becomes
        // 9.
        Game.logos.setPid(logoPid);
        if(logoPos >= Game.logos.getPackLogosArray().size()){
            logoPos = Game.logos.getPackLogosArray().size() - 1;
        }
        logo = Game.logos.getPackLogosArray().get(logoPos);

        Crashlytics.setInt("logos_solved", Game.user.getSolvedCount());
        Crashlytics.setInt("last_logo", logo.getLid());

        // Once registered, a Logo notification reaches update(), which swaps in the solved layout
        // after a correct or revealed answer.
        logo.addObserver(this);

        solve_wrapper   = (View)layout.findViewById(R.id.solve_wrapper);
        correct_wrapper = (View)layout.findViewById(R.id.correct_wrapper);
        logo_container  = (RelativeLayout)layout.findViewById(R.id.logo_container);

        image_container = (RelativeLayout)layout.findViewById(R.id.image_container);
        image           = (ImageView)layout.findViewById(R.id.image);
        rating          = (ImageView)layout.findViewById(R.id.rating);
        image_credit    = (ImageView)layout.findViewById(R.id.image_credit);
        correct_answer  = (TextView)layout.findViewById(R.id.answer);
        category_name   = (TextView)layout.findViewById(R.id.category);
        watch_video     = (TextView)layout.findViewById(R.id.watch_video);
        free_offers     = (TextView)layout.findViewById(R.id.free_offers);

        user_percentile = (TextView)layout.findViewById(R.id.user_percentile);
        user_rank       = (TextView)layout.findViewById(R.id.user_rank);

        hints_layout    = (RelativeLayout)layout.findViewById(R.id.get_free_hints);
        bonus_hint      = (TextView)layout.findViewById(R.id.bonus_hint);
        bonus_hint_icon = (ImageView)layout.findViewById(R.id.bonus_hint_icon);
        hint_btn        = (TextView)layout.findViewById(R.id.btn_hint);
        hint_mask       = (TextView)layout.findViewById(R.id.hint_mask);
        reveal_btn      = (TextView)layout.findViewById(R.id.btn_reveal);
        reveal_mask     = (TextView)layout.findViewById(R.id.reveal_mask);

        info_1_btn      = (ImageButton)layout.findViewById(R.id.btn_info_1);
        info_2_btn      = (ImageButton)layout.findViewById(R.id.btn_info_2);
        facebook_btn    = (ImageButton)layout.findViewById(R.id.btn_facebook);
        twitter_btn     = (ImageButton)layout.findViewById(R.id.btn_twitter);

        connect_wrapper = (RelativeLayout)layout.findViewById(R.id.login_wrapper);
        connect_btn     = (TextView)layout.findViewById(R.id.login_btn);
        rate_wrapper    = (RelativeLayout)layout.findViewById(R.id.rate_wrapper);
        rate_btn        = (TextView)layout.findViewById(R.id.rate_btn);

        wiki_wrapper    = (RelativeLayout)layout.findViewById(R.id.wiki_wrapper);
        wiki_icon       = (ImageView)layout.findViewById(R.id.wiki_icon);
        wiki_text       = (TextView)layout.findViewById(R.id.wiki_text);
        wiki_link       = (TextView)layout.findViewById(R.id.wiki_link);
        next_btn        = (Button)layout.findViewById(R.id.next_btn);

        startWatchVideoAnim();
        setImageView();
        setImageCreditView();
        setCategoryView();
        setRatingView();
        // Passing false leaves out the percentile, rate and login prompts, which are meant only
        // for the moment right after solving.
        if (logo.isSolved()) {
            setSolvedView(false);
        }else {
            setUnsolvedView();
        }

        // Has no effect here unless is_visible is already true. The real toggle happens in
        // onVisibilityChange.
        toggleBannerAd();
        return layout;
    }

    /**
     * Looks for the PlayFragment at most two levels up: the parent, or else the grandparent. The
     * result is cast and cached in play_fragment.
     */
    private PlayFragment getPlayFragment(){
        if (play_fragment == null){
            Fragment fr =  getParentFragment();
            if (!(fr instanceof PlayFragment)){
                fr = fr.getParentFragment();
            }
            play_fragment = (PlayFragment)fr;
        }
        return play_fragment;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Releases everything registered in onCreateView and setUnsolvedView so this fragment no
        // longer receives callbacks once its view is gone.
        fb_helper.removeSessionListener(this);
        Game.achiv_detector.configure(null, null);

        play_fragment = null;
        // Cancelling the pending 2-second poll stops it from calling toggleWatchVideoFyber after
        // the view is destroyed.
        if (video_ad_timer != null) {
            video_ad_timer.cancel();
            video_ad_timer = null;
        }
        // With watch_video set to null, any later toggleWatchVideoFyber call returns at its first
        // check.
        watch_video = null;
        logo.deleteObserver(this);
        if (logoHints != null) {
            logoHints.destroy();
        }

        Utils.unbindDrawables(layout);
    }

    public void startWatchVideoAnim(){
    }

    private void toggleBannerAd(){
        toggleBannerAd(true);
    }

    /**
     * Acts only when banner ads are enabled and the fragment is visible. A keyboard that takes 6
     * or more lines hides the banner even when show_ad is true: 6 lines gives GONE, 5 lines gives
     * VISIBLE.
     */
    private void toggleBannerAd(boolean show_ad){
        if (Config.banner_ad_enabled && is_visible) {
            if (keyboard != null && keyboard.countTotalLines() >= 6) {
                show_ad = false;
            }
            // Requires the PlayFragment ancestor found by getPlayFragment to exist.
            View adview = getPlayFragment().getBannerAd();
            adview.setVisibility(show_ad ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the watch-video button only while the Fyber helper reports an ad. The host activity
     * must implement FyberHelper.FyberActivity.
     */
    private void toggleWatchVideoFyber(){
        if (watch_video == null || getActivity() == null){
            return;
        }

        FyberHelper.FyberActivity act = (FyberHelper.FyberActivity)getActivity();
        FyberHelper fyberHelper = act.getFyberHelper();

        int vis = fyberHelper.hasVideoAd() ? View.VISIBLE : View.GONE;
        // Visibility is written only when it differs, so the repeated polling does not reset the
        // view for no reason.
        if (vis != watch_video.getVisibility()){
            watch_video.setVisibility(vis);
        }

        // keep polling until a video ad becomes available
        if (is_visible && !fyberHelper.hasVideoAd() && Utils.hasNetwork()) {
            // Any earlier timer is cancelled first, so no more than one poll from this method is
            // pending at a time.
            if (video_ad_timer != null) {
                video_ad_timer.cancel();
            }
            // Tick interval and total are both 2000 ms, so the timer acts as a one-shot delay.
            // onFinish re-enters this method, which repeats the poll while still visible, online
            // and without an ad.
            video_ad_timer = new CountDownTimer(2000, 2000) {
                @Override public void onTick(long millisUntilFinished) {}
                @Override public void onFinish() {
                    toggleWatchVideoFyber();
                }
            };
            video_ad_timer.start();
        }
    }

    public void showVideoFyber(){
        FyberHelper.FyberActivity act = (FyberHelper.FyberActivity)getActivity();
        FyberHelper fyberHelper = act.getFyberHelper();
        fyberHelper.showVideoAd();
    }

    /**
     * Ratings 1 to 3 select a star drawable. Any other value leaves whatever image the view
     * already has.
     */
    private void setRatingView(){
        switch (logo.getRating()){
            case 1:
                rating.setImageResource(R.drawable.rating_stars_right_white_1);
                break;

            case 2:
                rating.setImageResource(R.drawable.rating_stars_right_white_2);
                break;

            case 3:
                rating.setImageResource(R.drawable.rating_stars_right_white_3);
                break;
        }
    }

    /**
     * Sizes the logo image to fill its share of the screen height with the large image's aspect
     * ratio, then caps the width at 75% of the screen. For example, with a 4:3 large size and 600
     * px available height, the width becomes 800 px. On a 720 px wide screen the cap is 540 px, so
     * the width becomes 540 and the height 405.
     */
    private void setImageView(){
        final Context mContext = getActivity();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)logo_container.getLayoutParams();
        RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams)image_container.getLayoutParams();
        RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams)image.getLayoutParams();

        int screen_w  = Config.getScreenWidth();

        int avail_width  = (int)(0.75f * screen_w);
        int header_height = 56;
        // A 50 dp allowance is reserved for the banner when banner ads are enabled.
        int footer_height = (Config.banner_ad_enabled ? 50 : 0);
        // Sums the top margins of the container and the image. The sum is subtracted from the
        // height, not the width.
        int h_margins    = cp.topMargin + ip.topMargin;
        int v_margins    = (int)Utils.convertDpToPixel(5, mContext);
        // The layout weight is read as a percentage: a weight of 60 becomes 0.6 of the remaining
        // height.
        float layout_weight   = lp.weight / 100;
        // Header and footer are given in dp and converted together; with the banner that is 106
        // dp. The weighted share is taken before both margins are subtracted.
        int avail_height = (int)(layout_weight * (Config.getScreenHeight() - Utils.convertDpToPixel(header_height + footer_height, mContext)) - h_margins - v_margins);

        ip.height = avail_height;
        ip.width  = (int)((float)Config.logo_image_size_large.x / (float)Config.logo_image_size_large.y * (float)ip.height);

        // When the height-driven width overflows the 75% cap, the width is fixed at the cap and
        // the height is recomputed from the same aspect ratio.
        if (ip.width > avail_width){
            ip.width  = avail_width;
            ip.height = (int)((float)Config.logo_image_size_large.y / (float)Config.logo_image_size_large.x * (float)ip.width);
        }

        image.setLayoutParams(ip);

        // The container gets width equal to the image width plus 28 dp on each side, but only
        // while its width is still WRAP_CONTENT. After the first call the width is a fixed number,
        // so later calls such as the one after solving keep the first container width.
        if (cp.width == ViewGroup.LayoutParams.WRAP_CONTENT){
            cp.width = (int)(ip.width + (2 * Utils.convertDpToPixel(28, mContext)));
            image_container.setLayoutParams(cp);
        }

        // onAnswerFull calls this method again after a correct answer, so the image is reloaded
        // with the URL this call returns at that time.
        String image_url = logo.getImageUrlBySolved();
        ImageLoader.getInstance().displayImage(image_url, new ImageViewAware(image),
                null,
                LogoImageSize.LARGE,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The placeholder background is cleared only once a bitmap has arrived. A
                        // failed load keeps it.
                        image.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    }
                },
                null);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when the image is tapped, not when the listener is bound.
                Dialogs.showFullLogoImage(getFragmentManager(), logo.getImageUrlBySolved());
            }
        });
    }

    private void setCategoryView(){
        String category = Game.cat_types.getNameById(logo.getCid());
        // An unknown category id yields null, which is shown as empty text.
        category_name.setText(category == null ? "" : category);
        category_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    private void setImageCreditView() {
        image_credit.setVisibility(View.GONE);
    }

    /**
     * Shows the player's percentile, and optionally rank, within the current pack type. Nothing is
     * shown unless stats exist for that type and the percentile is positive.
     */
    private void setUserPercentileAndRank(){
        final int tid = Game.packs.getTid();
        PackTypeStats typeStats = Game.pack_types_stats.getTypeStats(tid);
        if (typeStats != null){
            int answersInType = Game.answers.getTypeAnswersCount(tid);
            double userPercentile = typeStats.calculateUserPercentile(answersInType);
            int userRank = (int)(typeStats.calculateUserRank(answersInType));
            if (userPercentile > 0){
                // The percentile is truncated to two decimals, not rounded: 12.349 is shown as
                // "12.34".
                final NumberFormat formatter = new DecimalFormat("#0.00");
                formatter.setRoundingMode(RoundingMode.DOWN);
                String string = Res.getString(R.string.logo_user_percentile_message);
                // The bracketed placeholders in the string resource are replaced, and the value is
                // wrapped in <b> so Html.fromHtml renders it in bold.
                string = string.replace("[type_name]", PackTypesModel.getNameById(tid));
                string = string.replace("[user_percentile]", "<b>" + formatter.format(userPercentile) + "</b>");
                user_percentile.setText(Html.fromHtml(string));
                user_percentile.setVisibility(View.VISIBLE);

                string = null;
                boolean showRankConditionally = false;
                // Mode 2 shows the rank only for good results. With a minimum rank of 100 and a
                // minimum percentile of 90, rank 250 at 92% is shown but rank 250 at 80% is not.
                // Mode 1 always shows the rank. Any other value never does.
                if (Config.user_rank_enabled == 2 &&
                        (userRank <= Config.user_rank_min_show_rank || userPercentile >= Config.user_rank_min_show_percentile)){
                    showRankConditionally = true;
                }

                if (Config.user_rank_enabled == 1 || showRankConditionally){
                    // Uses locale digit grouping, so 12345 becomes "12,345" in an English locale.
                    String formatterRank = NumberFormat.getIntegerInstance().format(userRank);
                    string = Res.getString(R.string.logo_user_rank);
                    string = string.replace("[user_rank]", "<b>" + formatterRank + "</b>");
                    string = string.replace("[user_rank_total]", "<b>" + typeStats.getTotal() + "</b>");
                    user_rank.setText(Html.fromHtml(string));
                    user_rank.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Taken from the host activity in onCreateView and used to start login and publish actions.
     */
    FbHelper fb_helper;
    private TextView connect_btn;
    private RelativeLayout connect_wrapper;
    /**
     * Offers Facebook login below a solved logo only when the feature is on, the logo is in the
     * first listed pack, and the player is not logged in. A positive maximum also hides it past
     * that many solves: with a maximum of 20, solved count 21 hides it. A maximum of 0 means no
     * cap.
     */
    private void setLoginButton(){
        boolean show_connect = Config.logo_solve_fb_login_enabled;
        Pack firstPack = Game.packs.getPacksListArray().get(0);
        if (firstPack.getPid() != logo.getPid()){
            show_connect = false;
        }
        if (Game.user.getSolvedCount() > Config.logo_solve_fb_login_max_logos && Config.logo_solve_fb_login_max_logos > 0){
            show_connect = false;
        }

        if (logo.isSolved() && !FbHelper.isLoggedIn() && show_connect){
            connect_wrapper.setVisibility(View.VISIBLE);
            connect_btn.setClickable(true);
            connect_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fb_helper.login();
                }
            });

        }else{
            connect_wrapper.setVisibility(View.GONE);
            connect_btn.setClickable(false);
        }

    }

    private RelativeLayout rate_wrapper;
    private TextView rate_btn;

    /**
     * Decides whether to show the rate-us prompt and returns that decision. setSolvedView uses the
     * result to show the login prompt only when the rate prompt is not eligible, so these two
     * never appear together.
     */
    private boolean setRateButton(){
        final RateUsHelper rateUsHelper = ((RateUsHelper.RateUsActivity)getActivity()).getRateUsHelper();

        boolean show_connect = (!rateUsHelper.isRated() && Config.logo_solve_rate_us_enabled);

        Pack firstPack = Game.packs.getPacksListArray().get(0);
        if (firstPack.getPid() != logo.getPid()){
            show_connect = false;
        }
        // Pack type 1 is controlled by the default-types flag, every other type by the all-types
        // flag.
        if (Game.packs.getTid() != 1){
            if (!Config.logo_solve_rate_us_on_all_types) show_connect = false;
        }else if (!Config.logo_solve_rate_us_on_default_types){
            show_connect = false;
        }

        // The solved count must be at least the minimum. A positive maximum is an upper bound,
        // while 0 leaves it uncapped.
        if (Game.user.getSolvedCount() < Config.logo_solve_rate_us_min_logos){
            show_connect = false;
        }
        if (Game.user.getSolvedCount() > Config.logo_solve_rate_us_max_logos && Config.logo_solve_rate_us_max_logos > 0){
            show_connect = false;
        }

        if (logo.isSolved() && show_connect) {
            rate_wrapper.setVisibility(View.VISIBLE);
            rate_btn.setClickable(true);
            rate_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRated is checked again at click time, and the prompt is hidden after any
                    // tap, whether or not a rating is requested.
                    if(!rateUsHelper.isRated()) {
                        rateUsHelper.performRate();
                    }

                    rate_wrapper.setVisibility(View.GONE);
                    rate_btn.setClickable(false);
                }
            });

        } else {
            rate_wrapper.setVisibility(View.GONE);
            rate_btn.setClickable(false);
        }

        return show_connect;
    }


    /**
     * Called by FbHelper on session changes. It re-runs the visibility checks, which hide the
     * connect prompt once logged in.
     */
    @Override
    public void setSessionView(boolean is_logged_in){
        setLoginButton();
    }

    private Button next_btn;
    private void setNextButton(){

        if (logo.isSolved() && Game.logos.hasPackNextLogo(logoPos)){
            next_btn.setClickable(true);
            next_btn.setVisibility(View.VISIBLE);
            next_btn.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.bottom_fragment, LogoFragment.newInstance(logoPid, logoPos + 1))
                            .addToBackStack(null)
                            .commit();
                }
            });

        }else{
            next_btn.setClickable(false);
            next_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the keyboard area for the answer area, fills in the name and wiki text, and hides the
     * earn-hints block. The one-time prompts run only when after_solved is true, which happens
     * only on the update() path after the logo becomes solved.
     */
    private void setSolvedView(boolean after_solved){
        solve_wrapper.setVisibility(View.GONE);
        correct_wrapper.setVisibility(View.VISIBLE);
        correct_answer.setText(logo.getName());

        setWiki();

        hints_layout.setVisibility(View.GONE);

        if (after_solved) {
            setUserPercentileAndRank();
            if (!setRateButton()) {
                setLoginButton();
            }
        }
    }

    private void toggleSolvedView(){
        if (is_visible && logo != null && logo.isSolved()) {
        }
    }

    private void hideAfterSolveViews(){
        user_rank.setVisibility(View.GONE);
        user_percentile.setVisibility(View.GONE);
        rate_wrapper.setVisibility(View.GONE);
        connect_wrapper.setVisibility(View.GONE);
        bonus_hint.setVisibility(View.GONE);
    }

    /**
     * Used by update() when the observed Logo reports solved, so the prompts appear right after
     * solving.
     */
    private void setSolvedView(){
        setSolvedView(true);
    }

	/**
	 * Indents the first group of lines by margin pixels and all later lines by 0.
	 * drawLeadingMargin draws nothing, so the margin is empty space. setWiki uses it to indent the
	 * first 2 lines by 56 dp.
	 */
	static class WikiLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
		private int margin;
		private int lines;
		WikiLeadingMarginSpan2(int lines, int margin) {
			this.margin = margin;
			this.lines = lines;
		}
		@Override public int getLeadingMargin(boolean first) {return first ? margin : 0;}
		@Override public int getLeadingMarginLineCount() {return lines;}
		@Override public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout){}
	}

    private RelativeLayout wiki_wrapper;
    private ImageView wiki_icon;
    private TextView wiki_text;
    private TextView wiki_link;
    private void setWiki() {
        if (logo.hasWiki()) {
            final Context mContext = getActivity();
            // When a link exists, a space and ten U+2002 en-space characters are appended, which
            // lengthens the last line of the text.
            SpannableString ss = new SpannableString(logo.getWiki() + (!logo.hasLink() ? "" : " \u2002\u2002\u2002\u2002\u2002\u2002\u2002\u2002\u2002\u2002"));

            int leftMargin = (int) Utils.convertDpToPixel(56, mContext);
            // Spans the whole text with flag 0, so the first two laid-out lines of the wiki
            // paragraph are indented.
            ss.setSpan(new WikiLeadingMarginSpan2(2, leftMargin), 0, ss.length(), 0);

            wiki_text.setText(ss);
            wiki_wrapper.setVisibility(View.VISIBLE);

            if (logo.hasLink()) {
                // The icon and the "link" text share one listener. It asks for a network
                // connection and then opens WikiActivity with the logo's name and link as extras.
                View.OnClickListener listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Utils.requireNetwork(getFragmentManager(), mContext, new Utils.NetworkCallback() {
                            public void call() {
                                Intent intent = new Intent(mContext.getApplicationContext(), WikiActivity.class);
                                intent.putExtra("name", logo.getName());
                                intent.putExtra("link", logo.getLink());
                                startActivity(intent);
                            }
                        });
                    }
                };

                wiki_icon.setClickable(true);
                wiki_icon.setOnClickListener(listener);
                wiki_link.setVisibility(View.VISIBLE);
                wiki_link.setClickable(true);
                wiki_link.setOnClickListener(listener);

            } else {
                // Without a link the icon stays visible but is not clickable, and the link text is
                // hidden.
                wiki_icon.setClickable(false);
                wiki_link.setVisibility(View.GONE);
                wiki_link.setClickable(false);
            }

        }else {

            wiki_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the answer keyboard on this layout and listens for answers. It then fetches and
     * observes the logo's hints so that hint changes call setHintsView again. Finally it binds the
     * sharing, free-offer and video buttons and starts video-ad polling.
     */
    private void setUnsolvedView(){
        solve_wrapper.setVisibility(View.VISIBLE);
        correct_wrapper.setVisibility(View.GONE);

        keyboard = new AnswerKeyboard(getActivity(), layout, logo);
        keyboard.addKeyboardListener(this);

        logoHints = Game.hints.getLogoHints(logo);
        logoHints.addObserver(this);
        setHintsView();

        bindAskFriends();
        hints_layout.setVisibility(View.VISIBLE);

        free_offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.earnHintsDialog(getFragmentManager());
                // The earn options get the current activity after the dialog is requested.
                Game.earn_options.setFragmentActivity(getActivity());
            }

        });

        watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps arriving after the fragment has detached are ignored.
                if (getActivity() == null){
                    return;
                }

                showVideoFyber();

                // 1.5 seconds after launching the video, the button is hidden and polling
                // restarts, so it reappears only when another ad is available.
                CountDownTimer timer = new CountDownTimer(1500, 1000) {
                    @Override public void onTick(long millisUntilFinished) {}
                    @Override public void onFinish() {
                        watch_video.setVisibility(View.GONE);
                        toggleWatchVideoFyber();
                    }
                };
                timer.start();
            }

        });

        toggleWatchVideoFyber();
    }

    /**
     * Runs on creation and after every LogoHints change. It passes the current hint to the
     * keyboard and shows either the hint button, while more hints remain, or the reveal button. It
     * also binds clue buttons 1 and 2 when the logo has them.
     */
    private void setHintsView(){
        String current = logoHints.getCurrent();
        if (current != null) {
            keyboard.setHint(current);
        }

        // hint reveal buttons

        if (logoHints.hasMore()) {
            reveal_btn.setClickable(false);
            reveal_btn.setVisibility(View.GONE);
            reveal_mask.setVisibility(View.GONE);

            hint_btn.setClickable(true);
            hint_btn.setVisibility(View.VISIBLE);
            hint_mask.setVisibility(View.GONE);

            if (logoHints.canGetNext()) {
                final LogoFragment fragment = this;
                hint_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The first two hint uses ask for confirmation, because useHint increments
                        // this counter. With a counter of 0 or 1 the dialog appears; from 2 on the
                        // hint is used at once.
                        int num_uses = Game.pref.getInt("hints_used_count", 0);
                        if (num_uses < 2){
                            Dialogs.confirmUseHint(fragment);
                        }else{
                            useHint();
                        }
                    }
                });

            } else {
                // With no hint affordable the button stays visible but opens the no-hints dialog.
                hint_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Dialogs.noHints(getActivity());
                    }
                });
            }

        } else {
            hint_btn.setClickable(false);
            hint_btn.setVisibility(View.GONE);
            hint_mask.setVisibility(View.GONE);

            reveal_btn.setClickable(true);
            reveal_btn.setVisibility(View.VISIBLE);
            reveal_mask.setVisibility(View.GONE);

            // Revealing always goes through a confirmation dialog, unlike hints and clues.
            if (logoHints.canReveal()) {
                final LogoFragment fragment = this;
                reveal_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Dialogs.confirmRevealAnswer(fragment);
                    }
                });

            } else {
                reveal_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Dialogs.noHints(getActivity());
                    }
                });
            }
        }

        // Clue buttons

        if (logoHints.hasClue1()) {
            info_1_btn.setVisibility(View.VISIBLE);
            // A used clue gets the active background. Tapping it again only re-shows the clue
            // text, with no cost.
            if (logoHints.isClue1Used()) info_1_btn.setBackgroundResource(R.drawable.btn_info_1_active);

            final LogoFragment fragment = this;
            info_1_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!logoHints.isClue1Used()){
                        if (logoHints.canGetClue()) {
                            // Clue confirmation uses its own counter, shared by both clues, with
                            // the same threshold of two as hints: the third clue used skips the
                            // dialog.
                            int num_uses = Game.pref.getInt("clues_used_count", 0);
                            if (num_uses < 2) {
                                Dialogs.confirmUseClue(fragment, 1);
                            }else{
                                useClue(1);
                            }
                        } else {
                            Dialogs.noHints(getActivity());
                        }
                    }else{
                        Dialogs.showLogoClue(getFragmentManager(), 1, logoHints.getClue1());
                    }
                }
            });
        } else {
            info_1_btn.setVisibility(View.GONE);
        }

        if (logoHints.hasClue2()) {
            info_2_btn.setVisibility(View.VISIBLE);
            if (logoHints.isClue2Used()) info_2_btn.setBackgroundResource(R.drawable.btn_info_2_active);

            final LogoFragment fragment = this;
            info_2_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!logoHints.isClue2Used()){
                        if (logoHints.canGetClue()) {
                            int num_uses = Game.pref.getInt("clues_used_count", 0);
                            if (num_uses < 2) {
                                Dialogs.confirmUseClue(fragment, 2);
                            }else{
                                useClue(2);
                            }
                        } else {
                            Dialogs.noHints(getActivity());
                        }
                    }else{
                        Dialogs.showLogoClue(getFragmentManager(), 2, logoHints.getClue2());
                    }
                }
            });
        } else {
            info_2_btn.setVisibility(View.GONE);
        }

    }

    private TextView hint_mask;
    private TextView reveal_mask;
    private TextView user_percentile;
    private TextView user_rank;
    private ImageView bonus_hint_icon;
    private TextView bonus_hint;

    /**
     * Holds the pending 2-second video-ad poll. It is replaced on each poll and cancelled in
     * onDestroyView.
     */
    private CountDownTimer video_ad_timer;

    /**
     * Wires the two ask-friends buttons. Each one runs only after the network check succeeds.
     */
    private void bindAskFriends() {
        facebook_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.requireNetwork(getFragmentManager(), getActivity(), new Utils.NetworkCallback() {
                    public void call() {
                        // The Facebook story parameters are built from the logo and published
                        // through the dialog helper.
                        Bundle publishParams = FeedStories.getAskFriendsStory(logo);
                        Dialogs.publishStory(getActivity(), publishParams);
                    }
                });
            }
        });

        twitter_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.requireNetwork(getFragmentManager(), getActivity(), new Utils.NetworkCallback() {
                    public void call() {
                        String url = "http://game-share.example/twitter.php?card=photo&lid=" + logo.getLid();

                        // The temporary image directory lives in the external cache. It is emptied
                        // before each share, so only the newest copy is kept.
                        final String temp_tw_dir = getActivity().getExternalCacheDir() + "/twitter/";

                        if (Utils.isDir(temp_tw_dir)) {
                            // delete temp images
                            Utils.emptyDir(temp_tw_dir);

                        } else {
                            Utils.mkDirs(temp_tw_dir);
                        }

                        // The file name uses the current time in whole seconds, so two shares
                        // within the same second reuse one name.
                        final String temp_name = "temp" + System.currentTimeMillis() / 1000 + ".jpg";
                        final String temp_png = temp_tw_dir + temp_name;
                        // Copies the logo's locally saved image. If the copy fails, the tweet is
                        // composed without an image.
                        boolean img_is_ready = Utils.copyFile(Utils.getFileSavePath(logo.getImageUrl()), temp_png);

                        try {
                            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                                    .text(getString(R.string.tweet_message))
                                    .url(new URL(url));

                            if (img_is_ready) {
                                Uri imageUri = Uri.fromFile(new File(temp_png));
                                builder.image(imageUri);
                            }

                            builder.show();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Hands off to LogoHints with this fragment and the logo. logoHints exists only for logos that
     * were unsolved when the view was created, where the reveal button is wired.
     */
    public void revealAnswer(){
        logoHints.revealAnswer(this, logo);
    }

    /**
     * Takes the next hint and raises the persisted counter that controls whether setHintsView asks
     * for confirmation.
     */
    public void useHint(){
        logoHints.getNext();

        int num_uses = Game.pref.getInt("hints_used_count", 0);
        Game.pref_editor.putInt("hints_used_count", ++num_uses);
        Game.pref_editor.commit();
    }

    /**
     * For 1 or 2, marks that clue as used and shows its text at once. The clues_used_count counter
     * is incremented whatever num is.
     */
    public void useClue(int num){
        if (num == 1){
            logoHints.useClue1();
            Dialogs.showLogoClue(getFragmentManager(), num, logoHints.getClue1());
        }else if (num == 2){
            logoHints.useClue2();
            Dialogs.showLogoClue(getFragmentManager(), num, logoHints.getClue2());
        }

        int num_uses = Game.pref.getInt("clues_used_count", 0);
        Game.pref_editor.putInt("clues_used_count", ++num_uses);
        Game.pref_editor.commit();
    }

    @Override
    public void onAnswerChange(String answer) { }

    @Override
    public void onAnswerFull(String answer) {
        // Input for an already solved logo is ignored, so a second full answer cannot be counted
        // again.
        if (!logo.isSolved()){
            boolean are_equal = Game.answers.processAnswer(logo, answer);

            // The switch to the solved layout is done by update() when the observed Logo reports
            // solved. This branch handles the side effects of a correct answer.
            if (are_equal) {
                Pack pack = Game.packs.getPack(logo.getPid());
                PackType packtype = Game.pack_types.fetchEnglish(pack.getTid());
                if (packtype != null){
                    String pack_types_name = packtype.getName();
                    int logos_solved = Game.answers.getPackAnswersCount(logo.getPid());
                    AnalyticsHelper analyticsHelper = ((AnalyticsHelper.AnalyticsActivity)getActivity()).getAnalyticsHelper();

                    Log.e(TAG, "Game Progress Start " + pack_types_name + " Pack " + pack.getNameEnglish());

                    // The per-pack count sends a "Start" event when it is 1 and a "Complete" event
                    // when it equals the pack's logo count. In a 1-logo pack both fire at once.
                    if (logos_solved == 1) analyticsHelper.sendEvent("Game Progress",
                            "Start " + pack_types_name + " Pack",
                            pack.getNameEnglish());
                    if (logos_solved == pack.getLogosCount()) analyticsHelper.sendEvent("Game Progress",
                            "Complete " + pack_types_name + " Pack",
                            pack.getNameEnglish());
                }
                // Re-runs sizing and image loading now that the logo is solved.
                setImageView();

                if (FbHelper.isLoggedIn()) {
                    FyberHelper.actionComplete();
                    TapjoyHelper.actionComplete();
                }

                // A bonus-hint banner appears on every award_hint_every-th solve: with a value of
                // 10, on the 10th, 20th and so on. It fades out after 5 seconds.
                if (Game.user.getSolvedCount() % Config.award_hint_every == 0){
                    bonus_hint.setVisibility(View.VISIBLE);
                    bonus_hint_icon.setVisibility(View.VISIBLE);

                    CountDownTimer bonus_timer = new CountDownTimer(5000, 1000) {
                        @Override public void onTick(long millisUntilFinished) {}
                        @Override public void onFinish() {
                            // Five seconds later the fragment may be detached or its views
                            // released, so both are checked before animating.
                            if (getActivity() != null && bonus_hint != null){
                                Animation bonusAnimation = AnimationUtils.loadAnimation(getActivity(), com.telvevel.utils.R.anim.fade_out);
                                bonus_hint.startAnimation(bonusAnimation);
                                bonus_hint_icon.startAnimation(bonusAnimation);
                                bonus_hint.setVisibility(View.GONE);
                                bonus_hint_icon.setVisibility(View.GONE);
                            }
                        }
                    };
                    bonus_timer.start();
                }

                playCorrectAnswerEffect();

                // The solve counter is raised first, then the publish-time check decides whether
                // to post the Open Graph "solve" action. After posting, the publish time is
                // updated.
                Config.incrementLogoSolved();
                if (Config.canPublishLogoSolvedAction()){
                    ((FbHelper.FbActivity)getActivity()).getFbHelper().publishOGAction("solve", logo);
                    Config.updateLogoSolvedPublishTime();
                }

                // Friends the player has just passed on the scoreboard each get a "pass" action.
                ArrayList<Long> friend_list = Game.scoreboard.pollPassedFriends();
                if (!friend_list.isEmpty()){
                    for (Long friend_uid : friend_list){
                        ((FbHelper.FbActivity)getActivity()).getFbHelper().publishOGAction("pass", friend_uid);
                    }
                }

                boolean interstitial_ad_show = false;
                MopubHelper mopubHelper = ((MainActivity)getActivity()).getMopubHelper();

                // An interstitial is attempted only while this fragment is the visible page. Its
                // result affects the rate dialog below.
                if (is_visible) {
                    interstitial_ad_show = mopubHelper.showInterstitialAd();
                }

                // The rate dialog needs no queued dialog and no interstitial just shown. It also
                // needs more than half of interstitial_ad_interval since the last interstitial,
                // unless none has been shown yet.
                boolean time_passed_enough = (mopubHelper.getTimeSinceInter() > Config.interstitial_ad_interval / 2);
                if (!FifoDialog.hasCurrent() && !interstitial_ad_show && (time_passed_enough || mopubHelper.getInterstitialShowCount() == 0)) {
                    showRateAppDialog();
                }

            }else {
                playWrongAnswerEffect();
            }
        }
    }

    private void showRateAppDialog(){
        int userProgress = Game.user.getSolvedCount();
        ((RateUsHelper.RateUsActivity)getActivity()).getRateUsHelper().showDialog(userProgress);
    }

    public void playWrongAnswerEffect(){
        Utils.playSound(this.getContext(), R.raw.wrong);
        Toast t = Toast.makeText(getActivity(), R.string.wrong_answer, Toast.LENGTH_SHORT);
        // The toast is placed 35% of the screen height below the top: 672 px on a 1920 px tall
        // screen.
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(0.35 * Config.getScreenHeight()));
        t.show();
    }

    public void playCorrectAnswerEffect(){
        Animation correctAnimation = AnimationUtils.loadAnimation(getActivity(), com.telvevel.utils.R.anim.fade_in);
        correct_wrapper.startAnimation(correctAnimation);

        Utils.playSound(this.getContext(), R.raw.correct);
    }

    /**
     * Records visibility and then refreshes everything that depends on it.
     */
    private void onVisibilityChange(boolean set_visible){
        is_visible = set_visible;
        toggleBannerAd();
        toggleSolvedView();
        toggleWatchVideoFyber();
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChange(isVisibleToUser);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof LogoHints) {
            setHintsView();

        } else if (observable instanceof Logo) {
            if (logo.isSolved()) {
                setSolvedView();
            }
        }
    }

    /**
     * Packs the pack id and logo position into the arguments read by onCreateView. Because
     * arguments survive fragment recreation, this is the way to create the fragment.
     */
    public static LogoFragment newInstance(int pack_id, int logo_index){
        LogoFragment f = new LogoFragment();
        Bundle args = new Bundle();
        args.putInt("packId", pack_id);
        args.putInt("logoPos", logo_index);
        f.setArguments(args);

        return f;
    }
}
