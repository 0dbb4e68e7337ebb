package com.telvevel.logocore.models.responses;

import com.telvevel.logocore.models.user.User;

/**
 * What a sign-in produced: the user, and whether it is another user than before.
 */
public class AuthResult {
    private User user;
    private boolean userChanged;

    public AuthResult(User user, boolean userChanged) {
        this.user = user;
        this.userChanged = userChanged;
    }

    public User getUser() {
        return user;
    }

    public boolean isUserChanged() {
        return userChanged;
    }
}
