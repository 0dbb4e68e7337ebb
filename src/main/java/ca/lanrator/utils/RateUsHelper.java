/*
 * Decides when to ask the user to rate the app, and runs that prompt. The lifecycle calls feed the
 * timing: onCreate loads stored counters from SharedPreferences and may apply remote settings,
 * onStart records the session start, and onStop adds the elapsed time to the running session
 * length. showDialog checks those counters against the thresholds in shouldShowDialog, saves the
 * new show count and time, then sets up a RateUsDialog whose listeners mark the app as rated, open
 * the store, call the handlers and send analytics events. Session timing lives in static fields
 * shared by every instance, and pref must be set before onStart or any show or rate call.
 */
package ca.lanrator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import ca.lanrator.utils.RateUsDialog.DialogListener;

import com.parse.ParseConfig;

public class RateUsHelper {
    public static final String PREF_FILE = "rate_us";
    public static final String TAG = "RateUsHelper";
    /**
     * Times are in seconds since the epoch and static, so they carry across helper instances in
     * one process; 0 means no session start or stop has been recorded yet.
     */
    public static int session_start_time = 0;
    protected static int session_end_time = 0;
    /**
     * Seconds gathered by earlier onStart/onStop pairs of the current session; 0 marks a session
     * that has not yet been counted.
     */
    protected static int session_length = 0;
    public static final boolean DEBUG = false;
    protected Context context;
    protected SharedPreferences pref;
    protected RateUsDialog dialog;
    protected Market market;
    IAnalyticsHelper analyticsHelper;
    protected FeedbackHandler feedbackHandler;
    protected ActionListener listener;
	protected IncentiveHandler incentiveHandler;

    protected boolean enabled = true;
    protected int mode = 1;
    /**
     * Seconds to wait before the first show, counted from the first-run timestamp seeded in
     * setPreferences.
     */
    protected int min_wait = 3600;
    protected int min_progress = 0;
    protected int show_limit = 3;
    /**
     * Seconds between later shows, 57600 (16 hours) by default.
     */
    protected int show_interval = 3600 * 16;
    protected int show_on_progress = 30;
    /**
     * Seconds, turned into milliseconds when the dialog show is posted.
     */
    protected double delay_show = 2;
    /**
     * Five days in seconds; the last recorded session must be no older than this.
     */
    protected int session_max_time_interval = 3600 * 24 * 5;
    protected int session_min_count = 5;
    protected int session_min_wait = 180;
    protected boolean incentive_enabled = false;
    protected int incentive_amount = 1;
    /**
     * Milliseconds, passed straight to postDelayed.
     */
    protected int incentive_delay = 3000;
    
    protected String title = "Rate Our App";
    protected String message = "If you love our app, please take a moment to rate it. Thanks for your support!";
    protected String two_step_title = "Enjoying [app_name]?";
    protected String two_step_message = "";
    protected String rate_title = "";
    protected String rate_message = "How about a rating on the app store, then?";
    protected String feedback_title = "";
    protected String feedback_message = "Would you mind giving us some feedback?";
    protected String rate_btn_label = "Rate";

    /**
     * Seconds of gap between onStop and the next onStart beyond which a new session begins.
     */
    protected int session_timeout = 300;
    /**
     * -1 means no progress reported, and checkMinProgress then skips its test.
     */
    protected int progress = -1;

    /**
     * Cached copies of values stored in pref, kept in sync by each write below.
     */
    protected int p_session_count;
    protected int p_last_session_time;
    protected boolean p_rated_us;
    protected int p_last_shown;
    protected int p_times_shown;

    public RateUsHelper(Context ctx){
        this.context = ctx;
        this.market = Market.GOOGLE;
    }

