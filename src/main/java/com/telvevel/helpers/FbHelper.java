/*
 * Wraps the Facebook Session for one FragmentActivity. The activity forwards its lifecycle calls
 * and activity results to the UiLifecycleHelper created in onCreate, which must come first. Every
 * session change lands in onSessionStateChange. It updates the login flag, tells registered
 * listeners and runs the single parked AuthCallback. It then marks earn option 50 complete and
 * asks for publish permissions if they were never requested. When the access token differs from
 * the stored one, it saves the new token, switches the game user and then syncs users. Login and
 * permission requests that must wait park their callback in that slot before calling the SDK.
 */
package com.telvevel.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.utils.CompleteCallback;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.OpenGraph;
import com.telvevel.utils.SynchronizerUsers;
import com.telvevel.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FbHelper {
    protected static final String TAG = "FbHelper";

    protected UiLifecycleHelper uiHelper;

    private Context context;
    private FragmentActivity activity;

    /**
     * Notified in insertion order on every state change; a listener added twice is told twice, and
     * remove drops one occurrence.
     */
    ArrayList<FbSessionListener> sessonListeners = new ArrayList<FbSessionListener>();

    /**
     * Updated only by onSessionStateChange, unlike the static isLoggedIn, which asks the active
     * session directly.
     */
    protected boolean isLoggedIn = false;

    private Session.StatusCallback sessionStatusCb = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * A single slot: a later login or permission request overwrites any callback still waiting
     * here.
     */
    private AuthCallback pendingCallback = null;

    public FbHelper(FragmentActivity act) {
        activity = act;
        context = activity;
    }

    /**
     * Must run before any other lifecycle forward, since they all use the uiHelper created here.
     */
    public void onCreate(Bundle savedInstanceState) {
        uiHelper = new UiLifecycleHelper(activity, sessionStatusCb);
        uiHelper.onCreate(savedInstanceState);
    }

    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
        isLoggedIn = state.isOpened();

        // change the view to reflect the session
        for (FbSessionListener listener: sessonListeners) {
            listener.setSessionView(isLoggedIn);
        }

        // On open, the parked callback runs first. A PermissionsCallback runs only if publish
        // permissions are now held. Any other callback always runs and is followed by a background
        // publish-permission request.
        if (state.isOpened()) {
            // check if there is a pending callback
            AuthCallback authCallback = getPendingAuthCallback();

            // request publish perms in background to not interfere with pending call
            if (authCallback != null) {
                // special callbacks for permission
                if (authCallback instanceof PermissionsCallback) {
                    // do the callback only if the permissions were granted
                    if (hasPublishPermissions()) {
                        authCallback.call();
                    }
                }
                else {
                    // Example: requirePublishPermissions while logged out parks a LoginCallback.
                    // Once the session opens, that callback calls requirePublishPermissionsRaw,
                    // which parks its PermissionsCallback. The slot then no longer holds the
                    // LoginCallback, so it is kept for the state change that follows the
                    // permission grant.
                    authCallback.call();

                    // request publish permissions in background
                    requirePublishPermissionsSilent(null);
                }

                // done with the pending callback, unless the call parked a new one
                if (getPendingAuthCallback() == authCallback) {
                    clearPendingAuthCallback();
                }
            }

            // complete the achievement
            Game.earn_options.setComplete(50);

            // request publish permissions if they were never requested
            if (!Config.isPublishPermissionsRequested()) {
                // request publish permissions
                requirePublishPermissionsSilent(null);
            }

            // check if the access token has changed
            if (!session.getAccessToken().equals(Config.getAccessToken())) {
                // set the access token
                Config.setAccessToken(session.getAccessToken());

                // sync the users
                Game.user.switchToSessionUser(this, session, new CompleteCallback() {
                    // Runs after the user switch completes and starts a user sync with the
                    // application context.
                    @Override
                    public void onComplete() {
                        // done syncing
                        if (context != null) {
                            new SynchronizerUsers().doSync(context.getApplicationContext(), true);
                        }
                    }
                });
            }
        }
        else if (state.isClosed()) {
            // A closed session drops the parked callback, so a callback from an abandoned login
            // never runs on a later open.
            clearPendingAuthCallback();
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        // Replays the current opened or closed state on resume, so listeners and the parked
        // callback catch up with changes made while paused; sessions in other states are left
        // alone.
        if (session != null && (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);

            session.getAccessToken();
        }

        uiHelper.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * The callback is parked before the session opens so onSessionStateChange finds it; with no
     * callback, a login-success dialog is parked instead. All of this runs inside networkCb, which
     * is handed to Utils.requireNetwork.
     */
    public void login(final LoginCallback loginCallback) {
        // make sure there is a network and ask to open wifi settings if none
        Utils.NetworkCallback networkCb = new Utils.NetworkCallback() {
                @Override
                public void call() {
                    if (loginCallback != null) {
                        setPendingAuthCallback(loginCallback);
                    }
                    else {
                        setPendingAuthCallback(new AuthCallback() {
                            @Override
                            public void call() {
                                Dialogs.loginSuccessDialog(activity.getSupportFragmentManager());
                            }
                        });
                    }

                    Session session = Session.getActiveSession();
                    // A session that was never opened or closed is opened for read with the
                    // profile and friends permissions; otherwise a new active session is opened
                    // with the login UI allowed.
                    if (!session.isOpened() && !session.isClosed()) {
                        session.openForRead(new Session.OpenRequest(activity)
                                .setPermissions(Arrays.asList("public_profile,user_friends"))
                                .setCallback(sessionStatusCb));
                    } else {
                        Session.openActiveSession(activity, true, sessionStatusCb);
                    }
                }
        };

        // make sure there is network
        Utils.requireNetwork(activity.getSupportFragmentManager(), context, networkCb);
    }

    public void login() {
        login(null);
    }

    public void logout() {
        // get the user
        Session session = Session.getActiveSession();
        // The user sync is started before the session is closed and its token cleared; an already
        // closed session is left alone.
        if (!session.isClosed()) {
            // do the sync
            if (context != null) {
                // sync using the global sync thread
                new SynchronizerUsers().doSync(context.getApplicationContext(), true);
            }

            // log out of facebook
            session.closeAndClearTokenInformation();
        }
    }

    public static boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    public static String getAccessToken() {
        Session session = Session.getActiveSession();
        return (session != null ? session.getAccessToken() : null);
    }

    protected void setSessionView(boolean logged_in) {
        // implement override
    }

    /**
     * True when every element of subset is in superset, and also for an empty subset. For example,
     * {a} in {a, b} is true and {a, c} in {a, b} is false.
     */
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the field isLoggedIn, so it follows the last state change this helper received.
     */
    public boolean canPublishActivity() {
        return (isLoggedIn && Utils.hasNetwork() && hasPublishPermissions());
    }

    public boolean hasPublishPermissions() {
        Session session = Session.getActiveSession();
        List<String> permissions = session.getPermissions();
        return isSubsetOf(Config.fb_publish_perms, permissions);
    }

    /**
     * Runs the callback at once when the permissions are already held. Otherwise it parks the
     * callback and asks for publish permissions, so the callback runs from onSessionStateChange
     * once they are granted. The request is recorded in Config so the open-session handler does
     * not ask again on its own. An exception is only logged and leaves the callback parked.
     */
    private void requirePublishPermissionsRaw(PermissionsCallback permsCallback) {
        if (permsCallback != null && !(permsCallback instanceof PermissionsCallback)) {
            throw new IllegalArgumentException("Callback must be instance of PermissionsCallback!");
        }

        if (hasPublishPermissions()) { // already has required permissions
            if (permsCallback != null) {
                permsCallback.call();
            }
        }
        else { // no permissions
            if (permsCallback != null) {
                setPendingAuthCallback(permsCallback);
            }

            try {
                Session session = Session.getActiveSession();
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest( (Activity)context, Config.fb_publish_perms );
                session.requestNewPublishPermissions( newPermissionsRequest );

                // note that we requested the permissions
                Config.setPublishPermissionRequested();
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Does nothing, and never runs the callback, when logged out, without a context or offline; no
     * login or network dialog is shown.
     */
    public void requirePublishPermissionsSilent(PermissionsCallback permsCallback) {
        if (isLoggedIn && context != null && Utils.hasNetwork()) {
            requirePublishPermissionsRaw(permsCallback);
        }
    }

    /**
     * Chains login, with a dialog if needed, and then the permission request, so the callback runs
     * only after both succeed.
     */
    public void requirePublishPermissions(final PermissionsCallback permsCallback) {
        requireLogin(new LoginCallback() {
            @Override
            public void call() {
                requirePublishPermissionsRaw(permsCallback);
            }
        });
    }

    /**
     * When already logged in, the callback runs synchronously; otherwise it runs only after the
     * user taps login in the dialog and the session opens.
     */
    public void requireLogin(final LoginCallback loginCallback) {
        if (isLoggedIn) { // already logged in
            if (loginCallback != null) {
                loginCallback.call();
            }
        }
        else { // not logged in, let's log in
            Dialogs.loginDialog(activity.getSupportFragmentManager(), new Dialogs.LoginDialog.Listener() {
                @Override
                public void onClickLogin() {
                    // log in and return to callback
                    login(loginCallback);
                }
            });
        }
    }

    private void setPendingAuthCallback(AuthCallback cb) {
        pendingCallback = cb;
    }

    private AuthCallback getPendingAuthCallback() {
        return pendingCallback;
    }

    private void clearPendingAuthCallback() {
        pendingCallback = null;
    }

    /**
     * Shows the network dialog when no network is available.
     */
    public void sendRequests(Bundle postParams) {
        // make sure there is a network and ask to open wifi settings if none
        if (!Utils.hasNetwork()) {
            Dialogs.networkDialog(activity.getSupportFragmentManager(), true);
        }
    }

    public void publishOGAction(String og_action, Object og_object) {
        publishOGAction(og_action, og_object, null);
    }

    /**
     * Publishing is handed to OpenGraph.publishAction together with this helper.
     */
    public void publishOGAction(String og_action, Object og_object, Bundle params) {
        OpenGraph.publishAction(this, og_action, og_object, params);
    }

    /**
     * Posts the story bundle to me/feed once login and publish permissions are ensured. The
     * request runs asynchronously, and the toast shows either the error message or the new post
     * id. The id stays null if the response has no graph object or the lookup fails.
     */
    public void publishStory(Bundle story) {
        requirePublishPermissions(new PermissionsCallback() {
            @Override
            public void call() {
                Session session = Session.getActiveSession();
                if (session != null) {
                    Request.Callback callback = new Request.Callback() {
                        public void onCompleted(Response response) {
                            String postId = null;
                            if (response.getGraphObject() != null) {
                                JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                                try {
                                    postId = graphResponse.getString("id");
                                } catch (JSONException e) {
                                    Log.i(TAG, "JSON error " + e.getMessage());
                                }
                            }
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                Toast.makeText(context.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), postId, Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    Request request = new Request(session, "me/feed", story, HttpMethod.POST, callback);
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    task.execute();
                }
            }
        });
    }

    /**
     * Implemented by views that mirror login state; they receive it on every session state change.
     */
    public interface FbSessionListener {
        public void setSessionView(boolean logged_in);
    }

    public void addSessionListener(FbSessionListener listener) {
        sessonListeners.add(listener);
    }

    public void removeSessionListener(FbSessionListener listener) {
        sessonListeners.remove(listener);
    }

    public interface FbActivity {
        public FbHelper getFbHelper();
    }
    /********************************
     Callbacks for login, logout, permissions, etc.
     ********************************/
    static public interface AuthCallback {
        public void call();
    }

    /**
     * The subtype matters: onSessionStateChange runs a parked PermissionsCallback only when
     * publish permissions are held and does not follow it with a background request.
     */
    static public interface PermissionsCallback extends AuthCallback {
        abstract public void call();
    }

    /**
     * Handled like a plain AuthCallback: run when the session opens, then followed by a background
     * publish-permission request.
     */
    static public interface LoginCallback extends AuthCallback {
        abstract public void call();
    }
}
