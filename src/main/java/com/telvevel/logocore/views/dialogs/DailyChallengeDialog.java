/*
 * Shows the daily-challenge version of the correct-answer dialog. newInstance stores the logo, a
 * daily flag and the daily hint arguments in the bundle and attaches the view holder as listener.
 * onCreateView lets the parent build the layout, then hides the message, rate and like/dislike
 * views and rewires the close button. Both the close button and the dismissal callback go through
 * grantHints, which dismisses the dialog and then asks the view holder to play its hint animation.
 */
package com.telvevel.logocore.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.views.LogoDailyViewHolder;

import com.telvevel.logocore.R;

public class DailyChallengeDialog extends CorrectAnswerDialog {

    /**
     * Holds the simple name of CorrectAnswerDialog, not of this subclass, so anything looking this
     * dialog up by this name gets the parent's name.
     */
    public static final String BASE_CLASS_NAME = CorrectAnswerDialog.class.getSimpleName();

    public static DailyChallengeDialog newInstance(LogoDailyViewHolder listener, Logo logo) {
        DailyChallengeDialog fragment = new DailyChallengeDialog();
        fragment.setListener(listener);

        Bundle args = new Bundle();
        args.putSerializable("logo", logo);
        args.putBoolean("isDaily", true);

        // The hint count is read from Config.daily_hints_amount when the instance is built, not
        // when the dialog is shown.
        putHintArguments(args, Config.daily_hints_amount, false, "daily_challenge", "daily_fallback");

        fragment.setArguments(args);
        return fragment;
    }

    private void grantHints() {
        dismissAllowingStateLoss();
        // The animation plays only when the listener is a LogoDailyViewHolder; with a null or
        // different listener the dialog is just dismissed.
        if (listener instanceof LogoDailyViewHolder) {
            ((LogoDailyViewHolder) listener).showHintAnimation();
        }
    }

    @Override
    public void onDialogDismissed() {
        // The dismissal callback also goes through grantHints, so ending the dialog this way
        // triggers the same hint animation as the close button.
        grantHints();
    }

    @Override
    protected void showDailyPuzzleMessage() {
        // Replaces the parent's daily message: the text stays hidden and the root layout is made
        // clickable.
        messageText.setVisibility(View.GONE);
        rootLayout.setClickable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must run first, because the view fields changed below belong to it and are
        // used straight after it returns.
        super.onCreateView(inflater, container, savedInstanceState);
        messageText.setVisibility(View.GONE);
        rateUsButton.setVisibility(View.GONE);
        // Only this view is null-checked, so it may be absent from the layout the parent inflates.
        if (likeDislikeLayout != null) {
            likeDislikeLayout.setVisibility(View.GONE);
        }
        closeButton.setText(getResources().getString(R.string.daily_close_text));
        // Replaces whatever click handler the parent set, so closing always goes through
        // grantHints.
        closeButton.setOnClickListener(v -> grantHints());

        return rootLayout;
    }
}
