/*
 * A Gson response wrapper that reads the friend list from the JSON "data" key into friends.
 */
package com.telvevel.logocore.models.multiplayer.responses;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.multiplayer.MPFriend;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class MPFriendsResponse {
    @SerializedName("data")
    private ArrayList<MPFriend> friends;

    public ArrayList<MPFriend> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<MPFriend> friends) {
        this.friends = friends;
    }
}
