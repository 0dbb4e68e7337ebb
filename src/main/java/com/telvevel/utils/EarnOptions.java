/*
 * Defines the ways a player can earn hints and keeps each one's completed and claimed state in a
 * private SharedPreferences file. The outer class builds one option object per ID in a
 * LinkedHashMap and caches how many options are complete but not yet claimed. Each option reads
 * and writes its own flags through the shared preferences and editor held by the outer class. When
 * an option records completion or a claim, it calls back into the outer class, which awards hints
 * on a claim, recounts the unclaimed options and notifies Observable listeners. The perform
 * methods hand work to Facebook, ad-provider, market and browser helpers through the current
 * FragmentActivity.
 */
package com.telvevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.telvevel.helpers.AdColonyHelper;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.FyberHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * Observers are notified after any option records completion or a claim, so a screen that shows
 * options or an unclaimed badge can refresh from getUnclaimedCount and getEarnOptionsList.
 */
public class EarnOptions extends Observable {
    // These are IDs (constants)
    // 1-9 - answer questions
    // 10-19 - complete offers
    // 20-29 - watch videos
    // 30-39 - daily login
    // 40-44 - rate us on google play
    // 45-49 - twitter
    // 50-55 - facebook log in and like page
    // 56-59 - facebook add friends
    // 60-70 - download apps
    public static final int CORRECT_ANSWERS = 1;

    public static final int COMPLETE_OFFERS = 10;
    public static final int WATCH_VIDEOS = 20;
    public static final int DAILY_LOGIN = 30;
    public static final int APP_REVIEW = 40;
    public static final int TWITTER_FOLLOW_US = 45;
    public static final int FB_CONNECT = 50;
    public static final int FB_LIKE_PAGE = 53;
    public static final int FB_ADD_FRIENDS = 56;
    public static final int DOWNLOAD_ICON_GAME = 60;
    public static final int DOWNLOAD_LOGO_GAME = 61;
    public static final int DOWNLOAD_TRIVIA_QUIZ = 62;
    public static final int DOWNLOAD_SUGAR_ROLL = 63;
    public static final int DOWNLOAD_BUBLE_CRUSH = 64;
    public static final int DOWNLOAD_FOOD_QUIZ = 65;
    /**
     * Name of the private preferences file that holds every option's flags and claim timestamps;
     * reset clears this whole file.
     */
    public static final String PREF_FILE = "ehopts";
    private Context context;
    private FragmentActivity fragment_activity;
    /**
     * Keyed by option ID; insertion order in the constructor is the base order of
     * getEarnOptionsList, and an ID missing from the map makes the lookup methods return false or
     * do nothing.
     */
    private LinkedHashMap<Integer, EarnOption> earn_options;
    private SharedPreferences pref;
    /**
     * A single editor shared by all options; each write is followed by commit, so the value is
     * stored before the recount that follows it.
     */
    private SharedPreferences.Editor pref_edit;
    /**
     * Cached count, refreshed only by countUnclaimed, which runs at construction and after each
     * completion or claim.
     */
    private int num_unclaimed = 0;


    /**
     * Implemented by the video and offer options, whose isReady asks the ad helper whether content
     * is available; their prepare methods do nothing.
     */
    public static interface Prepareable {
        public void prepare();
        public boolean isReady();
    }

    /**
     * Stored state is keyed only by the numeric id, so two option classes built with the same ID
     * (both video classes use WATCH_VIDEOS) read and write the same preference keys.
     */
    public static abstract class EarnOption {
        /**
         * Negative sentinels kept apart from real hint counts; getAmountText shows the unlimited
         * text for AMOUNT_UNLIMITED.
         */
        public static final int AMOUNT_UNLIMITED = -99;
        public static final int AMOUNT_NA = -100;
        protected EarnOptions helper;
        protected int id;
        protected int order, icon_res, amount;
        protected String name, amount_format;
        protected View.OnClickListener claim_handler, perform_handler;

        public EarnOption(EarnOptions helper, int id,
                          int order, int icon_res, String name, int amount) {
            // Uses the default earn_hints_format text; subclasses pass a per-day or per-video
            // format through the longer constructor instead.
            this(helper, id, order, icon_res, name, amount,
                    Res.getString(R.string.earn_hints_format));
        }

