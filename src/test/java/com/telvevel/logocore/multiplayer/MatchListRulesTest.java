package com.telvevel.logocore.multiplayer;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvevel.logocore.helpers.matchlist.MatchListUtils;
import com.telvevel.logocore.helpers.matchlist.MatchSorter;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lobby's list rules: which matches show, their grouping and order, duplicates, "more" footers. */
@RunWith(RobolectricTestRunner.class)
public class MatchListRulesTest {

    private static ArrayList<OpponentMatch> matches(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<OpponentMatch>>() { }.getType());
    }

    private static List<String> rows(List<OpponentMatch> list) {
        List<String> rows = new ArrayList<>();
        for (OpponentMatch m : list) {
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
        more.put("Finished", true);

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
        MatchListUtils.addGroupHeaders(list, null);
        MatchListUtils.sortMatches(list);

        assertEquals(List.of("header Progress", "new", "old"), rows(list));
    }

    @Test
    public void onlyTheFirstFinishedMatchPerOpponentStays() {
        ArrayList<OpponentMatch> list = matches("["
                + "{id:'a1',group:'Finished',opponents:[{id:'A'}]},"
                + "{id:'b1',group:'Finished',opponents:[{id:'B'}]},"
                + "{id:'a0',group:'Progress',opponents:[{id:'A'}]},"
                + "{id:'a2',group:'Finished',opponents:[{id:'A'}]}]");

        new MatchSorter().filterDuplicateFinished(list, null);

        assertEquals(List.of("a1", "b1", "a0"), rows(list));
    }

    @Test
    public void aGroupShowsMoreWhenTheServerHoldsMoreThanItSent() {
        MatchesResponse response = new Gson().fromJson("{data:["
                + "{id:'f',group:'Finished'},{id:'p',group:'Progress'},{id:'r',group:'Requests'}],"
                + "groupCounts:{Finished:4,Progress:1,Requests:0}}", MatchesResponse.class);

        HashMap<String, Boolean> flags = new MatchesFragment().getGroupFlags(response);

        assertEquals(true, flags.get("Finished"));
        assertEquals(false, flags.get("Progress"));
        assertEquals(false, flags.get("Requests"));
    }
}
