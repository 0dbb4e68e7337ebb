// Stand-in for the Facebook SDK (Profile): the signed-in Facebook user, present while there is a login.
package com.facebook;

public final class Profile {
    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() != null ? new Profile() : null;
    }
}
