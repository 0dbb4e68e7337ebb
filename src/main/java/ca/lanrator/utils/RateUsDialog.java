package ca.lanrator.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A simple Dialog that prompts the user to rate your app in the market.
 * It provides 2 display modes, 1-step mode and 2-step mode. In 1-step
 * mode, user will see 3 buttons: {rate, send feedback(optional), close}.
 * In 2-step mode, the user will be first asked to either rate the app
 * or not and then show accordingly the corresponding dialog.
 */
public class RateUsDialog extends AlertDialog {
    public static final String TAG = "RateUsDialog";

    public static final int MODE_1_STEP = 1;
    public static final int MODE_2_STEP = 2;

    /**
     * These are the values passed to listeners. The first dialogs reuse the mode numbers, while 21
     * and 22 mark the follow-up dialogs of 2-step mode.
     */
    public static final int DIALOG_1_STEP = MODE_1_STEP;
    public static final int DIALOG_2_STEP = MODE_2_STEP;
    public static final int DIALOG_2_STEP_RATE = 21;
    public static final int DIALOG_2_STEP_FEEDBACK = 22;

    /**
     * Receives the DIALOG_* value of the dialog whose button was pressed, so one listener can tell
     * first-step clicks from follow-up ones.
     */
    public static interface DialogListener {
        void call(int dialog);
    }

    protected int mMode;
    protected int mCurrentDialog;
    protected String mTitle;
    protected String mMessage;
    protected String mRateBtnLabel;
    protected String m2StepTitle;
    protected String m2StepMessage;
    protected String mRateTitle;
    protected String mRateMessage;
    protected String mFeedbackTitle;
    protected String mFeedbackMessage;
    protected boolean mFeedbackEnabled;
    protected String mAppName;

    protected DialogListener mRateListener;
    protected DialogListener mFeedbackListener;
    protected DialogListener mCloseListener;

    protected DialogInterface.OnClickListener mRateClickListener;
    protected DialogInterface.OnClickListener mCloseClickListner;
    protected DialogInterface.OnClickListener mFeedbackClickListener;

    protected Context mContext;

    public RateUsDialog(Context ctx) {
        this(ctx, 0, null);
    }

    public RateUsDialog(Context ctx, int theme) {
        this(ctx, theme, null);
    }

    public RateUsDialog(Context ctx, Bundle bundle) {
        this(ctx, 0, bundle);
    }

    public RateUsDialog(Context ctx, int theme, Bundle bundle) {
        super(ctx, theme);
        mContext = ctx;

        mAppName = Utils.getAppName(ctx);
        // Used for every [app_name] substitution when no app name is found.
        if (mAppName == null) mAppName = "Our App";
    }

    /**
     * Chooses whether to use 1-step or 2-step dialog box.
     *
     * @param mode Either this is {@code RateUsDialog.MODE_1_STEP} or {@code RateUsDialog.MODE_2_STEP}.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setMode(int mode) {
        // With any value other than MODE_1_STEP or MODE_2_STEP, show() sets no title, message or
        // buttons.
        mMode = mode;
        return this;
    }

    /**
     * Sets the title for the 1-step mode dialog.
     *
     * @param title The title to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog set1StepTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Sets the message for the 1-step mode dialog.
     *
     * @param message The message to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog set1StepMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * Sets the title for the 2-step mode dialog.
     *
     * @param twoStepTitle The title to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog set2StepTitle(String twoStepTitle) {
        m2StepTitle = twoStepTitle;
        return this;
    }

    /**
     * Sets the message for the 2-step mode dialog.
     *
     * @param twoStepMessage The message to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog set2StepMessage(String twoStepMessage) {
        m2StepMessage = twoStepMessage;
        return this;
    }

    /**
     * Sets the title for the rate dialog.
     *
     * @param rateTitle The title to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setRateTitle(String rateTitle) {
        mRateTitle = rateTitle;
        return this;
    }

    /**
     * Sets the message for rate dialog.
     *
     * @param rateMessage The message to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setRateMessage(String rateMessage) {
        mRateMessage = rateMessage;
        return this;
    }

    /**
     * Sets the title for the feedback dialog.
     *
     * @param feedbackTitle The title to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setFeedbackTitle(String feedbackTitle) {
        mFeedbackTitle = feedbackTitle;
        return this;
    }

    /**
     * Sets the message for the feedback dialog.
     *
     * @param feedbackMessage The message to display to the user.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setFeedbackMessage(String feedbackMessage) {
        mFeedbackMessage = feedbackMessage;
        return this;
    }

    /**
     * Sets the label for the rate button that will cause the
     * application to rate the app in your market.
     *
     * @param rateBtnLabel The label of the button to display.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setRateBtnLabel(String rateBtnLabel) {
        mRateBtnLabel = rateBtnLabel;
        return this;
    }

    /**
     * Sets whether to display the "Send feedback" button or not.
     *
     * @param enabled True to display the button, else false.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setFeedbackEnabled(boolean enabled) {
        mFeedbackEnabled = enabled;
        return this;
    }

    /**
     * Sets the callback listener that will pass the dialog to which
     * the user clicked the "Send Feedback" button.
     *
     * @param cb The callback to attach.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setFeedbackListener(DialogListener cb) {
        mFeedbackListener = cb;
        return this;
    }

    /**
     * Sets the callback listener that will pass the dialog to which
     * the user clicked the "Rate" button.
     *
     * @param cb The callback to attach.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setRateListener(DialogListener cb) {
        mRateListener = cb;
        return this;
    }

    /**
     * Sets the callback listener that will pass the dialog to which
     * the user clicked the "Close" button.
     *
     * @param cb The callback to attach.
     * @return The same {@code RateUsDialog} instance.
     */
    public RateUsDialog setCloseListener(DialogListener cb) {
        mCloseListener = cb;
        return this;
    }

