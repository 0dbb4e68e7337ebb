/*
 * Checks the lobby's list rules without a server. Match lists are parsed from relaxed JSON with
 * Gson and passed through MatchListUtils' filter, header and sort steps or through MatchSorter's
 * duplicate filter. rows then turns them into short labels: a match id, "header G" or "more G".
 * The adapter tests attach a MatchesAdapter to a zero-height RecyclerView and record each change
 * notification as text, so removals and redraws can be compared as lists. The last test binds one
 * row holder to two matches in turn and checks that a timer update keeps the second match's time.
 */
package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.matchlist.MatchListUtils;
import com.telvevel.logocore.helpers.matchlist.MatchSorter;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.matches.MatchesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The lobby's list rules: which matches show, their grouping and order, duplicates, "more" footers. */
@RunWith(RobolectricTestRunner.class)
public class MatchListRulesTest {

    private static ArrayList<OpponentMatch> matches(String json) {
        // The TypeToken keeps the generic element type, so Gson builds OpponentMatch objects
        // rather than maps; Gson's lenient reading accepts the unquoted keys and single quotes.
        return new Gson().fromJson(json, new TypeToken<ArrayList<OpponentMatch>>() { }.getType());
    }

    private static List<String> rows(List<OpponentMatch> list) {
        List<String> rows = new ArrayList<>();
        for (OpponentMatch m : list) {
            // The header test comes before the footer test; any other item is labelled by its id.
            rows.add(m.isHeaderItem() ? "header " + m.getGroup() : m.isFooterItem() ? "more " + m.getGroup() : m.getId());
        }
        return rows;
    }

    @Test
    public void matchesAreFilteredGroupedAndSorted() {
        ArrayList<OpponentMatch> list = matches("["
                + "{id:'old',group:'Finished',status:'Finished',createdAt:100},"
                + "{id:'new',group:'Finished',status:'Finished',createdAt:300},"
                + "{id:'waiting',group:'Progress',status:'Progress',createdAt:500},"
                + "{id:'myTurn',group:'Progress',status:'Progress',createdAt:200,flags:1024},"
                + "{id:'invite',group:'Requests',status:'Waiting',createdAt:50},"
                + "{id:'cancelled',group:'Progress',status:'Canceled',createdAt:900},"
                + "{id:'other',group:'Archive',status:'Finished',createdAt:900}]");
        HashMap<String, Boolean> more = new HashMap<>();
        // Only Finished is flagged, so only that group gains a "more" footer, which ends up last
        // in its group.
        more.put("Finished", true);

        // Filtering runs first, so the Canceled match and the Archive match are gone before
        // headers are added and get none. Headers and the Finished footer follow, then sorting
        // puts the groups in Requests, Progress, Finished order. Within Finished, createdAt 300
        // comes before 100. Within Progress, myTurn (createdAt 200, flags 1024) comes before
        // waiting (createdAt 500).
        MatchListUtils.filterMatches(list);
        MatchListUtils.addGroupHeaders(list, more);
        MatchListUtils.sortMatches(list);

        assertEquals(List.of("header Requests", "invite", "header Progress", "myTurn", "waiting",
                "header Finished", "new", "old", "more Finished"), rows(list));
    }

    @Test
    public void twoPlayableMatchesInProgressShowTheNewestFirst() {
        ArrayList<OpponentMatch> list = matches("["
                + "{id:'new',group:'Progress',status:'Progress',createdAt:300,flags:1024},"
                + "{id:'old',group:'Progress',status:'Progress',createdAt:100,flags:1024}]");

        MatchListUtils.filterMatches(list);
        // A null flags map is accepted and adds no footer rows.
        MatchListUtils.addGroupHeaders(list, null);
        MatchListUtils.sortMatches(list);

        // With equal flags, createdAt 300 sorts before 100.
        assertEquals(List.of("header Progress", "new", "old"), rows(list));
    }

    @Test
    public void onlyTheFirstFinishedMatchPerOpponentStays() {
        ArrayList<OpponentMatch> list = matches("["
                + "{id:'a1',group:'Finished',opponents:[{id:'A'}]},"
                + "{id:'b1',group:'Finished',opponents:[{id:'B'}]},"
                + "{id:'a0',group:'Progress',opponents:[{id:'A'}]},"
                + "{id:'a2',group:'Finished',opponents:[{id:'A'}]}]");

        // Traced: a1 is the first Finished match with A and b1 the first with B, so both stay; a0
        // stays because it is in Progress; a2 is dropped as a second Finished match with A.
        new MatchSorter().filterDuplicateFinished(list, null);

        assertEquals(List.of("a1", "b1", "a0"), rows(list));
    }

