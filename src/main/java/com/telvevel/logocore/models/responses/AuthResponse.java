package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.user.User;

/**
 * Gson reply of the auth and deauth calls: the session token and the server's copy of the user.
 */
@SuppressWarnings("unused")
public class AuthResponse {
    private String authToken;
    private User user;

    public String getAuthToken() {
        return authToken;
    }

    public User getUser() {
        return user;
    }
}
