/*
 * Holds every setting of the rate prompt with built-in defaults. loadFrom overrides each setting
 * from a RemoteConfig key and passes the current value as the fallback argument. The class is
 * Serializable so RateDialogFragment can carry it in its argument Bundle. RateUsHelper reads the
 * timing and limit fields to decide when to prompt, and the dialogs read the text fields,
 * replacing "[app_name]" where it appears.
 */
package app.ratedialog;

import app.utils.RemoteConfig;

import java.io.Serializable;

public class RateUsConfig implements Serializable {
    protected boolean promptEnabled = true;
    /**
     * 1 selects the single RateDialog, 2 the two-step RateDialog and 3 the star
     * RateDialogFragment; RateUsHelper builds no dialog for other values.
     */
    protected int mode = 1;
    /**
     * Seconds after the first stored shown time before the first prompt; 3600 is one hour.
     */
    protected int minWait = 3600;
    /**
     * Lowest progress that allows a prompt; RateUsHelper skips this check for a progress of -1.
     */
    protected int minProgress = 0;
    /**
     * 0 or less means no limit. With 3, the conditions stop passing once 3 prompts were shown.
     */
    protected int showLimit = 3;
    /**
     * Seconds between later prompts; 57600 is 16 hours.
     */
    protected int showInterval = 57600;
    /**
     * A progress equal to this allows the first prompt without the progress and time checks.
     */
    protected int showOnProgress = 30;
    /**
     * Seconds; RateUsHelper multiplies by 1000, so 2 waits 2000 ms before the automatic prompt.
     */
    protected double delayShow = 2;

    /**
     * Seconds allowed between the stored last session start and now: 5 days.
     */
    protected int sessionMaxInterval = 3600 * 24 * 5;
    protected int sessionMinCount = 5;
    /**
     * Seconds the current session, plus time joined from quick returns, must have lasted; 180 is
     * three minutes.
     */
    protected int sessionMinWait = 180;

    protected boolean incentiveEnabled = false;
    protected int incentiveAmount = 1;
    //delay after user rates app before the incentive is given
    protected int incentiveDelay = 3000;

    /**
     * The star count at or above which the fragment goes to the confirm step: with 4, four or five
     * stars confirm and one to three lead to feedback.
     */
    public int minRating = 4;

    protected String title = "Rate Our App";
    protected String message = "If you love our app, please take a moment to rate it. Thanks for your support!";
    protected String twoStepTitle = "Enjoying [app_name]?";
    protected String twoStepMessage = "";
    protected String rateTitle = "";
    protected String rateMessage = "How about a rating on the app store, then?";
    /**
     * RateDialog combines this with a non-null feedback listener and writes the combined result
     * back here.
     */
    protected boolean feedbackEnabled = true;
    protected String feedbackTitle = "";
    protected String feedbackMessage = "Would you mind giving us some feedback?";
    protected String rateButtonLabel = "Rate";

    /**
     * With confirmStepEnabled false, a high rating is reported at once; with feedbackStepEnabled
     * false, a low rating shows a default text and closes after 3200 ms.
     */
    protected boolean confirmStepEnabled = true;
    protected String confirmStepMessage = "Thanks! Please support us by rating us on Google Play!";
    protected String starsMessage = "Please rate your experience";
    protected String confirmButton = "Rate on Google Play";
    protected boolean feedbackStepEnabled = true;
    protected String feedbackStepMessage = "Please leave your feedback to help us improve our app.";
    protected String feedbackButton = "Send Feedback";
    protected String supportEmail = "contact@app.example";

    public void loadFrom(RemoteConfig rc) {
        promptEnabled = rc.getBoolean("rate_us_enabled", promptEnabled);
        mode = rc.getInt("rate_us_mode", mode);
        minWait = rc.getInt("rate_us_min_wait", minWait);
        minProgress = rc.getInt("rate_us_min_progress", minProgress);
        showLimit = rc.getInt("rate_us_show_limit", showLimit);
        showInterval = rc.getInt("rate_us_show_interval", showInterval);
        showOnProgress = rc.getInt("rate_us_show_on_progress", showOnProgress);
        delayShow = rc.getDouble("rate_us_delay_show", delayShow);

        sessionMaxInterval = rc.getInt("rate_us_session_max_time_interval", sessionMaxInterval);
        sessionMinCount = rc.getInt("rate_us_session_min_count", sessionMinCount);
        sessionMinWait = rc.getInt("rate_us_session_min_wait", sessionMinWait);

        incentiveEnabled = rc.getBoolean("rate_us_incentive_enabled", incentiveEnabled);
        incentiveAmount = rc.getInt("rate_us_incentive_amount", incentiveAmount);

        minRating = rc.getInt("rate_us_min_rating", minRating);

        title = rc.getString("rate_us_title", title);
        message = rc.getString("rate_us_message", message);
        twoStepTitle = rc.getString("rate_us_2_step_title", twoStepTitle);
        twoStepMessage = rc.getString("rate_us_2_step_message", twoStepMessage);
        rateTitle = rc.getString("rate_us_rate_title", rateTitle);
        rateMessage = rc.getString("rate_us_rate_message", rateMessage);
        feedbackEnabled = rc.getBoolean("rate_us_feedback_enabled", feedbackEnabled);
        feedbackTitle = rc.getString("rate_us_feedback_title", feedbackTitle);
        feedbackMessage = rc.getString("rate_us_feedback_message", feedbackMessage);
        rateButtonLabel = rc.getString("rate_us_rate_btn_label", rateButtonLabel);

        confirmStepEnabled = rc.getBoolean("rate_us_confirm_step_enabled", confirmStepEnabled);
        confirmStepMessage = rc.getString("rate_us_confirm_step_message", confirmStepMessage);
        starsMessage = rc.getString("rate_us_stars_message", starsMessage);
        confirmButton = rc.getString("rate_us_confirm_button", confirmButton);
        feedbackStepEnabled = rc.getBoolean("rate_us_feedback_step_enabled", feedbackStepEnabled);
        feedbackStepMessage = rc.getString("rate_us_feedback_step_message", feedbackStepMessage);
        feedbackButton = rc.getString("rate_us_feedback_button", feedbackButton);
        supportEmail = rc.getString("support_email", supportEmail);
    }
}