    //activity lifecycle methods
    public void onCreate(){
    	onCreate(null, null);
    }
    public void onCreate(ParseConfig config){
    	onCreate(null, config);
    }
    public void onCreate(SharedPreferences userPrefs){
    	onCreate(userPrefs, null);
    }
    public void onCreate(SharedPreferences userPrefs, ParseConfig config){
    	// With no prefs given, a private file named by PREF_FILE is used.
    	setPreferences(userPrefs==null?context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE):userPrefs);
    	//automatically reads in settings from Parse Config file 
    	if(config != null){
    		configure(config);
    	}
    }
    
    public void onStart(){
        updateSessionInfo();
    }

    public void onStop(){
        session_end_time = (int)(System.currentTimeMillis()/1000);
        session_length += (session_end_time-session_start_time);
    }
    //end activity lifecycle methods

    public void setPreferences(SharedPreferences userPrefs){
        // The first call always goes through; swapping prefs after a session has started is
        // refused and logged.
        if(pref != null && session_start_time > 0){
            Log.e(TAG, "Cannot set preferences after onStart() is called!");
            return;
        }

        pref = userPrefs;
        p_rated_us = pref.getBoolean("rated_us", false);
        p_last_shown = pref.getInt("rate_us_last_shown", 0);

        // On first run last_shown is seeded with now, so min_wait counts from first launch rather
        // than from the epoch; with min_wait 3600 the earliest first show is an hour later.
        if(p_last_shown == 0){
            Editor edit = pref.edit();
            p_last_shown = (int)(System.currentTimeMillis()/1000);
            edit.putInt("rate_us_last_shown", p_last_shown);
            edit.commit();
        }

        p_times_shown = pref.getInt("rate_us_times_shown", 0);
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    public void setListener(ActionListener listener){
        this.listener = listener;
    }

    public void setFeedbackHandler(FeedbackHandler handler){
        this.feedbackHandler = handler;
    }
    
    public void setIncentiveHandler(IncentiveHandler handler){
    	this.incentiveHandler = handler;
    }

    public void setMarket(Market newMarket){
        this.market = newMarket;
    }

    public boolean isRated(){
        return p_rated_us;
    }

    /**
     * Needs pref to be set, since the flag is written to storage at once.
     */
    public void setRated(){
        p_rated_us = true;

        Editor edit = pref.edit();
        edit.putBoolean("rated_us", p_rated_us);
        edit.commit();
    }

    public void setAnalyticsHelper(IAnalyticsHelper analytics){
        analyticsHelper = analytics;
    }

    public IAnalyticsHelper getAnalyticsHelper(){
        return analyticsHelper;
    }

    public boolean showDialog(int progress){
        setProgress(progress);
        return showDialog();
    }

    public boolean showDialog(){

        int now = (int)(System.currentTimeMillis()/1000);

        // The count and time are saved before the dialog appears, so a show counts even if the
        // user never answers it.
        if(shouldShowDialog(now)){
            Editor edit = pref.edit();

            p_times_shown++;
            edit.putInt("rate_us_times_shown", p_times_shown);
            p_last_shown = now;
            edit.putInt("rate_us_last_shown", p_last_shown);
            edit.commit();

            // getDialog reuses one dialog, so each show sets up all its text and replaces all
            // three listeners.
            getDialog()
                .setMode(mode)
                .set1StepTitle(title)
                .set1StepMessage(message)
                .set2StepTitle(two_step_title)
                .set2StepMessage(two_step_message)
                .setRateTitle(rate_title)
                .setRateMessage(rate_message)
                .setFeedbackEnabled((feedbackHandler!=null))
                .setFeedbackTitle(feedback_title)
                .setFeedbackMessage(feedback_message)
                .setRateBtnLabel(rate_btn_label)
                .setRateListener(new DialogListener() {
                    public void call(int state) {
                        performRate(state);
                    }
                })
                .setFeedbackListener(new DialogListener() {
                    public void call(int state) {
                        // Choosing feedback also marks the app as rated, so shouldShowDialog never
                        // returns true again.
                        setRated();
                        if(feedbackHandler != null){
                            feedbackHandler.perform();
                        }
                        if(listener != null){
                            listener.onFeedback();
                        }
                        if(analyticsHelper != null){
                            analyticsHelper.sendEvent("Rate App", "Feedback");
                        }
                    }
                })
                .setCloseListener(new DialogListener() {
                    public void call(int state) {

                        String label = "1 Step";
                        // 22: closed at the two-step feedback prompt
                        if(state == 22){
                            setRated();
                            label = "2 Step Feedback";
                        }

                        // 21: closed at the two-step rate prompt
                        if(state == 21){
                            label = "2 Step Rate";
                        }

                        if(listener != null){
                            listener.onClose();
                        }
                        if(analyticsHelper != null){
                            analyticsHelper.sendEvent("Rate App", "Close", label);
                        }
                    }
                });

            // With delay_show 2 the dialog appears after 2000 ms; the no-argument Handler posts to
            // the calling thread's Looper, so this must run on a thread that has one, such as the
            // main thread.
            new Handler().postDelayed(new Runnable(){public void run(){ dialog.show();} }, (long)(1000.0*delay_show));

            return true;
        }

        return false;
    }

    /**
     * enabled and rated act as vetoes. A first-ever show fires at once when progress equals
     * show_on_progress exactly (for example 30 with times_shown 0), skipping every later check.
     * Otherwise the limit, session, progress and time checks must all pass, in that order.
     */
    public boolean shouldShowDialog(int now){
		if(!enabled){
			return false;
		}
		else if(p_rated_us){
			return false;
		}else if(progress == show_on_progress && p_times_shown==0){
			return true;
		}

        if(!checkShownLimit()){
            log("show limit reached");
            return false;
        }
        if(!checkSession(now)){
            return false;
        }
        if(!checkMinProgress(progress)){
            return false;
        }
        if(!checkTime(now)){
            return false;
        }

        return true;

    }

    public void performRate(){
        performRate(0);
    }
    /**
     * A state of 0 marks a manual call through performRate(); any other state came from the
     * dialog, and only the analytics label differs.
     */
    public void performRate(int state){
        // The store is opened before the flag is saved, and both happen whatever the listeners do.
        market.open(context, context.getPackageName());
        setRated();
        if(incentive_enabled && null !=incentiveHandler){
        	// The reward is posted after incentive_delay ms on the calling thread's Looper, and
        	// only when both the flag and a handler are set.
        	new Handler().postDelayed(new Runnable(){public void run(){ incentiveHandler.perform(incentive_amount);} }, incentive_delay);
        }
        if(listener != null){
            listener.onRate();
        }
        if(analyticsHelper != null){
        	if(state == 0){
        		analyticsHelper.sendEvent("Rate App", "Rate Manually");
        	} else{
        		analyticsHelper.sendEvent("Rate App", "Rate");
        	}
        }
    }

    /**
     * A stop-to-start gap longer than session_timeout resets the length, and the start then counts
     * as a new session. For example, stop at 1000 and start at 1400 gives a gap of 400, more than
     * 300, so the count goes up; start at 1200 keeps the session. On the very first start both
     * values are 0, so it counts as new.
     */
    private void updateSessionInfo(){
        session_start_time = (int)(System.currentTimeMillis()/1000);
        int time_between_session = session_start_time-session_end_time;

        if(session_end_time != 0 && time_between_session > session_timeout){
            session_end_time = 0;
            session_length = 0;
        }

        p_session_count = pref.getInt("rate_us_session_count", 0);
        // With no stored value this defaults to now, which passes the recency test in
        // checkSession.
        p_last_session_time = pref.getInt("rate_us_last_session_time", session_start_time);

        // p_last_session_time keeps the value read before this write, so checkSession measures
        // recency from the previously stored session start.
        if(session_length==0){ //new session started
            log("Rate Us - Session New");
            p_session_count++;
            Editor edit = pref.edit();
            edit.putInt("rate_us_session_count", p_session_count);
            edit.putInt("rate_us_last_session_time", session_start_time);
            edit.commit();
        }

        log("Rate Us - Session Count: "+p_session_count+" Last Session Time: "+p_last_session_time);

    }

    public RateUsDialog getDialog(){
        if(dialog == null){
            dialog = new RateUsDialog(context);
        }
        return dialog;
    }
    
    /**
     * Core keys have no prefix here, while the session and incentive keys use "rate_us_"; any
     * absent key keeps the current field value.
     */
    public void configure(Bundle config){
        enabled = config.getBoolean("enabled", enabled);
        mode = config.getInt("mode", mode);
        min_wait = config.getInt("min_wait", min_wait);
        min_progress = config.getInt("min_progress", min_progress);
        show_limit = config.getInt("show_limit", show_limit);
        show_interval = config.getInt("show_interval", show_interval);
        show_on_progress = config.getInt("show_on_progress", show_on_progress);
        delay_show = config.getDouble("delay_show", delay_show);
        
        session_max_time_interval = config.getInt("rate_us_session_max_time_interval", session_max_time_interval);
        session_min_count = config.getInt("rate_us_session_min_count", session_min_count);
        session_min_wait = config.getInt("rate_us_session_min_wait", session_min_wait);

        incentive_enabled = config.getBoolean("rate_us_incentive_enabled", incentive_enabled);
        incentive_amount = config.getInt("rate_us_incentive_amount", incentive_amount);

        title = bundleGetString(config, "title", title);
        message = bundleGetString(config, "message", message);
        two_step_title = bundleGetString(config, "2_step_title", two_step_title);
        two_step_message = bundleGetString(config, "2_step_message", two_step_message);
        rate_title = bundleGetString(config, "rate_title", rate_title);
        rate_message = bundleGetString(config, "rate_message", rate_message);
        feedback_title = bundleGetString(config, "feedback_title", feedback_title);
        feedback_message = bundleGetString(config, "feedback_message", feedback_message);
        rate_btn_label = bundleGetString(config, "rate_btn_label", rate_btn_label);
    }
    
    /**
     * A key that is present yields its stored value, even when that value is null; only an absent
     * key falls back to the default.
     */
    private String bundleGetString(Bundle bundle, String key, String defaultValue){
    	return bundle.containsKey(key)?bundle.getString(key):defaultValue;
    }

    /**
     * Every key carries the "rate_us_" prefix, and each lookup falls back to the current field, so
     * calling this twice or with a partial config is harmless.
     */
    public void configure(ParseConfig config){
        enabled = config.getBoolean("rate_us_enabled", enabled);
        mode = config.getInt("rate_us_mode", mode);
        min_wait = config.getInt("rate_us_min_wait", min_wait);
        min_progress = config.getInt("rate_us_min_progress", min_progress);
        show_limit = config.getInt("rate_us_show_limit", show_limit);
        show_interval = config.getInt("rate_us_show_interval", show_interval);
        show_on_progress = config.getInt("rate_us_show_on_progress", show_on_progress);
        delay_show = config.getDouble("rate_us_delay_show", delay_show);
        
        session_max_time_interval = config.getInt("rate_us_session_max_time_interval", session_max_time_interval);
        session_min_count = config.getInt("rate_us_session_min_count", session_min_count);
        session_min_wait = config.getInt("rate_us_session_min_wait", session_min_wait);

        incentive_enabled = config.getBoolean("rate_us_incentive_enabled", incentive_enabled);
        incentive_amount = config.getInt("rate_us_incentive_amount", incentive_amount);

        title = config.getString("rate_us_title", title);
        message = config.getString("rate_us_message", message);
        two_step_title = config.getString("rate_us_2_step_title", two_step_title);
        two_step_message = config.getString("rate_us_2_step_message", two_step_message);
        rate_title = config.getString("rate_us_rate_title", rate_title);
        rate_message = config.getString("rate_us_rate_message", rate_message);
        feedback_title = config.getString("rate_us_feedback_title", feedback_title);
        feedback_message = config.getString("rate_us_feedback_message", feedback_message);
        rate_btn_label = config.getString("rate_us_rate_btn_label", rate_btn_label);
    }

    /**
     * With the defaults this needs at least 5 sessions, a last session within 432000 s, and at
     * least 180 s spent in the current session.
     */
    private boolean checkSession(int now){
        if(p_session_count < session_min_count){
            log("min sessions count hasn't been passed");
            return false;
        }
        if(now - p_last_session_time > session_max_time_interval){
            log("the last session time wasn't recent enough");
            return false;
        }

        // This local shadows the static field and holds the total that includes the current run.
        int session_length = getSessionlength(now);

        if(session_length < session_min_wait){
            log("the time from the start of the session wasn't long enough");
            return false;
        }

        return true;
    }

    /**
     * Before the first show the wait is min_wait from p_last_shown; after that it is
     * show_interval. For example, last_shown 10000 with times_shown 1 and show_interval 57600
     * allows a show from 67600 on.
     */
    private boolean checkTime(int now){

        if(p_times_shown == 0 && p_last_shown + min_wait <= now){
            return true;
        }
        if(p_times_shown != 0 && p_last_shown + show_interval <= now){
            return true;
        }

        if(p_times_shown == 0){
            log("its less than min_wait time");
        }else{
            log("its less than show_interval time");
        }

        return false;
    }

    /**
     * A show_limit of 0 or less means no limit.
     */
    private boolean checkShownLimit(){
        if(show_limit > 0 && p_times_shown >= show_limit){
            return false;
        }

        return true;
    }

    private boolean checkMinProgress(int progress){
        // A progress of -1 passes, so callers that never report progress are not blocked.
        if(progress != -1 && progress < min_progress){
            log("min progess hasn't been reached");
            return false;
        }
        return true;
    }

    /**
     * Time in the current run plus the time stored from earlier runs of the same session; for
     * example, started 100 s ago with 200 s stored gives 300.
     */
    private int getSessionlength(int now){
        return now - session_start_time + session_length;
    }

    private void log(String msg){
        // DEBUG is false, so these messages are not written.
        if(DEBUG){
            Log.d(TAG, msg);
        }
    }

    /**
     * Callbacks for the three ways the dialog can end; each is called only when a listener has
     * been set.
     */
    public interface ActionListener{
        public void onRate();
        public void onFeedback();
        public void onClose();
    }

    public interface FeedbackHandler{
        public void perform();
    }

	/**
	 * Lets an activity hand out its helper.
	 */
	public interface RateUsActivity{
        public RateUsHelper getRateUsHelper();
    }

	public interface IncentiveHandler{
		public void perform(int amount);
	}
}
