/*
 * Maps the reply of the friends stats call onto a list of Friend objects.
 */
package com.telvevel.logocore.models.responses;

import com.google.gson.annotations.SerializedName;
import com.telvevel.logocore.models.types.Friend;

import java.util.ArrayList;

/**
 * Gson reply of the friends single-player stats call.
 */
@SuppressWarnings("unused")
public class FriendsResponse {
    /**
     * The server sends the list under "data", and the annotation maps it onto this field.
     */
    @SerializedName("data")
    private ArrayList<Friend> friendsList;

    public ArrayList<Friend> getFriendsList() {
        return friendsList;
    }
}