        public EarnOption(EarnOptions helper, int id,
                          int order, int icon_res, String name,
                          int amount, String amount_note) {
            super();
            this.helper = helper;
            this.id = id;
            this.order = order;
            this.icon_res = icon_res;
            this.name = name;
            this.amount = amount;
            this.amount_format = amount_note;
        }

        public int getId() {
            return id;
        }

        public int getOrder() {
            return order;
        }

        public int getIconResource() {
            return icon_res;
        }

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }

        /**
         * Fills two placeholders: first [amount] inside the singular or plural noun, then
         * [hints_amount] inside amount_format. For amount 5 the plural noun gets "5" and that
         * phrase is placed in the format; for amount 1 the singular string is used.
         */
        public String getAmountText() {
            String hints_amount;
            if (amount == AMOUNT_UNLIMITED)
                hints_amount = Res.getString(R.string.unlimited_hints);
            else {
                String hints_noun = Res.getString(amount == 1 ?
                        R.string.earn_hints_amount : R.string.earn_hints_amount_plural);
                hints_amount = hints_noun.replace("[amount]", "" + amount);
            }

            return amount_format.replace("[hints_amount]", hints_amount);
        }

        public boolean isComplete() {
            // The key is the ID plus "_comp", for example "50_comp" for FB_CONNECT; a missing key
            // reads as false.
            return helper.pref.getBoolean(id + "_comp", false);
        }

        /**
         * The guard makes the write and the onComplete notification happen only on the first
         * transition to complete.
         */
        public void setComplete() {
            if(!isComplete())
                setCompleteWithoutCheck();
        }


        /**
         * Commits before calling onComplete so the recount reads the new flag; subclasses use this
         * directly when they have already checked the state themselves.
         */
        public void setCompleteWithoutCheck() {
            helper.pref_edit.putBoolean(id + "_comp", true);
            helper.pref_edit.commit();
            helper.onComplete(this);
        }

        public abstract void perform();

        public boolean isClaimed() {
            // Reads the "<id>_clm" flag; the daily options override this and read a timestamp
            // instead.
            return helper.pref.getBoolean(id + "_clm", false);
        }

        public void setClaimed() {
            // Without this guard a repeat claim would run onClaimed again and award the hints a
            // second time.
            if(!isClaimed())
                setClaimedWithoutCheck();
        }

        public void setClaimedWithoutCheck() {
            // Commits the flag before onClaimed awards the amount and recounts, so the recount
            // already sees this option as claimed.
            helper.pref_edit.putBoolean(id + "_clm", true);
            helper.pref_edit.commit();
            helper.onClaimed(this);
        }

        public View.OnClickListener getClaimHandler() {
            // Created once and cached, so every call returns the same listener; a click plays the
            // button sound and then goes through the guarded setClaimed.
            if (claim_handler == null)
                claim_handler = new View.OnClickListener() {
                    @Override
                    public void onClick(View butt) {
                        Utils.playSound(butt.getContext(), R.raw.clickbtn);
                        setClaimed();
                    }
                };
            return claim_handler;
        }

