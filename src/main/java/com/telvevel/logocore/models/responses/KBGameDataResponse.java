package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.user.User;

/**
 * Gson reply of the keyboard game data sync: the server's merged game data and user.
 */
@SuppressWarnings("unused")
public class KBGameDataResponse {
    private KBGameData data;
    private User user;

    public KBGameData getData() {
        return data;
    }

    public User getUser() {
        return user;
    }
}
