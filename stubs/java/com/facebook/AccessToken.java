// Stand-in for the Facebook SDK (AccessToken): the token of the signed-in local Facebook user, kept
// for the running process.
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** A local token does not expire. */
    public boolean isExpired() {
        return false;
    }
}
