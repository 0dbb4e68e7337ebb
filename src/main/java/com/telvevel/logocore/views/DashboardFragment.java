/*
 * Shows the player's level, score, solved count and hint total in a dashboard strip, and animates
 * each hint change as a floating label drawn in an overlay. Game events from the EventBus drive
 * updateStats and updateBadge, which read the User singleton and config flags; updateStats also
 * decides which stat layout acts as firstButton and which as secondButton. Clicking firstButton
 * can swap to secondButton for four seconds via DashboardCountDownTimer, and shows a toast with
 * points to the next level or the pending message. Views are bound in onCreateView before any
 * public setter works, and onDestroyView cancels timers, animations and the subscription.
 */
package com.telvevel.logocore.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.SPStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AnimationEndListener;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.DebouncedClickListener;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.OverlayManager;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.dialogs.StoreDialog;

public class DashboardFragment extends BaseFragment {

    private TextView levelText;
    private TextView solvedText;
    private TextView scoreText;
    private RelativeLayout itemLayoutA;
    private RelativeLayout itemLayoutB;
    private RelativeLayout messageLayout;
    private RelativeLayout hintsButtonLayout;
    private TextView hintsText;
    private TextView badgeText;
    private TextView messageText;
    private View rootView;

    private ImageView infoIcon;
    private ImageView hintIcon;

    /**
     * Assigned in updateStats to one of the two stat layouts depending on config;
     * DashboardCountDownTimer reads them, so they must be set before a timer can finish.
     */
    View firstButton;
    View secondButton;

    /**
     * Static, so the normal hint text color captured on the first blink tick is shared by every
     * instance; 0 means it has not been captured yet.
     */
    private static int hintTextColor;
    private CountDownTimer dashboardTimer;
    private CountDownTimer colorBlinkTimer;

    /**
     * Static, so it survives view recreation; -1 means no pack type is selected, which makes the
     * solved count fall back to the total logos solved.
     */
    private static int selectedTypeIndex = -1;
    /**
     * Static; shown as a toast only in multiple choice mode when firstButton is clicked, and an
     * empty string shows nothing.
     */
    private static String pendingMessage = "";

    OverlayManager overlayManager;

    /**
     * Kept as fields so onDestroyView can cancel whichever animation is running; each hint change
     * replaces them.
     */
    AnimationSet hintSetAnimation;
    AlphaAnimation fadeAnimation;
    TranslateAnimation moveAnimation;

    /**
     * False until the first refreshHints after view creation, which sets the count without
     * animation; onDestroyView resets it.
     */
    private boolean initialized = false;
    /**
     * Hint total last shown, the base for the next delta; -1 before the first refresh.
     */
    private int lastHints = -1;

    /**
     * True while messageLayout is shown; in multiple choice mode or kb sequence flow it keeps both
     * stat buttons hidden in updateStats.
     */
    private boolean messageVisible = false;

    /**
     * Floats the difference between the current hint total and lastHints as a label over
     * hintsText: lastHints 5 and 8 now shows "+3", 8 to 6 shows "-2". A gain updates hintsText
     * only after the label has moved into place and then blinks it; a loss updates hintsText first
     * and lets the label move away.
     */
    private void animateHintsChange() {

        if (lastHints == User.getInstance().getHints()) return; // no change

        // The label lives in the overlay rather than this layout so it can be drawn above other
        // views; the fragment must be attached, since getContext is dereferenced.
        final Context context = getContext().getApplicationContext();

        final TextView childView = new TextView(context);
        childView.setGravity(Gravity.CENTER);
        childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            ResourcesHelper.getDimension(R.dimen.hint_delta_text_size));
        childView.setTypeface(Typeface.DEFAULT_BOLD);

        if (overlayManager != null) {
            overlayManager.addOverlayView(childView);
        }

        int diff = User.getInstance().getHints() - lastHints;
        if (diff > 0) {

            childView.setText("+" + diff);
            childView.setTextColor(ResourcesHelper.getColor(R.color.hint_gain));

            int[] location = new int[2];
            hintsText.getLocationInWindow(location);

            // Places the label a third of the way across hintsText and halfway down, in window
            // coordinates; with width 90 and height 40 that is left+30, top+20 (integer division).
            childView.setX(location[0] + hintsText.getWidth() / 3);
            childView.setY(location[1] + hintsText.getHeight() / 2);

            // The label stays opaque for 500 ms, then fades during the last 500 ms of the 1000 ms
            // move.
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setStartOffset(500);
            fadeAnimation.setDuration(500);

            // The gain label starts shifted vertically by hint_delta_offset and ends at the placed
            // position, so it arrives on the count.
            moveAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, ResourcesHelper.getDimension(R.dimen.hint_delta_offset), Animation.ABSOLUTE, 0.0f);
            moveAnimation.setDuration(1000);

