/*
 * Builds and shows an AlertDialog whose text and buttons come from a RateUsConfig when show()
 * runs, with each "[app_name]" token replaced by the app's name. Mode 1 shows one dialog with
 * rate, optional feedback and close buttons. Mode 2 first asks whether the user enjoys the app,
 * then opens a second dialog that leads to rating or feedback. Any other mode shows the dialog
 * without buttons. Each button passes lastAction to one of three ResultListener fields, so
 * setConfig, setRateListener and setLaterListener must be called before show(); the feedback
 * listener may stay null.
 */
package app.ratedialog;

import android.content.Context;
import android.content.DialogInterface;

import app.utils.AppUtils;

public class RateDialog extends android.app.AlertDialog {

    /**
     * Receives the lastAction code at the moment a button is pressed: 1 or 2 for the mode, 21
     * after "Yes!", 22 after "Not really".
     */
    public interface ResultListener {

        void onResult(int action);
    }

    protected Context context;

    protected String appName;

    protected ResultListener rateListener;

    protected ResultListener feedbackListener;

    protected ResultListener laterListener;

    protected RateUsConfig config;

    /**
     * Set by show() to the mode number and overwritten by the two-step buttons, so the listeners
     * of the follow-up dialog report which first answer led there.
     */
    protected int lastAction;

    /**
     * Theme 0 leaves the choice to AlertDialog's default dialog theme.
     */
    public RateDialog(Context context) {
        this(context, 0);
    }

    public RateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.appName = AppUtils.getAppName(context);
        // Falls back to a fixed name when AppUtils returns null, so the replace calls in show()
        // never get a null replacement.
        if (this.appName == null) {
            this.appName = "Our App";
        }
    }

    public RateDialog setConfig(RateUsConfig config) {
        this.config = config;
        return this;
    }

    public RateDialog setFeedbackListener(ResultListener listener) {
        this.feedbackListener = listener;
        return this;
    }

    public RateDialog setRateListener(ResultListener listener) {
        this.rateListener = listener;
        return this;
    }

    public RateDialog setLaterListener(ResultListener listener) {
        this.laterListener = listener;
        return this;
    }

    @Override
    public void show() {
        // The base listeners read lastAction when clicked, not when built, so they report the
        // value the two-step buttons set later.
        DialogInterface.OnClickListener rateClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateListener.onResult(lastAction);
            }
        };

        DialogInterface.OnClickListener laterClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                laterListener.onResult(lastAction);
            }
        };
        // Feedback is offered only if the config allows it and a listener exists; the result is
        // stored back into the config object, so anyone sharing that object sees the adjusted
        // flag.
        config.feedbackEnabled = config.feedbackEnabled && feedbackListener != null;
        DialogInterface.OnClickListener feedbackClickListener = null;
        if (config.feedbackEnabled) {
            feedbackClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    feedbackListener.onResult(lastAction);
                }
            };
        }
        // The anonymous listeners below can capture only a final local, and feedbackClickListener
        // is assigned in two places.
        final DialogInterface.OnClickListener finalFeedbackClickListener = feedbackClickListener;
        if (config.mode == 1) {
            this.lastAction = 1;
            String title = config.title.replace("[app_name]", appName);
            String message = config.message.replace("[app_name]", appName);
            // An empty string skips setTitle or setMessage, so a blank config value leaves that
            // part out of the dialog.
            if (!title.isEmpty()) {
                setTitle(title);
            }
            if (!message.isEmpty()) {
                setMessage(message);
            }
            // Not cancelable, so the dialog closes only through one of its buttons.
            setCancelable(false);
            setButton(DialogInterface.BUTTON_POSITIVE, config.rateButtonLabel, rateClickListener);
            if (config.feedbackEnabled) {
                setButton(DialogInterface.BUTTON_NEUTRAL, "Send Feedback", feedbackClickListener);
            }
            setButton(DialogInterface.BUTTON_NEGATIVE, "Close", laterClickListener);
        } else if (config.mode == 2) {
            this.lastAction = 2;
            // With the default "Enjoying [app_name]?" and an app named "Notes", the title becomes
            // "Enjoying Notes?".
            if (!config.twoStepTitle.isEmpty()) {
                setTitle(config.twoStepTitle.replace("[app_name]", appName));
            }
            if (!config.twoStepMessage.isEmpty()) {
                setMessage(config.twoStepMessage.replace("[app_name]", appName));
            }
            setCancelable(false);
            // Sets 21, then opens a second dialog whose rate button goes to rateListener and whose
            // "No, thanks" goes to laterListener, both receiving 21.
            setButton(DialogInterface.BUTTON_POSITIVE, "Yes!", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (context == null) {
                        return;
                    }
                    lastAction = 21;
                    Builder builder = new Builder(context);
                    if (!config.rateTitle.isEmpty()) {
                        builder.setTitle(config.rateTitle.replace("[app_name]", appName));
                    }
                    if (!config.rateMessage.isEmpty()) {
                        builder.setMessage(config.rateMessage.replace("[app_name]", appName));
                    }
                    builder.setPositiveButton(config.rateButtonLabel, rateClickListener);
                    builder.setNegativeButton("No, thanks", laterClickListener);
                    builder.setCancelable(false);
                    builder.show();
                }
            });
            // Sets 22; with feedback enabled, a second dialog offers feedbackListener or
            // laterListener, both receiving 22, and with feedback disabled no listener is called.
            setButton(DialogInterface.BUTTON_NEGATIVE, "Not really", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (context == null) {
                        return;
                    }
                    lastAction = 22;
                    if (config.feedbackEnabled) {
                        Builder builder = new Builder(context);
                        if (!config.feedbackTitle.isEmpty()) {
                            builder.setTitle(config.feedbackTitle.replace("[app_name]", appName));
                        }
                        if (!config.feedbackMessage.isEmpty()) {
                            builder.setMessage(config.feedbackMessage.replace("[app_name]", appName));
                        }
                        builder.setPositiveButton("Ok, sure", finalFeedbackClickListener);
                        builder.setNegativeButton("No, thanks", laterClickListener);
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            });
        }
        super.show();
    }
}