        public View.OnClickListener getPerformHandler() {
            // Cached like the claim handler; the click calls the subclass's perform through
            // EarnOption.this.
            if (perform_handler == null)
                perform_handler = new View.OnClickListener() {
                    @Override
                    public void onClick(View butt) {
                        Utils.playSound(butt.getContext(), R.raw.clickbtn);

                        EarnOption.this.perform();
                    }
                };
            return perform_handler;
        }
    }

    public static class CorrectAnswers extends EarnOption {
        /**
         * With award_amount 1 the singular string is chosen, and its placeholders receive this
         * value and Config.award_hint_every.
         */
        private static int award_amount = 1;

        public CorrectAnswers(EarnOptions helper) {
            super(helper, CORRECT_ANSWERS, 0,
                    R.drawable.earn_ico_hints,
                    Res.getString(award_amount == 1 ?
                            R.string.award_for_correct_answer :
                            R.string.award_for_correct_answer_plural)
                            .replace("[award_amount]", "" + award_amount)
                            .replace("[award_hint_every]", "" + Config.award_hint_every),
                    AMOUNT_NA);
        }


        public void perform() {
            // Can't perform it in the hint page.. user must play the game.
        }
    }

    /**
     * Awards 5 hints when claimed; perform only opens the market rating page.
     */
    public static class ReviewApp extends EarnOption {

        public ReviewApp(EarnOptions helper) {
            super(helper, APP_REVIEW, 3,
                    R.drawable.earn_ico_review_app,
                    Res.getString(R.string.rate_5_stars), 5);
        }

        public void perform() {
            Utils.openMarketPageRateApp(helper.context);
        }
    }

    public static class TwitterFollowUs extends EarnOption {

        public TwitterFollowUs(EarnOptions helper) {
            super(helper, TWITTER_FOLLOW_US, 2,
                    R.drawable.earn_ico_follow_us,
                    Res.getString(R.string.follow_on_twitter), 5);
        }

        public void perform() {
            // Opening the follow page is passed to Utils.requireNetwork as a callback, so whether
            // and when it runs is decided there; fragment_activity must be non-null here.
            Utils.requireNetwork(helper.fragment_activity.getSupportFragmentManager(), helper.context, new Utils.NetworkCallback() {
                public void call() {
                    Utils.openTwitterFollow(helper.context);
                }
            });
        }


    }

    /**
     * Repeatable once per day: claims are tracked by a timestamp rather than the permanent claim
     * flag.
     */
    public static class FacebookAddFriends extends EarnOption {
        public FacebookAddFriends(EarnOptions helper) {
            super(helper, FB_ADD_FRIENDS, 1,
                    R.drawable.earn_ico_add_friends,
                    Res.getString(R.string.add_fb_friends), 5,
                    Res.getString(R.string.hints_per_day));
        }

        @Override
        public void perform() {
            // need to connect to FB first, then send invitations
            if (helper.fragment_activity != null) {
                // The activity must implement FbHelper.FbActivity or this cast throws
                // ClassCastException; the request dialog opens only from the login callback.
                FbHelper fb = ((FbHelper.FbActivity) helper.fragment_activity).getFbHelper();
                fb.requireLogin(new FbHelper.LoginCallback() {
                    @Override
                    public void call() {
                        Dialogs.sendRequestDialog(helper.fragment_activity);
                    }
                });
            }
        }

        @Override
        public boolean isClaimed() {

            // count claims only once a day..
            // check time of last claim and compare to now..

            Calendar cal = Calendar.getInstance();

            long current_time = cal.getTimeInMillis();
            int current_day = cal.get(Calendar.DAY_OF_YEAR);

            // Defaults to 0 when never claimed, which is decades before now, so the difference
            // check below fails and the option reads as unclaimed.
            long last_claimed = helper.pref.getLong(id + "_clm_ts", 0);
            cal.setTimeInMillis(last_claimed);
            int last_claimed_day = cal.get(Calendar.DAY_OF_YEAR);

            // Both tests must hold. A claim at 23:00 on day 100 checked at 01:00 on day 101 gives
            // 7200 seconds but different days, so it can be claimed again; the 86400 limit stops a
            // claim from exactly one year earlier on the same day number from counting.
            long diff_in_sec = ((current_time - last_claimed) / 1000);

            // If less than a day passed since last claim this is considered claimed today already..
            return (diff_in_sec < 86400 && (last_claimed_day == current_day) );
        }

        @Override
        public void setClaimed() {
            // Writes the "<id>_clm_ts" timestamp rather than the "_clm" flag; that stored time is
            // what makes isClaimed true for the rest of the calendar day.
            if (isClaimed())
                return;
            // store the time of this claim
            Calendar cal_today = Calendar.getInstance();
            long cur_time = cal_today.getTimeInMillis();
            helper.pref_edit.putLong(id + "_clm_ts", cur_time);
            helper.pref_edit.commit();
            helper.onClaimed(this);
        }
    }

    /**
     * Awards 5 hints once claimed; perform opens the page through the same network check as the
     * other link options.
     */
    public static class FacebookLikeUs extends EarnOption {
        public FacebookLikeUs(EarnOptions helper) {
            super(helper, FB_LIKE_PAGE, 2,
                    R.drawable.earn_ico_like_us,
                    Res.getString(R.string.like_on_fb),
                    5);
        }

        public void perform() {
            Utils.requireNetwork(helper.fragment_activity.getSupportFragmentManager(), helper.context, new Utils.NetworkCallback() {
                public void call() {
                    Utils.openFacebookPage(helper.context);
                }
            });
        }


    }

    /**
     * Awards 20 hints once claimed; perform only starts the Facebook login, and nothing in this
     * class marks the option complete.
     */
    public static class FacebookConnect extends EarnOption {
        public FacebookConnect(EarnOptions helper) {            super(helper, FB_CONNECT, 1,
                R.drawable.earn_ico_fb_login,
                Res.getString(R.string.sign_in_with_fb),
                20);
    }

        public void perform() {
            // Without an activity the login cannot start, so the call is only logged; when
            // present, the activity must implement FbHelper.FbActivity.
            if(helper.fragment_activity != null) {
                FbHelper fb = ((FbHelper.FbActivity) helper.fragment_activity).getFbHelper();
                fb.login();
            } else
                Log.e("FacebookSignIn", "Missing FB Fragment!");
        }
    }

    /**
     * Every subclass awards 5 hints and, through the shorter constructor, shows the
     * earn_ico_download_apps2 icon.
     */
    public static abstract class DownloadAppItem extends EarnOption {
        protected String package_name;

        public DownloadAppItem(EarnOptions helper, int id, int order, String name, String package_name) {
            this(helper,id,order,  R.drawable.earn_ico_download_apps2, name, package_name);
        }
        public DownloadAppItem(EarnOptions helper, int id, int order, int icon_res, String name, String package_name) {
            super(helper, id, order,
                    icon_res,
                    name, 5);
            this.package_name = package_name;
        }

        @Override
        public boolean isComplete() {
            // Completion is also derived from the device: if the flag is unset but the package is
            // installed, the flag is written here, which runs onComplete and notifies observers as
            // a side effect of this read.
            if (!super.isComplete()) {
                // Maybe we failed to register app install somehow.
                if (isPackageInstalled(helper.context, package_name))
                    setCompleteWithoutCheck();
            }
            return super.isComplete();
        }

        @Override
        public void perform() {
            // URL-encoded install referrer; %3D and %26 are the encoded '=' and '&', giving
            // utm_source and utm_medium parameters.
            String referrer = "referrer=utm_source%3Dcp_earn_options%26utm_medium%3DIcon Game";
            Utils.openMarketPage(helper.context,package_name,referrer);
        }

        /**
         * getPackageInfo throws NameNotFoundException when the package is not installed, which
         * this maps to false.
         */
        public boolean isPackageInstalled(Context ctx, String targetPackage) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
                packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Each download subclass only fixes its ID, display string and package name; the behaviour
     * comes from DownloadAppItem.
     */
    public static class DownloadBubbleCrush extends DownloadAppItem {
        public DownloadBubbleCrush(EarnOptions helper) {
            super(helper, DOWNLOAD_BUBLE_CRUSH, 1,
                    Res.getString(R.string.download_bubble_crush),
                    "com.telvevel.bubblecrush");
        }
    }

    public static class DownloadSugarRoll extends DownloadAppItem {
        public DownloadSugarRoll(EarnOptions helper) {
            super(helper, DOWNLOAD_SUGAR_ROLL, 1,
                    Res.getString(R.string.download_sugar_roll),
                    "com.telvevel.candyrollsaga");
        }
    }

    public static class DownloadFoodQuiz extends DownloadAppItem {
        public DownloadFoodQuiz(EarnOptions helper) {
            super(helper, DOWNLOAD_FOOD_QUIZ, 1,
                    Res.getString(R.string.download_food_quiz),
                    "foodquiz.guessthefood");
        }
    }


    public static class DownloadTriviaQuiz extends DownloadAppItem {
        public DownloadTriviaQuiz(EarnOptions helper) {
            super(helper, DOWNLOAD_TRIVIA_QUIZ, 1,
                    Res.getString(R.string.download_trivia_quiz),
                    "com.taplane.triviaquiz");
        }
    }

    public static class DownloadIconGame extends DownloadAppItem {
        public DownloadIconGame(EarnOptions helper) {
            super(helper, DOWNLOAD_ICON_GAME, 1,
                    Res.getString(R.string.download_icon_game),
                    "com.telvevel.icongame");
        }
    }

    public static class DownloadLogoGame extends DownloadAppItem {

        public DownloadLogoGame(EarnOptions helper) {
            super(helper, DOWNLOAD_LOGO_GAME, 1,
                    Res.getString(R.string.download_logo_game),
                    "com.telvevel.logogame");
        }
    }

    /**
     * Always complete, so it counts toward the unclaimed total whenever today's claim has not been
     * made.
     */
    public static class DailyLogin extends EarnOption {
        public DailyLogin(EarnOptions helper) {
            super(helper, DAILY_LOGIN, 1,
                    R.drawable.earn_ico_daily_login,
                    Res.getString(R.string.daily_login), 5,
                    Res.getString(R.string.earn_hints_format_per_day));
        }

        public boolean isComplete() {
            return true;
        }

        public boolean isClaimed() {

            // if the last claim was not today - let user claim again

            Calendar cal = Calendar.getInstance();

            long current_time = cal.getTimeInMillis();
            int current_day = cal.get(Calendar.DAY_OF_YEAR);

            // Uses the same "<id>_clm_ts" key pattern as FacebookAddFriends, but with this
            // option's own ID.
            long last_claimed = helper.pref.getLong(id + "_clm_ts", 0);
            cal.setTimeInMillis(last_claimed);
            int last_claimed_day = cal.get(Calendar.DAY_OF_YEAR);

            long diff_in_sec = ((current_time - last_claimed) / 1000);

            // If less than a day passed since last claim this is considered claimed today already..
            return (diff_in_sec < 86400 && (last_claimed_day == current_day) );
        }

        /**
         * Stores the current time and awards the amount once per day. Calls made after a claim
         * on the same day are ignored.
         */
        public void setClaimed() {
            if (isClaimed())
                return;
            // store the time of this claim
            Calendar cal_today = Calendar.getInstance();
            long cur_time = cal_today.getTimeInMillis();
            helper.pref_edit.putLong(id + "_clm_ts", cur_time);
            helper.pref_edit.commit();
            helper.onClaimed(this);
        }

        /**
         * Claiming happens through the claim handler alone; setClaimed awards the 5 hints.
         */
        public void perform() {
            // this is daily login.. user needs to claim every day... no need to perform anything
        }
    }

    /**
     * Readiness and playback go through AdColonyHelper; it uses the WATCH_VIDEOS ID, so it would
     * share stored keys with WatchVideosFyber.
     */
    public static class WatchVideosVungle extends EarnOption implements Prepareable {
        public WatchVideosVungle(EarnOptions helper) {
            super(helper, WATCH_VIDEOS, 1,
                    R.drawable.earn_ico_watch_videos,
                    Res.getString(R.string.watch_video), 1,
                    Res.getString(R.string.earn_hints_format_per_video));
        }

        @Override
        public boolean isReady() {
            if (helper.fragment_activity != null) {
                // The cast requires the activity to implement AdColonyHelper.AdColonyActivity,
                // otherwise it throws ClassCastException.
                AdColonyHelper.AdColonyActivity act = (AdColonyHelper.AdColonyActivity) helper.fragment_activity;
                if (act != null) {
                    AdColonyHelper adColony = act.getAdColonyHelper();
                    return adColony.hasVideoAd();
                }
            }
            return false;
        }

        @Override
        public boolean isComplete() {
            // Complete and claimed are fixed at false, so this option never adds to the unclaimed
            // count and never sorts to the end of the list.
            return false;
        }

        @Override
        public void setComplete() {
            // can't complete this item
        }

        @Override
        public boolean isClaimed() {
            return false;
        }

        @Override
        public void setClaimed() {
            // can't claim this item
        }

        public void prepare() {
            // do nothing
        }

        @Override
        public void perform() {
            if (helper.fragment_activity != null) {
                Utils.requireNetwork(helper.fragment_activity.getSupportFragmentManager(), helper.context, new Utils.NetworkCallback() {
                    public void call() {
                        // only activities that implement AdColonyActivity can actually use this functionality
                        AdColonyHelper.AdColonyActivity act = (AdColonyHelper.AdColonyActivity) helper.fragment_activity;
                        if (act != null) {
                            AdColonyHelper adColony = act.getAdColonyHelper();
                            adColony.showVideoAd();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same shape as the AdColony video option, but readiness and playback use the FyberHelper of
     * an activity that must implement FyberHelper.FyberActivity.
     */
    public static class WatchVideosFyber extends EarnOption implements Prepareable {
        public WatchVideosFyber(EarnOptions helper) {
            super(helper, WATCH_VIDEOS, 1,
                    R.drawable.earn_ico_watch_videos,
                    Res.getString(R.string.watch_video), 1,
                    Res.getString(R.string.earn_hints_format_per_video));
        }

        public boolean isReady() {
            if (helper.fragment_activity != null) {
                FyberHelper.FyberActivity act = (FyberHelper.FyberActivity) helper.fragment_activity;
                if (act != null) {
                    FyberHelper fyber = act.getFyberHelper();
                    return fyber.hasVideoAd();
                }
            }
            return false;
        }

        @Override
        public boolean isComplete() {
            // Always false, so the hints for a watched video are not awarded through onClaimed in
            // this class.
            return false;
        }

        @Override
        public void setComplete() {
            // can't complete this item

        }

        @Override
        public boolean isClaimed() {
            return false;
        }

        @Override
        public void setClaimed() {
            // can't claim this item
        }

        public void prepare() {
            // do nothing
        }

        @Override
        public void perform() {

            if(helper.fragment_activity != null) {
                Utils.requireNetwork(helper.fragment_activity.getSupportFragmentManager(), helper.context, new Utils.NetworkCallback() {
                    public void call() {
                        // only activities that implement FyberActivity can actually use this functionality
                        FyberHelper.FyberActivity act = (FyberHelper.FyberActivity) helper.fragment_activity;
                        if (act != null) {
                            FyberHelper fyber = act.getFyberHelper();
                            fyber.showVideoAd();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the unlimited-hints text; readiness comes from FyberHelper.hasOffers and perform shows
     * the offer wall.
     */
    public static class CompleteOffers extends EarnOption implements Prepareable {
        public CompleteOffers(EarnOptions helper) {
            super(helper, COMPLETE_OFFERS, 1,
                    R.drawable.earn_ico_download_apps,
                    Res.getString(R.string.complete_offer), EarnOption.AMOUNT_UNLIMITED);
        }

        @Override
        public void prepare() {
            // do nothing
        }

        @Override
        public boolean isReady() {
            if (helper.fragment_activity != null) {
                FyberHelper.FyberActivity tapActivity = (FyberHelper.FyberActivity) helper.fragment_activity;
                if (tapActivity != null) {
                    FyberHelper fyberjoy = tapActivity.getFyberHelper();
                    return fyberjoy.hasOffers();
                }
            }
            return false;
        }

        @Override
        public boolean isComplete() {
            // Never complete or claimed, so it keeps its insertion position in the sorted list and
            // never counts as unclaimed.
            return false;
        }

        @Override
        public void setComplete() {
            // can't ever complete offers
        }

        @Override
        public boolean isClaimed() {
            return false;
        }

        @Override
        public void setClaimed() {
            // can't ever claim offers
        }

        @Override
        public void perform() {
            if(helper.fragment_activity != null) {
                // The wall opens only from inside the requireNetwork callback, and only when an
                // activity is set.
                Utils.requireNetwork(helper.fragment_activity.getSupportFragmentManager(), helper.context, new Utils.NetworkCallback() {
                    public void call() {
                        // only activities that implement FyberActivity can actually use this functionality
                        FyberHelper.FyberActivity tapActivity = (FyberHelper.FyberActivity) helper.fragment_activity;
                        if (tapActivity != null) {
                            FyberHelper fyberjoy = tapActivity.getFyberHelper();
                            fyberjoy.showOffers();
                        }
                    }
                });
            }
        }
    }

    /**
     * frag_act may be null; options that need it then skip work or return false, though the
     * Twitter and like-page options call it without checking.
     */
    public EarnOptions(Context ctx, FragmentActivity frag_act) {
        super();

        context = ctx;
        fragment_activity = frag_act;
        // Opened in private mode with the same file name that reset clears.
        pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref_edit = pref.edit();
        earn_options = new LinkedHashMap<Integer, EarnOption>();

        // instantiate the options.. we need a context first...
        earn_options.put(DAILY_LOGIN, new DailyLogin(this));
        earn_options.put(FB_CONNECT, new FacebookConnect(this));

        // The review option exists only when Config enables it; otherwise lookups by APP_REVIEW
        // return false or do nothing.
        if (Config.awarded_rate_us_enabled)
            earn_options.put(APP_REVIEW, new ReviewApp(this));

        earn_options.put(COMPLETE_OFFERS, new CompleteOffers(this));
        earn_options.put(WATCH_VIDEOS, new WatchVideosFyber(this));
        earn_options.put(FB_ADD_FRIENDS, new FacebookAddFriends(this));
        earn_options.put(FB_LIKE_PAGE, new FacebookLikeUs(this));
        earn_options.put(TWITTER_FOLLOW_US, new TwitterFollowUs(this));

        // Don't include the download option for this app itself.
        if (!"com.telvevel.icongame".equals("com.taplane.triviaquiz"))
            earn_options.put(DOWNLOAD_TRIVIA_QUIZ, new DownloadTriviaQuiz(this));

        if (!"com.telvevel.icongame".equals("com.telvevel.logogame"))
            earn_options.put(DOWNLOAD_LOGO_GAME, new DownloadLogoGame(this));

        // Each check compares two fixed literals: this one compares equal strings, so the icon
        // game option is never added, while the trivia, logo and food quiz checks compare
        // different strings and always add their options.
        if (!"com.telvevel.icongame".equals("com.telvevel.icongame"))
            earn_options.put(DOWNLOAD_ICON_GAME, new DownloadIconGame(this));

        if (!"com.telvevel.icongame".equals("foodquiz.guessthefood"))
            earn_options.put(DOWNLOAD_FOOD_QUIZ, new DownloadFoodQuiz(this));

        // Computes the starting badge count; download options may record completion during this
        // pass and notify observers.
        countUnclaimed();
    }

    /**
     * Options read helper.fragment_activity each time they run, so replacing it here changes the
     * activity used by every option at once.
     */
    public void setFragmentActivity(FragmentActivity fbfr) {
        this.fragment_activity = fbfr;
    }

    public FragmentActivity getFragmentActivity() {
        return fragment_activity;
    }

    public ArrayList<EarnOption> getEarnOptionsList() {
        // A fresh list each call, so sorting it does not reorder the map.
        ArrayList<EarnOption> list = new ArrayList<EarnOption>(earn_options.values());
        Collections.sort(list, new Comparator<EarnOption>() {
            @Override
            public int compare(EarnOption a, EarnOption b) {
                // Only options that are both complete and claimed get 1 and move to the end;
                // Collections.sort is stable, so options with equal keys keep insertion order.
                int ai = (a.isComplete() && a.isClaimed() ? 1 : 0),
                        bi = (b.isComplete() && b.isClaimed() ? 1 : 0);
                // if same, then keep original order
                return ai == bi ? 0 : ai < bi ? -1 : 1;
            }
        });
        return list;
    }

    public LinkedHashMap<Integer, EarnOption> getEarnOptionsMap() {
        // Returns the live map, not a copy, so changes made by the caller affect this instance.
        return earn_options;
    }

    public EarnOption getEarnOption(int id) {
        return earn_options.get(id);
    }

    public boolean isComplete(int id) {
        // An unknown ID reads as false rather than throwing.
        return earn_options.containsKey(id) ?
                earn_options.get(id).isComplete() : false;
    }

    public boolean isClaimed(int id) {
        return earn_options.containsKey(id) ?
                earn_options.get(id).isClaimed() : false;
    }

    public void setComplete(int id) {
        // An unknown ID is ignored silently, with no notification.
        if (earn_options.containsKey(id))
            earn_options.get(id).setComplete();
    }

    public void setClaimed(int id) {
        if (earn_options.containsKey(id))
            earn_options.get(id).setClaimed();
    }

    public int getUnclaimedCount() {
        // Returns the cached value without recounting, so it reflects state as of the last
        // completion, claim or construction.
        return num_unclaimed;
    }

    private void countUnclaimed() {
        int unclaimed = 0;
        for (Integer key : earn_options.keySet()) {
            // Counts options that are complete and still unclaimed; daily options count again once
            // their claim day has passed.
            if (isComplete(key) && !isClaimed(key))
                unclaimed++;
        }
        num_unclaimed = unclaimed;
    }

    private void onComplete(EarnOption opt) {
        // Recounts before notifying so observers read an up-to-date count.
        countUnclaimed();
        setUpdated();
    }

    private void onClaimed(EarnOption opt) {
        (Game.user).awardHints(opt.getAmount());
        countUnclaimed();
        setUpdated();
    }

    private void setUpdated() {
        // Observable only notifies after setChanged, so dropping that call would silence every
        // observer.
        setChanged();
        notifyObservers();
    }

    // reset
    public static void reset(Context context) {
        // Clears every flag and timestamp in the file; existing instances keep their cached
        // unclaimed count until a later completion or claim recounts it.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).
                edit().clear().commit();
    }


}