    /**
     * Displays the dialog.
     */
    @Override
    public void show() {
        // Listeners are rebuilt on each show() and read mCurrentDialog at click time, so follow-up
        // dialogs report DIALOG_2_STEP_RATE or DIALOG_2_STEP_FEEDBACK.
        mRateClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                if (mRateListener != null) {
                    mRateListener.call(mCurrentDialog);
                }
            }
        };
        mFeedbackClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                if (mFeedbackListener != null) {
                    mFeedbackListener.call(mCurrentDialog);
                }
            }
        };
        mCloseClickListner = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                if (mCloseListener != null) {
                    mCloseListener.call(mCurrentDialog);
                }
            }
        };

        // In 1-step mode mTitle and mMessage must be non-null. An empty string leaves out the
        // title or message.
        if (mMode == MODE_1_STEP) {
            mCurrentDialog = DIALOG_1_STEP;
            // The substituted text is stored back, so a second show() reuses it without the
            // placeholder.
            mTitle = mTitle.replace("[app_name]", mAppName);
            mMessage = mMessage.replace("[app_name]", mAppName);
            if (!mTitle.isEmpty()) {
                setTitle(mTitle);
            }
            if (!mMessage.isEmpty()) {
                setMessage(mMessage);
            }
            // Not cancelable, so the dialog closes only through a button and its listener.
            setCancelable(false);
            setButton(BUTTON_POSITIVE, mRateBtnLabel, mRateClickListener);
            if (mFeedbackEnabled) {
                setButton(BUTTON_NEUTRAL, "Send Feedback", mFeedbackClickListener);
            }
            setButton(BUTTON_NEGATIVE, "Close", mCloseClickListner);
        } else if (mMode == MODE_2_STEP) {
            // In 2-step mode m2StepTitle and m2StepMessage must be non-null. The first dialog's
            // buttons never call the user listeners; they only open a follow-up.
            mCurrentDialog = DIALOG_2_STEP;
            if (!m2StepTitle.isEmpty()) {
                m2StepTitle = m2StepTitle.replace("[app_name]", mAppName);
                setTitle(m2StepTitle);
            }
            if (!m2StepMessage.isEmpty()) {
                m2StepMessage = m2StepMessage.replace("[app_name]", mAppName);
                setMessage(m2StepMessage);
            }
            setCancelable(false);
            setButton(BUTTON_POSITIVE, "Yes!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before the follow-up is built so that its buttons report the rate
                    // dialog.
                    mCurrentDialog = DIALOG_2_STEP_RATE;
                    // A separate dialog is needed because the clicked button closes this one.
                    // mRateTitle and mRateMessage must be non-null here.
                    AlertDialog.Builder rateDialog =
                            new AlertDialog.Builder(mContext);
                    if (!mRateTitle.isEmpty()) {
                        mRateTitle = mRateTitle.replace("[app_name]", mAppName);
                        rateDialog.setTitle(mRateTitle);
                    }
                    if (!mRateMessage.isEmpty()) {
                        mRateMessage = mRateMessage.replace("[app_name]", mAppName);
                        rateDialog.setMessage(mRateMessage);
                    }
                    rateDialog.setPositiveButton(mRateBtnLabel, mRateClickListener);
                    rateDialog.setNegativeButton("No, thanks", mCloseClickListner);
                    rateDialog.setCancelable(false);
                    rateDialog.show();
                }
            });
            setButton(BUTTON_NEGATIVE, "Not really", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCurrentDialog = DIALOG_2_STEP_FEEDBACK;
                    // With feedback disabled, "Not really" just closes the dialog and no listener
                    // is called.
                    if (mFeedbackEnabled) {
                        AlertDialog.Builder feedbackDialog =
                                new AlertDialog.Builder(mContext);
                        // mFeedbackTitle and mFeedbackMessage must be non-null when feedback is
                        // enabled.
                        if (!mFeedbackTitle.isEmpty()) {
                            mFeedbackTitle = mFeedbackTitle.replace("[app_name]", mAppName);
                            feedbackDialog.setTitle(mFeedbackTitle);
                        }
                        if (!mFeedbackMessage.isEmpty()) {
                            mFeedbackMessage = mFeedbackMessage.replace("[app_name]", mAppName);
                            feedbackDialog.setMessage(mFeedbackMessage);
                        }
                        feedbackDialog.setPositiveButton("Ok, sure", mFeedbackClickListener);
                        feedbackDialog.setNegativeButton("No, thanks", mCloseClickListner);
                        feedbackDialog.setCancelable(false);
                        feedbackDialog.show();
                    }
                }
            });
        }
        // Called last so the title, message and buttons set above are in place before the dialog
        // is first shown.
        super.show();
    }

}
