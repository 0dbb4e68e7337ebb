/*
 * Shows short, non-modal notification banners at the top of the screen that dismiss themselves
 * after a timeout. The static helpers build a MessageDialogFragment, set its look and message, and
 * show it through the activity's fragment manager; the setters must run before the fragment is
 * shown. onCreateDialog sets up the window and the dismiss runnable, and onCreateView turns the
 * type into an icon and colors and resets the timer. onResume posts the dismissal after the
 * remaining time, and onPause subtracts the time already shown, so a pause does not restart the
 * countdown.
 */
package com.telvevel.logocore.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.MainActivity;

import com.telvevel.logocore.R;

public class DialogHelper {

    public static void showInfo(Context context, String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setType(MessageDialogFragment.TYPE_INFO);
        showDialog(context, dialog, message);
    }

    public static void showSuccess(Context context, String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        // The type stays 0 here, so the type switch in onCreateView does not override these colors
        // or the icon.
        dialog.setTextColor(R.color.success_text);
        dialog.setIconResource(R.drawable.icon_success);
        dialog.setBackgroundColor(R.color.success_background);
        showDialog(context, dialog, message);
    }

    public static void showWarning(Context context, String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setType(MessageDialogFragment.TYPE_WARNING);
        showDialog(context, dialog, message);
    }

    public static void showError(Context context, String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setType(MessageDialogFragment.TYPE_ERROR);
        showDialog(context, dialog, message);
    }

    /**
     * The context must be a FragmentActivity, because it is cast to reach the support fragment
     * manager. The message text also serves as the fragment tag.
     */
    private static void showDialog(Context context, MessageDialogFragment dialog, String message) {
        if (context == null) {
            return;
        }
        dialog.setAnimationStyle(MessageDialogFragment.Defaults.DEFAULT_ANIMATION_STYLE);
        dialog.setMessage(message);
        dialog.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialog.showSafely(((FragmentActivity) context).getSupportFragmentManager(), message);
    }

