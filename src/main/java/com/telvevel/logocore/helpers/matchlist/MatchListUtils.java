/*
 * Prepares a list of opponent matches for display in three in-place steps on the same ArrayList.
 * filterMatches drops every entry outside the Requests, Progress and Finished groups, and every
 * entry whose status is missing, Canceled or Rejected. addGroupHeaders appends a header, and
 * optionally a footer, for each group and strips headers left without matches. sortMatches orders
 * the groups and puts each header first. The comparator calls equals on each group, so every entry
 * must have a non-null group, and filterMatches guarantees that for the entries it keeps.
 */
package com.telvevel.logocore.helpers.matchlist;

import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

public class MatchListUtils {

    public static void filterMatches(ArrayList<OpponentMatch> listData) {

        // A ListIterator is used so entries can be removed while walking the list; calling
        // listData.remove inside a for-each loop would throw ConcurrentModificationException.
        ListIterator<OpponentMatch> itMatches = listData.listIterator();

        while (itMatches.hasNext()) {
            OpponentMatch match = itMatches.next();
            String group = match.getGroup();
            String status = match.getStatus();
            // An entry survives only if its group is one of the three known names and its status
            // is non-null and neither Canceled nor Rejected. For example, a Progress match with a
            // null status is removed here, and a match in any other group is removed by the next
            // branch.
            if (group != null && (group.equals("Requests") || group.equals("Progress") || group.equals("Finished")) && (status == null || status.equals("Canceled") || status.equals("Rejected"))) {
                itMatches.remove();
            } else if (group == null || (!group.equals("Requests") && !group.equals("Progress") && !group.equals("Finished"))) {
                itMatches.remove();
            }
        }
    }

    public static void sortMatches(ArrayList<OpponentMatch> listData) {

        Collections.sort(listData, (a, b) -> {

            String groupA = a.getGroup();
            String groupB = b.getGroup();
            // Within one group a header always sorts first. In Progress, a playable match then
            // precedes a non-playable one. After that, newer matches precede older ones by
            // createdAt, so createdAt 200 sorts before 100.
            if (groupA.equals(groupB)) {
                if (a.isHeaderItem()) return -1;
                if (b.isHeaderItem()) return 1;
                if (groupA.equals("Progress") && a.isPlayable() && !b.isPlayable()) return -1;
                if (groupB.equals("Progress") && b.isPlayable() && !a.isPlayable()) return 1;
                long cA = a.getCreatedAt();
                long cB = b.getCreatedAt();
                return cB < cA ? -1 : ((cB == cA) ? 0 : 1);
            } else if (groupA.equals("Requests")) {
                return -1;
            } else if (groupB.equals("Requests")) {
                return 1;
            } else if (groupA.equals("Progress")) {
                return -1;
            } else if (groupB.equals("Progress")) {
                return 1;
            } else if (groupA.equals("Finished")) {
                return -1;
            } else if (groupB.equals("Finished")) {
                return 1;
            }

            return 0;
        });
    }

    public static void addGroupHeaders(ArrayList<OpponentMatch> listData, HashMap<String, Boolean> mapData) {

        ArrayList<String> listExistingGroups = new ArrayList<>();
        ArrayList<String> listExistingGroupsHeaders = new ArrayList<>();
        ArrayList<String> listExistingGroupsFooters = new ArrayList<>();

        // Each group name is recorded once per kind of item, so several headers in the same group
        // count as one.
        for (Match m : listData) {
            String g = m.getGroup();
            if (m.isHeaderItem()) {
                if (!listExistingGroupsHeaders.contains(g))
                    listExistingGroupsHeaders.add(g);
            } else if (m.isFooterItem()) {
                if (!listExistingGroupsFooters.contains(g))
                    listExistingGroupsFooters.add(g);
            } else {
                if (!listExistingGroups.contains(g))
                    listExistingGroups.add(g);
            }
        }

        // New header and footer items are appended at the end of the list, so sortMatches is what
        // moves a header to the front of its group.
        for (String group : listExistingGroups) {
            if (!listExistingGroupsHeaders.contains(group)) {
                // header is missing
                OpponentMatch headerItem = new OpponentMatch();
                headerItem.setGroup(group);
                headerItem.setHeaderItem(true);
                listData.add(headerItem);
                listExistingGroupsHeaders.add(group);
            }
            // A footer is added only when mapData holds true for the group.
            if (isGroupFooterVisible(group, mapData) && !listExistingGroupsFooters.contains(group)) {
                // footer is missing
                OpponentMatch footerItem = new OpponentMatch();
                footerItem.setGroup(group);
                footerItem.setFooterItem(true);
                listData.add(footerItem);
                listExistingGroupsFooters.add(group);
            }
        }

        // A header is removed when its group has no regular match, and the inner scan removes
        // every header of that group. Footers are not removed this way.
        for (String groupHeader : listExistingGroupsHeaders) {
            if (!listExistingGroups.contains(groupHeader)) {
                // there is no match for this header, it should be removed
                ListIterator<OpponentMatch> itMatches = listData.listIterator();
                while (itMatches.hasNext()) {
                    OpponentMatch match = itMatches.next();
                    if (match.isHeaderItem() && match.getGroup().equals(groupHeader)) {
                        itMatches.remove();
                    }
                }
            }
        }
    }

    private static boolean isGroupFooterVisible(String group, HashMap<String, Boolean> map) {
        // A null or empty map, a missing key and a null value all count as hidden.
        if (map != null && !map.isEmpty()) {
            return map.containsKey(group) && map.get(group) != null ? map.get(group) : false;
        }
        return false;
    }
}
