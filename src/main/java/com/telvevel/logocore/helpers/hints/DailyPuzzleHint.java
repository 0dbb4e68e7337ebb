/*
 * Hint that points the player to the daily puzzle. It appears only after enough logos are solved
 * and while a daily puzzle is available; its action opens the hints dialog and records that the
 * reminder was clicked.
 */
package com.telvevel.logocore.helpers.hints;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.telvevel.logocore.R;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.dialogs.DialogHelper;

public class DailyPuzzleHint extends Hint2
{
    public DailyPuzzleHint(HintManager host) {
        super(host, 31, 1, R.drawable.hintDailyPuzzle,
                ResourcesHelper.getString(R.string.dailyPuzzleLabel),
                Config.daily_hints_amount,
                ResourcesHelper.getString(R.string.dailyPuzzleTitleTemplate));
    }

    @Override
    public boolean isAvailable() {
        // Ignores the base claimed and completed flags; visibility depends only on the solved
        // count and the puzzle's own availability.
        return User.getInstance().getSpStats().getLogosSolved() >=
            Config.daily_puzzle_unlock_amount && Game.daily_puzzle.isDailyAvailable();
    }

    @Override
    public void onAction() {
        // Without an activity there is no fragment manager for the dialog, so the null is reported
        // to Crashlytics and the action stops.
        if(host.getActivity() == null) {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("FragmentActivity is null!"));
            return;
        }

        DialogHelper.showHintsDialog(host.getActivity().getSupportFragmentManager());

        Game.daily_puzzle.setDailyPuzzleReminderClicked();
    }
}