    @Test
    public void aGroupShowsMoreWhenTheServerHoldsMoreThanItSent() {
        MatchesResponse response = new Gson().fromJson("{data:["
                + "{id:'f',group:'Finished'},{id:'p',group:'Progress'},{id:'r',group:'Requests'}],"
                + "groupCounts:{Finished:4,Progress:1,Requests:0}}", MatchesResponse.class);

        // The flag is true when the count exceeds the matches sent: Finished 4 against 1 sent
        // gives true, Progress 1 against 1 gives false, and Requests 0 against 1 gives false.
        HashMap<String, Boolean> flags = new MatchesFragment().getGroupFlags(response);

        assertEquals(true, flags.get("Finished"));
        assertEquals(false, flags.get("Progress"));
        assertEquals(false, flags.get("Requests"));
    }

    /** The adapter on a list of no height, with the row changes that it announces. */
    private static MatchesAdapter adapter(MatchesAdapter.MatchesMode mode, ArrayList<OpponentMatch> list, List<String> heard) {
        // setupActivity creates, starts and resumes the activity, so the list can be attached to a
        // live window.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        MatchesAdapter adapter = new MatchesAdapter(activity, activity.getSupportFragmentManager(), mode, list);
        recycler.setAdapter(adapter);
        // Each notification is recorded with its position and count, e.g. one row removed at
        // position 2 becomes "removed 2 1".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { heard.add("all changed"); }
            @Override public void onItemRangeChanged(int start, int count) { heard.add("changed " + start + " " + count); }
            @Override public void onItemRangeInserted(int start, int count) { heard.add("inserted " + start + " " + count); }
            @Override public void onItemRangeRemoved(int start, int count) { heard.add("removed " + start + " " + count); }
        });
        return adapter;
    }

    @Test
    public void theViewMoreListTakesStatusesBesideItsSpinnerRowAndAnnouncesItsRemoval() {
        List<String> heard = new ArrayList<>();
        MatchesAdapter adapter = adapter(MatchesAdapter.MatchesMode.VIEW_MORE_MATCHES, matches("["
                + "{id:'p1',group:'Progress',status:'Progress',opponents:[{id:'A'}]},"
                + "{id:'p2',group:'Progress',status:'Progress',opponents:[{id:'B'}]}]"), heard);

        // Idling the main looper flushes the spinner's own notifications; clearing heard
        // afterwards leaves only those from the status update and the spinner's removal.
        adapter.showLoadingSpinner();
        shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        adapter.updateOpponentStatus(new Gson().fromJson("{id:'A',status:'Online'}", StatusObject.class));
        adapter.hideLoadingSpinner();
        shadowOf(Looper.getMainLooper()).idle();

        // The status update gives one full redraw, and hiding the spinner removes one row at
        // position 2, right after the two matches, leaving a count of 2.
        assertEquals(List.of("all changed", "removed 2 1"), heard);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void removingTheLastMatchOfAGroupTakesItsHeaderAndFooterRows() {
        List<String> heard = new ArrayList<>();
        MatchesAdapter adapter = adapter(MatchesAdapter.MatchesMode.MATCHES, new ArrayList<>(), heard);
        HashMap<String, Boolean> more = new HashMap<>();
        more.put("Progress", true);
        // With Progress flagged, the list holds the stats row, the header, the match and the
        // footer, four rows in all; heard is cleared so only the removal's notifications count.
        adapter.updateMatches(more, matches("[{id:'p1',group:'Progress',status:'Progress',opponents:[{id:'A'}]}]"));
        heard.clear();

        adapter.removeMatch("p1");

        // below the stats row: the match (row 2), then its header (row 1), then the footer, now row 1
        assertEquals(List.of("removed 2 1", "removed 1 1", "removed 1 1"), heard);
        // Four rows minus the three single-row removals leave one row.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void aRecycledRowShowsTheTimeOfItsNewMatchOnly() {
        // rows are bound for a user, with the opponent's picture
        ReflectionHelpers.setStaticField(User.class, "instance", new User());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // Times are in seconds: soon expires in 1800 s and later in 5 * 3600 + 1800 = 19800 s, so
        // the two matches have different expiry times.
        long now = System.currentTimeMillis() / 1000;
        MatchesAdapter adapter = adapter(MatchesAdapter.MatchesMode.VIEW_MORE_MATCHES, matches("["
                + "{id:'soon',group:'Progress',status:'Progress',opponents:[{id:'A'}],createdAt:" + (now - 60) + ",expiresAt:" + (now + 1800) + "},"
                + "{id:'later',group:'Progress',status:'Progress',opponents:[{id:'B'}],createdAt:" + (now - 120) + ",expiresAt:" + (now + 5 * 3600 + 1800) + "}]"),
                new ArrayList<>());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // One holder of row 0's view type is created, then bound to row 0 and again to row 1, as a
        // recycled row would be.
        MatchesAdapter.BaseViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1); // the row scrolls away and comes back with the other match
        TextView time = holder.itemView.findViewById(R.id.timeTextId);
        String shown = time.getText().toString();

        // After the timer update, the holder's text must still be what binding "later" produced
        // and must not change back to the first match's time.
        adapter.updateTimers();

        assertEquals(shown, time.getText().toString());
    }
}
