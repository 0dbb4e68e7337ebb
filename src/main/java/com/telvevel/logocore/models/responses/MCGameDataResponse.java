package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.user.User;

/**
 * Gson reply of the multiple-choice game data sync: the server's merged game data and user.
 */
@SuppressWarnings("unused")
public class MCGameDataResponse {
    private MCGameData data;
    private User user;

    public MCGameData getData() {
        return data;
    }

    public User getUser() {
        return user;
    }
}
