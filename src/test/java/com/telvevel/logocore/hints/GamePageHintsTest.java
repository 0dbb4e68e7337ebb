/*
 * Robolectric tests of spending hints on a logo's game page. Each test starts the app through
 * HintsRun with an empty JSON config, opens play and the first logo, and fixes the hint balance
 * with setHints. It then clicks the page's buttons, confirms the dialogs found by tag through tap,
 * and compares the balance with the costs in Config. revealedLetters counts the single letters or
 * digits visible on the page, which stand for the letters a hint has revealed.
 */
package com.telvevel.logocore.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.R;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.views.AppRun;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hints on the game page: the cost dialog, the revealed letters and the no-hints dialog. */
@RunWith(RobolectricTestRunner.class)
public class GamePageHintsTest {

    /**
     * The whole balance is removed and then the amount is awarded, so the balance ends at exactly
     * the given number: 37 becomes 0, then 10.
     */
    private static void setHints(int hints) {
        User user = User.getInstance();
        user.deductHints(user.getHints(), "test");
        user.awardHints(hints);
    }

    /** Taps the dialog's button, which shows a word. */
    private static void tap(DialogFragment dialog, int button) {
        TextView view = dialog.getView().findViewById(button);
        // The button must show a word, so an empty or unbound button fails here instead of being
        // clicked silently.
        assertFalse(view.getText().toString().trim().isEmpty());
        view.performClick();
        HintsRun.idle(500);
    }

    private static long revealedLetters(LogoViewHolder page) {
        // A text counts only if it is one capital letter or digit. The zero asserted before any
        // hint confirms that nothing else on the page matches.
        return AppRun.visibleTexts(page.itemView).stream().filter(t -> t.matches("[A-Z0-9]")).count();
    }

    @Test
    public void aHintCostsItsPriceAndShowsLettersAndWithoutHintsTheStoreIsOffered() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        LogoViewHolder page = HintsRun.openFirstLogo(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        View next = page.itemView.findViewById(R.id.next_hint_button);
        assertEquals(0, revealedLetters(page));
        setHints(10);

        next.performClick();
        AppRun.waitFor(() -> HintsRun.find(manager, "HintCostDialog") != null);
        DialogFragment cost = (DialogFragment) HintsRun.find(manager, "HintCostDialog");
        tap(cost, R.id.btn_yes);
        // Starting from exactly 10, the balance must drop by first_hint_cost alone.
        assertEquals(10 - Config.first_hint_cost, User.getInstance().getHints());
        // the hint's letter shows in the answer boxes
        assertEquals(1, revealedLetters(page));

        setHints(0);
        next = page.itemView.findViewById(R.id.next_hint_button);
        next.performClick();
        HintsRun.idle(500);
        // With no hints, the button opens "ConfirmDialog2" instead of the cost dialog, and its yes
        // button leads to "StoreDialog".
        DialogFragment noHints = (DialogFragment) HintsRun.find(manager, "ConfirmDialog2");
        tap(noHints, R.id.yesButton);
        assertNotNull(HintsRun.find(manager, "StoreDialog"));
    }

    /** After the last hint the reveal dialog solves the logo for its price; a clue shows its text. */
    @Test
    public void revealSolvesTheLogoForItsPriceAndAClueShowsItsText() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        LogoViewHolder page = HintsRun.openFirstLogo(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        setHints(100);
        page.itemView.findViewById(R.id.clue1_button).performClick();
        HintsRun.idle(500);
        tap((DialogFragment) HintsRun.find(manager, "use_clue"), R.id.btn_yes);
        assertEquals(100 - Config.clue_hint_cost, User.getInstance().getHints());
        assertTrue(AppRun.visibleTexts(((DialogFragment) HintsRun.find(manager, "logo_clue")).getView())
                .contains("Clue 1"));
        // the used clue counts towards the two after which the confirm is no longer asked
        assertEquals(1, GamePrefs.getCluesUsedCount());

        // Hints are taken until the reveal button shows, capped at 20 presses so the loop always
        // ends. A press may open no cost dialog, so tap runs only when one is found.
        for (int i = 0; i < 20 && page.itemView.findViewById(R.id.reveal_button).getVisibility() != View.VISIBLE; i++) {
            page.itemView.findViewById(R.id.next_hint_button).performClick();
            HintsRun.idle(500);
            DialogFragment cost = (DialogFragment) HintsRun.find(manager, "HintCostDialog");
            if (cost != null) tap(cost, R.id.btn_yes);
        }
        // The balance is read after the loop, so the check below measures the reveal's cost alone.
        int hints = User.getInstance().getHints();
        // the reveal and video buttons stand apart, once the page's ad is ready
        View reveal = page.itemView.findViewById(R.id.reveal_button);
        View watch = page.itemView.findViewById(R.id.watch_video_button);
        // A right edge above 0 means layout has run, which the position check below needs.
        assertTrue(AppRun.waitFor(() -> watch.getVisibility() == View.VISIBLE && reveal.getRight() > 0));
        assertTrue(reveal.getRight() < watch.getLeft());

        reveal.performClick();
        HintsRun.idle(500);
        tap((DialogFragment) HintsRun.find(manager, "RevealHintDialog"), R.id.btn_yes);

        assertEquals(hints - Config.reveal_cost, User.getInstance().getHints());
    }

    /** The page's video button: the confirm dialog, then the rewarded ad; its hints arrive once. */
    @Test
    public void watchingAVideoOnTheGamePageAddsItsHints() throws Exception {
        FragmentActivity activity = HintsRun.start("{}");
        HintsRun.openPlay(activity);
        // The wait lets the ads SDK load a rewarded ad before the page's video button is expected.
        HintsRun.idle(6000); // the ads SDK starts and loads its first ads
        LogoViewHolder page = HintsRun.openFirstLogo(activity);
        View watch = page.itemView.findViewById(R.id.watch_video_button);
        assertTrue(AppRun.waitFor(() -> watch.getVisibility() == View.VISIBLE));
        int hints = User.getInstance().getHints();

        watch.performClick();
        HintsRun.idle(500);
        tap((DialogFragment) HintsRun.find(activity.getSupportFragmentManager(), "ConfirmDialog"), R.id.confirm_button);
        assertTrue(HintsRun.closeAd());

        // The balance must rise by exactly one video's hints, as ConfigManager gives them.
        assertEquals(hints + ConfigManager.getInstance().getHintsPerVideo(), User.getInstance().getHints());
    }
}
