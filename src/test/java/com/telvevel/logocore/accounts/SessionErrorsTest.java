/*
 * Checks how NetworkErrorHandler.handleErrorResponse reacts to server error codes wrapped in
 * Retrofit error responses. Codes 161 and 201 sign in again with the same login, and 204 renews
 * the token and shows the session-expired dialog with a Facebook button. An error without a
 * message still ends in the generic error on the callback. Each case waits for the new token or
 * account before asserting.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.network.NetworkErrorHandler;
import com.telvevel.logocore.utils.GamePrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Response;

/** Server errors that ask the app to sign in again (161, 201) or to renew its token (204). */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorsTest {

    /**
     * One JSON body with a code, a reauth action and a message, returned as an HTTP 401 error.
     * Only the code changes between cases.
     */
    private static Response<Object> serverError(int code) {
        String body = "{\"code\":" + code + ",\"action\":\"reauth\",\"friendlyMessage\":\"Please sign in again.\"}";
        return Response.error(401, ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test
    public void reauthSignsInAgainWithTheSameLoginAndKeepsTheOldToken() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        String guestToken = GamePrefs.getAuthToken();
        // A null callback: the handler acts on its own.
        NetworkErrorHandler.handleErrorResponse(activity, serverError(161), null);
        // Waits until a new token replaces the guest one.
        SignInTest.waitFor(() -> SignInTest.account() != null && !guestToken.equals(GamePrefs.getAuthToken()));
        // The old guest token is kept as the previous one, and the login stays guest.
        assertEquals(guestToken, GamePrefs.getPreviousUserAuthToken());
        assertEquals("guest", GamePrefs.getAuthVia());

        SignInTest.menuView(activity, R.id.left_button).performClick();
        SignInTest.waitFor(() -> SignInTest.menuView(activity, R.id.guest_panel).getVisibility() == View.GONE);
        String facebookAccount = SignInTest.account().id;
        String facebookToken = GamePrefs.getAuthToken();
        // The same error while signed in with Facebook signs in again through Facebook, keeping
        // the account id.
        NetworkErrorHandler.handleErrorResponse(activity, serverError(201), null);
        SignInTest.waitFor(() -> SignInTest.account() != null && !facebookToken.equals(GamePrefs.getAuthToken()));
        assertEquals("facebook", GamePrefs.getAuthVia());
        assertEquals(facebookAccount, SignInTest.account().id);
    }

    @Test
    public void tokenUpdateShowsTheSessionExpiredDialog() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        String token = GamePrefs.getAuthToken();
        NetworkErrorHandler.handleErrorResponse(activity, serverError(204), null);
        SignInTest.waitFor(() -> !token.equals(GamePrefs.getAuthToken()) && SignInTest.account() != null);
        assertNotEquals(token, GamePrefs.getAuthToken());

        // The session-expired dialog is found under the tag "FacebookPermissionDialog".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FacebookPermissionDialog");
        TextView facebook = dialog.getDialog().findViewById(R.id.facebookLoginButton);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals(activity.getString(R.string.facebook), facebook.getText().toString());
        facebook.performClick();
        SignInTest.waitFor(() -> SignInTest.menuView(activity, R.id.guest_panel).getVisibility() == View.GONE);
        assertEquals("facebook", GamePrefs.getAuthVia());
    }

    /** A failed request whose answer carries no error or no message still ends with the generic error. */
    @Test
    public void anErrorWithoutAMessageStillTellsTheCallerTheGenericError() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        List<String> errors = new ArrayList<>();
        AuthManager.ResultCallback<Object> callback = new AuthManager.ResultCallback<Object>() {
            @Override public void onSuccess(Object result) { errors.add("success"); }
            @Override public void onError(String message) { errors.add(message); }
        };
        // An empty body and a body with a code but no message, each sent once as an HTTP 500.
        for (String body : new String[]{"", "{\"code\":500}"}) {
            NetworkErrorHandler.handleErrorResponse(activity,
                    Response.error(500, ResponseBody.create(MediaType.parse("application/json"), body)), callback);
        }
        String generic = activity.getString(R.string.errorGeneric);
        // Both failures reach onError with the generic message, and neither is reported as
        // success.
        assertEquals(Arrays.asList(generic, generic), errors);
    }
}