    /**
     * Shows the reminder for 10 seconds (10 * 1000 ms) instead of the 5-second default. The button
     * opens the daily puzzle dialog.
     */
    public static void showDailyPuzzleReminder(FragmentActivity context) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setIconResource(R.drawable.icon_daily_puzzle);
        dialog.setAnimationStyle(MessageDialogFragment.Defaults.DEFAULT_ANIMATION_STYLE);
        // A duration of 10 * 1000 ms replaces the 5000 ms default that onCreateView uses when the
        // duration is still -1.
        dialog.setDuration(10 * 1000);
        dialog.setButtonText(context.getString(R.string.daily_puzzle_reminder_button));
        dialog.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Fills the [daily_puzzle] placeholder with the puzzle name and [num] with the daily hint
        // amount.
        dialog.setMessage(context.getString(R.string.daily_puzzle_reminder_message).replace("[daily_puzzle]", context.getString(R.string.daily_puzzle)).replace("[num]", Config.daily_hints_amount +""));
        dialog.setButtonListener(v -> {
            com.telvevel.logocore.views.dialogs.DialogHelper.showHintsDialog(context.getSupportFragmentManager());
            Game.daily_puzzle.setDailyPuzzleReminderClicked();
        });
        dialog.showSafely(((FragmentActivity)context).getSupportFragmentManager(), "daily_puzzle_reminder");
        // The reminder time is stored whether or not showSafely managed to show the dialog.
        GamePrefs.setDailyChallengeReminderShown(System.currentTimeMillis());
    }

    public static class MessageDialogFragment extends DialogFragment {

        /**
         * Type 0, the field default, is not one of these constants and makes onCreateView keep the
         * icon and colors passed to the setters.
         */
        public static final int TYPE_NATIVE                 = 4;
        public static final int TYPE_INFO = 2;
        public static final int TYPE_WARNING = 1;

        public static final int TYPE_ERROR = 3;

        /**
         * The body is empty, so none of the log calls produce output.
         */
        private void log(String text) {
        }

        private String message;
        /**
         * The value -1 means no duration was set; onCreateView then uses 5000 ms.
         */
        private int duration  = -1;
        private int type = 0;
        private int animationStyle;
        private String buttonText;
        private int gravity;
        /**
         * A value of 0 means no icon resource; onCreateView then tries the avatar URL or hides the
         * image.
         */
        private int iconResource = 0;
        /**
         * Colors hold resource ids, and -1 means unset; the view code applies them only when they
         * are above -1.
         */
        private int backgroundColor = -1;
        private View rootView;
        private ButtonClickListener buttonListener;
        private int textColor = -1;
        public static class Defaults {
            public static final int DEFAULT_ANIMATION_STYLE = R.style.notification_animation;

        }

        private Handler handler;
        private long startTime;
        /**
         * Milliseconds still to display. onPause reduces it and onResume posts the dismissal with
         * it.
         */
        private long remainingTime;
        private Runnable dismissRunnable;

        public interface ButtonClickListener {
            void onClick(View v);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The style must be set before super.onCreateDialog builds the dialog, or the
            // frameless theme would not apply.
            setStyle(STYLE_NO_FRAME, R.style.notification_dialog_theme);
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // With FLAG_NOT_TOUCH_MODAL, touches outside the banner go to the activity underneath,
            // so the notification does not block the screen.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setWindowAnimations(animationStyle);
            dialog.setOnDismissListener(di -> {
                log("Dialog dismissListenerFired");
            });
            // The runnable is created here and posted in onResume; a click or onPause removes it
            // through the handler.
            dismissRunnable = () -> {
                log("Firing handler to dismiss dialog");
                dismiss();
            };
            return dialog;
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            getDialog().setCanceledOnTouchOutside(false);
            rootView = inflater.inflate(R.layout.dialog_notification, container, false);

            // A nonzero type overwrites any icon and colors passed through the setters; e.g.
            // showInfo's TYPE_INFO (2) selects the info icon and the info colors.
            switch (type) {
                case TYPE_ERROR:
                    iconResource = R.drawable.icon_error;
                    backgroundColor = R.color.error_background;
                    textColor = R.color.error_text;
                    break;
                case TYPE_INFO:
                    iconResource = R.drawable.icon_info;
                    backgroundColor = R.color.info_background;
                    textColor = R.color.info_text;
                    break;
                case TYPE_WARNING:
                    iconResource = R.drawable.icon_warning;
                    backgroundColor = R.color.warning_background;
                    textColor = R.color.warning_text;
                    break;
                case TYPE_NATIVE:
                    iconResource = R.drawable.icon_native;
                    backgroundColor = R.color.native_background;
                    textColor = R.color.native_text;
                    break;

            }

            if (backgroundColor > -1) {
                rootView.setBackgroundColor(ResourcesHelper.getColor(backgroundColor));
            }
            LTextView tv = rootView.findViewById(R.id.notification_text);

            tv.setText(message);
            if (textColor > -1) {
                tv.setTextColor(ResourcesHelper.getColor(textColor));
            }
            ImageView iv = rootView.findViewById(R.id.notification_icon);
            // The icon is chosen in this order: a resource id, then a round avatar loaded from
            // avatarUrl, and otherwise the image is hidden.
            if (iconResource != 0) {
                iv.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconResource, null));
            } else if (!TextUtils.isEmpty(avatarUrl)) {
                MPPlayer.setProfileRoundImageView(iv,avatarUrl, 100);
            } else {
                iv.setVisibility(View.GONE);
            }

            LButton button = rootView.findViewById(R.id.notification_button);
            // Without button text the button is hidden and no click handler is attached. With
            // text, both the whole banner and the button call buttonListener directly, so a
            // listener must be set along with the text.
            if (buttonText == null || buttonText.isEmpty()) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(buttonText);
                if (textColor > -1) {
                    button.setTextColor(ResourcesHelper.getColor(textColor));
                }
                rootView.setOnClickListener(v -> {
                    buttonListener.onClick(v);
                    log("View clicked");
                    // This cancels the pending dismissRunnable, so the timer does not dismiss the
                    // dialog a second time.
                    handler.removeCallbacksAndMessages(null);
                    dismissAllowingStateLoss();
                });
                button.setOnClickListener(v -> {
                    buttonListener.onClick(v);
                    handler.removeCallbacksAndMessages(null);
                    log("Button Clicked");
                    dismissAllowingStateLoss();
                });
            }
            // The handler is created after the click lambdas, but they read it only when clicked,
            // and by then it is set.
            handler = new Handler();
            if (duration == -1) {
                duration = 5 * 1000;
            }
            // Every new view restarts the countdown from the full duration.
            remainingTime = duration;
            log("Current time lef to display: onCreateView" + remainingTime);
            log("Called CreateView");



            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            // This subtracts the time shown since the last onResume. For example, a 5000 ms banner
            // paused after 2000 ms keeps 3000 ms, and the next onResume posts those. The dialog is
            // hidden while paused and shown again on resume.
            remainingTime -= ( System.currentTimeMillis() - startTime );
            log("Time elapsed since start of toast: " + (System.currentTimeMillis() - startTime));
            log("Time left to display: " + remainingTime);
            handler.removeCallbacksAndMessages(null);
            if (getDialog() != null) {
                getDialog().hide();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            // Gravity and a full-width, wrap-content size are applied on every resume, so the
            // banner spans the screen at the gravity set by the caller.
            getDialog().getWindow().setGravity(gravity);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // startTime is recorded together with the posting, so the next onPause measures the
            // elapsed time from this moment.
            handler.postDelayed(dismissRunnable, remainingTime);
            log("Time left to display onResume(): " + remainingTime);
            startTime = System.currentTimeMillis();
                getDialog().show();
            super.onResume();
        }

        @Override
        public int show(FragmentTransaction transaction, String tag) {
            return super.show(transaction, tag);
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setIconResource(int iconResource) {
            this.iconResource = iconResource;
        }

        public void setButtonText(String s) {
            this.buttonText = s;
        }

        public void setButtonListener(ButtonClickListener listener) {
            this.buttonListener = listener;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        /**
         * show commits a fragment transaction, which throws IllegalStateException once the
         * activity has saved its state. The exception is reported, and false tells the caller that
         * nothing was shown.
         */
        public boolean showSafely(FragmentManager fragmentManager, String tag) {
            try {
                show(fragmentManager, tag);
                return true;
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }

        private String avatarUrl;
    }
}
