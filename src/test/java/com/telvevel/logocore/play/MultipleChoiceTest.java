/*
 * Plays pack 11 in multiple-choice mode to its result, then checks the retake countdown. The mode
 * preference is set before PlayJobsTest.startAndPlay, the second pack type and its first pack are
 * opened, and each question's page is awaited by logo id. The first question gets a wrong option
 * and is skipped, the others the right one; the expected 75% fits three right of four. The pack
 * then stays incomplete, the retake counts down from under an hour, and moving the completion time
 * back by pack_retry_interval unlocks the retry, which counts one retake and starts at the first
 * page.
 */
package com.telvevel.logocore.play;

import static com.telvevel.logocore.play.PlayJobsTest.await;
import static com.telvevel.logocore.play.PlayJobsTest.child;
import static com.telvevel.logocore.play.PlayJobsTest.clickRow;
import static com.telvevel.logocore.play.PlayJobsTest.find;
import static com.telvevel.logocore.play.PlayJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.AchievementDetector;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.views.adapters.LogoViewHolder;
import com.telvevel.logocore.views.dialogs.CorrectAnswerDialog;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game in multiple-choice mode (a setting), in a JVM of its own: the pack lists of earlier
 * tests would be laid out again in this mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceTest {

    @Test
    public void packPlaysToItsResultAndIsRetakenAfterTheWait() throws Exception {
        // Committed before start, as the pack lists are laid out in the mode read at that point.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("multiple_choice_mode", true).commit();
        FragmentActivity activity = PlayJobsTest.startAndPlay();
        clickRow(activity, R.id.packTypesList, 1);
        clickRow(activity, R.id.packs_list, 0);

        // Pack 11 is the pack opened at row 0 of pack type 1; its logos give the order of the
        // pages.
        List<Logo> questions = Game.logos.getPackLogosArray(11);
        for (int question = 0; question < questions.size(); question++) {
            int lid = questions.get(question).getLid();
            // Waiting on the logo id, not on any page, keeps the loop from answering the previous
            // question again.
            await(() -> page(activity) != null && page(activity).getLogo().getLid() == lid);
            LogoViewHolder page = page(activity);
            // the first question gets a wrong option, the others the right one
            option(page, question == 0 ? page.getLogo().getAnswerOptions().get(0) : page.getLogo().getName()).performClick();
            if (question == 0) {
                View skip = page.itemView.findViewById(R.id.skip_button);
                await(skip::hasOnClickListeners); // the like panel comes once the wrong options are gone
                skip.performClick();
            } else {
                // A right option brings the CorrectAnswerDialog, whose continue button moves on to
                // the next question.
                await(() -> find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG) != null);
                find(activity.getSupportFragmentManager(), CorrectAnswerDialog.TAG).getView()
                        .findViewById(R.id.continue_playing_button).performClick();
            }
        }
        await(() -> find(activity.getSupportFragmentManager(), "pack_result") != null);
        Fragment result = find(activity.getSupportFragmentManager(), "pack_result");
        assertEquals("75%", ((TextView) result.getView().findViewById(R.id.percentText)).getText().toString());

        result.getView().findViewById(R.id.resultCloseButton).performClick();
        // Closing the result removes the pager fragment, which marks the return to the packs
        // screen.
        await(() -> child(activity, "LogoPagerFragment") == null);
        // not perfect: the pack isn't complete, on this check of the packs or a later one
        EventBus.post(GameEvent.PACKS_UPDATED);
        AchievementDetector.flushQueue(activity); // as the packs screen does when it resumes
        // Idling two seconds of main-looper time gives any delayed pack_complete dialog the chance
        // to appear before asserting none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(find(activity.getSupportFragmentManager(), "pack_complete"));
        // not perfect: the retake waits an hour, counted down
        clickRow(activity, R.id.packs_list, 0);
        await(() -> find(child(activity, "PacksFragment").getChildFragmentManager(), "retake_quiz") != null);
        View retry = find(child(activity, "PacksFragment").getChildFragmentManager(), "retake_quiz").getView();
        // The pattern accepts minutes 50 to 59 with any seconds, so a countdown just under an hour
        // passes however far it has ticked.
        await(() -> ((TextView) retry.findViewById(R.id.timer_text)).getText().toString().matches("5\\dm \\d+s"));
        assertEquals("Watch a video to wait less", ((TextView) retry.findViewById(R.id.retry_label)).getText().toString());

        // Moving the completion time back by the retry interval stands for the hour's wait without
        // sleeping; the retry label then changes to "RETRY WARM UP".
        MCGameData.setCompletedAt(11, MCGameData.getCompletedAt(11) - (long) Config.pack_retry_interval); // an hour later
        await(() -> ((TextView) retry.findViewById(R.id.retry_label)).getText().toString().equals("RETRY WARM UP"));
        retry.findViewById(R.id.retry_button).performClick();
        await(() -> child(activity, "LogoPagerFragment") != null && page(activity) != null);
        // The retry counts as pack 11's first retake and the pager opens at position 0.
        assertEquals(1, MCGameData.getPackRetakes(11));
        assertEquals(0, page(activity).getLayoutPosition());
    }

    /** The row of the multiple-choice option with the text. */
    private static View option(LogoViewHolder page, String text) {
        // Only rows currently laid out are searched; if no row shows the text, an AssertionError
        // naming it is thrown.
        RecyclerView answers = page.itemView.findViewById(R.id.answers_recycler);
        for (int i = 0; i < answers.getChildCount(); i++) {
            TextView row = answers.getChildAt(i).findViewById(R.id.answer_text);
            if (row.getText().toString().equals(text)) return row;
        }
        throw new AssertionError(text);
    }
}
