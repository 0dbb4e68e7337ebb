/*
 * Builds a scoreboard from the current user and their friends, merged into one map keyed by uid.
 * The constructor registers this object as an observer of Game.user and Game.friends, and destroy
 * must be called to unregister it. Rank is the user's zero-based index in the list sorted by
 * score, highest first. On each notification the entries are refreshed and the rank is recomputed.
 * When the rank improves, the ids of the friends passed are recorded, and pollPassedFriends hands
 * each batch out once.
 */
package com.telvevel.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class ScoreboardModel extends Observable implements Observer {

    public static final String TAG = "Scoreboard";

    private LinkedHashMap<Long, Friend> friendsList;
    private Friend userInFriendList;
    private int userRank;
    private ArrayList<Long> passedFriendsList;

    public ScoreboardModel() {
        Game.user.addObserver(this);
        Game.friends.addObserver(this);
        this.friendsList = new LinkedHashMap<Long, Friend>();
        passedFriendsList = new ArrayList<Long>();

        this.setUser();
        this.setFriends();
        updateUserRank();
    }

    public void reload() {
        // Starting from a new map drops friends who are gone from the friends model; this path
        // neither clears the passed list nor notifies observers.
        this.friendsList = new LinkedHashMap<Long,Friend>();
        this.setUser();
        this.setFriends();
        updateUserRank();
    }

    public void destroy() {
        Game.user.deleteObserver(this);
        Game.friends.deleteObserver(this);
    }

    public void setUser() {
        UserModel user = Game.user;
        // The user's entry is created once and then updated in place, so the same object stays the
        // one that updateUserRank searches for.
        if (!this.friendsList.containsKey(user.getUid())) {
            userInFriendList = new Friend(user.getUid(), user.getUid(), user.getName(),
                    user.getFirst_name(), user.getScore(), user.getLevel());
            this.friendsList.put(user.getUid(), userInFriendList);
        } else {
            userInFriendList = this.friendsList.get(user.getUid());
            userInFriendList.setLevel(user.getLevel());
            userInFriendList.setScore(user.getScore());
        }
    }

    public void setFriends() {
        // putAll overwrites entries with the same uid, but friends removed from the source stay
        // here until reload.
        this.friendsList.putAll(Game.friends.getFriendsList());
    }

    private int updateUserRank() {
        ArrayList<Friend> flist = this.getFriendList();
        // Collections.sort is stable, so users with equal scores keep map order, and the user's
        // rank depends on that order.
        userRank = flist.indexOf(userInFriendList);
        return userRank;
    }

    private void updatePassedFriends() {
        int oldRank = userRank;
        updateUserRank();
        // Only a rise counts. If the rank moves from 4 to 2, numPassed is 2 and the entries at
        // indexes 3 and 4, now just below the user, are recorded.
        if (userRank < oldRank && this.friendsList.size() >= oldRank + 1) {
            passedFriendsList.clear();
            ArrayList<Friend> frList = getFriendList();
            int numPassed = oldRank - userRank;
            for (int pos = 1; pos <= numPassed; pos++) {
                passedFriendsList.add(frList.get(userRank + pos).getFuid());
            }
        }
    }

    public ArrayList<Long> getPassedFriends() {
        return passedFriendsList;
    }

    public ArrayList<Long> pollPassedFriends() {
        // The copy is returned before clearing, so each recorded id is handed out only once.
        ArrayList<Long> list = new ArrayList<Long>(passedFriendsList);
        passedFriendsList.clear();
        return list;
    }

    public int rankOf(Friend fr){
        return 0;
    }

    public ArrayList<Friend> getFriendList() {
        ArrayList<Friend> friendlist = new ArrayList<Friend>(this.friendsList.values());

        Collections.sort(friendlist, new Comparator<Friend>() {
            public int compare(Friend friend_one, Friend friend_two) {
                // Sorts by descending score: scores 50 and 30 order 50 first.
                return friend_one.getScore() > friend_two.getScore() ? -1
                        : (friend_one.getScore() < friend_two.getScore() ? 1 : 0);
            }
        });

        return friendlist;
    }

    @Override
    public void update(Observable observable, Object data) {

        if (observable instanceof UserModel) {
            // Other user payloads skip the refresh but still reach the observer notification
            // below.
            if ((data instanceof String ) && (data.equals("user") || data.equals("hint_user"))) {
                this.setUser();
                updatePassedFriends();
            }
        } else if (observable instanceof FriendsModel) {
            this.setFriends();
            updatePassedFriends();
        }
        setChanged();
        notifyObservers();
    }
}