            // The count change and blink wait until the label has finished moving, so the new
            // total appears as the label reaches it.
            moveAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    if (overlayManager != null) {
                        overlayManager.removeOverlayView(childView);
                    }

                    hintsText.setText("" + User.getInstance().getHints());

                    startColorBlink();
                }
            });

            hintSetAnimation = new AnimationSet(true);
            hintSetAnimation.addAnimation(fadeAnimation);
            hintSetAnimation.addAnimation(moveAnimation);
            hintSetAnimation.setInterpolator(new DecelerateInterpolator());

            childView.startAnimation(hintSetAnimation);
        } else {

            // For a loss the new total is shown at once, and the label moves from the placed
            // position by hint_delta_offset, the reverse of the gain path.
            hintsText.setText("" + User.getInstance().getHints());

            childView.setText("" + diff);
            childView.setTextColor(ResourcesHelper.getColor(R.color.hint_loss));

            int[] location = new int[2];
            hintsText.getLocationInWindow(location);

            childView.setX(location[0] + hintsText.getWidth() / 3);
            childView.setY(location[1] + hintsText.getHeight() / 2);

            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setStartOffset(500);
            fadeAnimation.setDuration(500);

            moveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, ResourcesHelper.getDimension(R.dimen.hint_delta_offset));
            moveAnimation.setDuration(1000);

            // Only removes the label; unlike the gain path there is no blink.
            moveAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (overlayManager != null) {
                        overlayManager.removeOverlayView(childView);
                    }
                }
            });

            hintSetAnimation = new AnimationSet(true);
            hintSetAnimation.addAnimation(fadeAnimation);
            hintSetAnimation.addAnimation(moveAnimation);
            hintSetAnimation.setInterpolator(new AccelerateInterpolator());

            childView.startAnimation(hintSetAnimation);
        }
        // Record the shown total so the next event animates only the new change; a second change
        // during a running animation starts another label.
        lastHints = User.getInstance().getHints();
    }

    /**
     * Flashes hintsText between the gain color and its normal color for one second, ticking about
     * every 125 ms: even ticks use the gain color, odd ticks the normal one. Any running blink is
     * cancelled first so two timers never compete for the color.
     */
    private void startColorBlink() {

        if (colorBlinkTimer != null) {
            colorBlinkTimer.cancel();
        }
        colorBlinkTimer = new CountDownTimer(1000, 125) {
            private int tickCount = 0;

            public void onTick(long millisUntilFinished) {

                if (hintTextColor == 0) {
                    hintTextColor = hintsText.getCurrentTextColor();
                }

                // The millisUntilFinished guard keeps a final tick from leaving the gain color on,
                // and onFinish restores the normal color in any case.
                if (tickCount++ % 2 == 0 && millisUntilFinished >= 125) {
                    hintsText.setTextColor(ResourcesHelper.getColor(R.color.hint_gain));
                } else {
                    hintsText.setTextColor(hintTextColor);
                }
            }

            public void onFinish() {
                hintsText.setTextColor(hintTextColor);
            }
        };
        colorBlinkTimer.start();
    }

    /**
     * Returns the hint manager only when the hosting activity implements HintHost; otherwise null,
     * which updateBadge treats as nothing to show.
     */
    private HintManager getCallback() {
        if (getActivity() instanceof HintManager.HintHost) {
            return ((HintManager.HintHost) getActivity()).getManager();
        }
        return null;
    }

    public static Fragment newInstance() {
        return new DashboardFragment();
    }

    /**
     * The first refresh after view creation sets the count directly, because lastHints is not yet
     * meaningful; later refreshes animate the change.
     */
    private void refreshHints() {

        if (!initialized) {
            hintsText.setText("" + User.getInstance().getHints());
            lastHints = User.getInstance().getHints();
            initialized = true;
        } else {
            animateHintsChange();
        }
    }

    /**
     * Rereads every stat from the User singleton, rebinds the button roles and refreshes hints;
     * runs on view creation and on hint or user events.
     */
    private void updateStats() {

        levelText.setText("" + User.getInstance().getSpStats().getLevel());
        scoreText.setText("" + User.getInstance().getSpStats().getScore());

        // The per-type solved count is shown only in multiple choice mode with a type selected and
        // more than one type; index 2 with three types shows the answers for type 2.
        if (ConfigManager.getInstance().isMultipleChoiceMode() && selectedTypeIndex != -1 && Game.packTypesViewModel.getTypeList().size() > 1) {
            solvedText.setText("" + Game.answers.getTypeAnswersCount(selectedTypeIndex));
        } else {
            solvedText.setText("" + User.getInstance().getSpStats().getLogosSolved());
        }

        // With user_significant_value 2 or multiple choice mode the solved layout becomes
        // firstButton and the score layout secondButton; otherwise the reverse.
        if (Config.user_significant_value == 2 || ConfigManager.getInstance().isMultipleChoiceMode()) {
            firstButton = itemLayoutB;
            secondButton = itemLayoutA;
        } else {
            firstButton = itemLayoutA;
            secondButton = itemLayoutB;
        }

        // secondButton starts hidden either way; both are hidden only while a message is shown in
        // those two flows.
        if (messageVisible && (ConfigManager.getInstance().isMultipleChoiceMode() || ConfigManager.getInstance().isKbSequenceFlow())) {
            secondButton.setVisibility(View.GONE);
            firstButton.setVisibility(View.GONE);
        } else {
            secondButton.setVisibility(View.GONE);
            firstButton.setVisibility(View.VISIBLE);
        }

        refreshHints();
    }

    /**
     * Needs firstButton and secondButton, so it only works after onCreateView has run updateStats.
     */
    public void hideMessageLayout() {
        messageVisible = false;
        messageLayout.setVisibility(View.GONE);
        firstButton.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.GONE);
    }

    /**
     * Clears the selected type, so later updateStats calls also show the overall solved count.
     */
    public void resetSolvedCount() {
        selectedTypeIndex = -1;
        solvedText.setText("" + User.getInstance().getSpStats().getLogosSolved());
    }

    /**
     * Shows the number of hints available to earn as a badge and hides it at zero; does nothing
     * when no hint manager is reachable.
     */
    public void updateBadge() {
        HintManager callback = getCallback();
        if (callback == null) return;

        int available = callback.getAvailableCount();

        badgeText.setText("" + available);
        if (available > 0) {
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty message shows the message layout; both stat buttons are hidden either way until
     * hideMessageLayout or updateStats shows firstButton again.
     */
    public void updateMessageVisibility() {

        if (!messageText.getText().toString().isEmpty()) {
            messageVisible = true;
            messageLayout.setVisibility(View.VISIBLE);
        } else {
            messageVisible = false;
            messageLayout.setVisibility(View.GONE);
        }
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The overlay holds the floating hint labels; without an activity it stays null and
        // animateHintsChange skips adding and removing them.
        if (getActivity() != null) {
            overlayManager = new OverlayManager();
            overlayManager.init(getActivity());
        }

        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        hintsButtonLayout = rootView.findViewById(R.id.hints_button);
        hintsText = rootView.findViewById(R.id.hints_count);
        hintIcon = rootView.findViewById(R.id.hints_icon);
        badgeText = rootView.findViewById(R.id.earn_badge);
        levelText = rootView.findViewById(R.id.level_value);
        itemLayoutA = rootView.findViewById(R.id.score_layout);
        scoreText = rootView.findViewById(R.id.score_value);
        itemLayoutB = rootView.findViewById(R.id.solved_layout);
        solvedText = rootView.findViewById(R.id.solved_value);

        messageLayout = rootView.findViewById(R.id.message_layout);
        messageText = rootView.findViewById(R.id.message_text);
        infoIcon = rootView.findViewById(R.id.info_icon);

        // The header background loads asynchronously and is applied when the bitmap arrives.
        if (LayoutConfig.layout_dashboard_fragment_header) {

            final RelativeLayout headerLayout = rootView.findViewById(R.id.dashboard_header);
            AppUtils.loadDrawable(R.drawable.dashboard_header_bg, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    AppUtils.setBackgroundBitmap(headerLayout, bitmap);
                }
            });
        }

        // Subscribed before updateStats so events arriving afterwards reach this instance;
        // handleEvent routes them.
        EventBus.subscribe(this, GameEvent.class, this::handleEvent);

        // Must run before the click listeners below, since it assigns firstButton and
        // secondButton.
        updateStats();
        updateBadge();

        hintsButtonLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onLimitedClick(View v) {
                SoundManager.getInstance().playSound(R.raw.button_click);

                // Both the hints button and the icon open the store only if no dialog with its tag
                // is shown, so repeated taps do not stack dialogs.
                if (getFragmentManager().findFragmentByTag(StoreDialog.DIALOG_TAG) == null) {
                    DialogHelper.showStoreDialog(getFragmentManager());
                }
            }
        });

        hintIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onLimitedClick(View v) {
                SoundManager.getInstance().playSound(R.raw.button_click);

                if (!DialogHelper.hasFragmentTag(StoreDialog.DIALOG_TAG,
                    getFragmentManager())) {
                    DialogHelper.showStoreDialog(getFragmentManager());
                }
            }
        });

        // Outside multiple choice mode a click swaps to secondButton for four seconds; the timer
        // swaps back, or clicking secondButton swaps back early and cancels it. The toast below
        // shows on every click of firstButton.
        firstButton.setOnClickListener(view -> {

            SoundManager.getInstance().playSound(R.raw.button_click);

            if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
                dashboardTimer = new DashboardCountDownTimer(this, 4000, 1000);
                dashboardTimer.start();

                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.VISIBLE);

                // Each firstButton click replaces this listener; it cancels whatever timer the
                // dashboardTimer field holds, which is the one just started.
                secondButton.setOnClickListener(view1 -> {

                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.GONE);

                    dashboardTimer.cancel();

                    if (getActivity() != null) {
                        showScoreMessage(getActivity());
                    }
                });
            }

            if (getActivity() != null) {
                showScoreMessage(getActivity());
            }
        });

        infoIcon.setOnClickListener(view -> {
            SoundManager.getInstance().playSound(R.raw.button_click);

            // Assumes the parent fragment is a PlayFragment; the drawer toggles only if it has a
            // scoreboard manager.
            ScoreboardViewManager scoreboardManager = ((PlayFragment) getParentFragment()).getScoreboardManager();
            if (scoreboardManager != null) {
                scoreboardManager.toggleDrawer();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel timers and animations so none touch views after the view is gone; initialized is
        // reset so the next view shows the count without animation.
        if (overlayManager != null) {
            overlayManager.destroy();
        }
        if (colorBlinkTimer != null) {
            colorBlinkTimer.cancel();
        }
        if (dashboardTimer != null) {
            dashboardTimer.cancel();
        }
        if (hintSetAnimation != null) {
            hintSetAnimation.cancel();
            hintSetAnimation = null;
        }
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        if (moveAnimation != null) {
            moveAnimation.cancel();
            moveAnimation = null;
        }
        EventBus.unsubscribe(this);
        initialized = false;
        AppUtils.noOp(rootView);
    }

    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    /**
     * In multiple choice mode shows pendingMessage if set; otherwise computes points until the
     * next level from level and score and puts them into points_to_next_level in place of
     * [points], e.g. 120. A result of zero or less shows nothing.
     */
    private void showScoreMessage(Activity activity) {

        if (activity == null || activity.isFinishing()) return;

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {

            if (!pendingMessage.isEmpty()) {
                showCenteredToast(activity, pendingMessage);
            }
        } else {

            SPStats stats = User.getInstance().getSpStats();
            int pointsToLevelin = Game.user_levels.calcScoreUntilNextLevel(
                    stats.getLevel(),
                    stats.getScore());

            if (pointsToLevelin > 0) {
                showCenteredToast(activity, getString(R.string.points_to_next_level).replace("[points]", "" + pointsToLevelin));
            }
        }
    }

    /**
     * The index goes into the static selectedTypeIndex; with more than one type the solved count
     * shows that type's answers, otherwise the overall total.
     */
    public void setSelectedType(int selectedTypeIndex) {

        this.selectedTypeIndex = selectedTypeIndex;
        if (Game.packTypesViewModel.getTypeList().size() > 1) {
            solvedText.setText("" + Game.answers.getTypeAnswersCount(selectedTypeIndex));
        } else {
            solvedText.setText("" + User.getInstance().getSpStats().getLogosSolved());
        }
    }

    /**
     * Places a short toast at the top center, 60 dp down from the top.
     */
    private void showCenteredToast(Context context, String message) {

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) AppUtils.dpToPx(60, context));
        toast.show();
    }

    /**
     * Views must be bound first; updateMessageVisibility then toggles the layout and hides both
     * buttons.
     */
    public void setMessage(String message) {
        messageText.setText(message);
        updateMessageVisibility();
    }

    /**
     * Hint and user events refresh all stats, including the hint animation; earn hints updates
     * refresh only the badge. Other events are ignored.
     */
    private void handleEvent(GameEvent event) {

        if (event == GameEvent.HINTS_DEDUCTED || event == GameEvent.HINTS_EARNED || event == GameEvent.USER_UPDATED) {
            updateStats();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- DashboardFragment");
        } else if (event == GameEvent.EARN_HINTS_UPDATED) {
            updateBadge();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- DashboardFragment");
        }
    }
}
