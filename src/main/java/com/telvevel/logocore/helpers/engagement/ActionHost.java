/*
 * Manages Google sign-in and the game-server session that follows it. onCreate builds the sign-in
 * client and reads any last-signed-in account. login obtains the account in one of three ways
 * (already held, silent sign-in, or the account picker returning through onActivityResult) and
 * then calls signInToServer. The server result dismisses the progress indicator, settles the
 * callbacks queued by runWhenReady, and notifies AuthHelper listeners. Leaderboard calls need both
 * a live activity reference and an account, and otherwise fail at once. onDestroy clears the
 * activity reference, so async results that arrive later skip their activity-dependent steps.
 */
package com.telvevel.logocore.helpers.engagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.DialogHelper;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.responses.AuthResult;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.BaseActivity;

import com.telvevel.logocore.R;

import java.util.ArrayList;

/**
 * Google Play Games: the Google sign-in, the game-server sign-in with that account, and the
 * leaderboard. It also shows the progress indicator the invite screen uses while a login runs;
 * that indicator is started only while the activity is resumed (isActive).
 */
public class ActionHost {
    public static final String TAG = "ActionHost";

    /**
     * onActivityResult acts only on RC_SIGN_IN; results for any other request code are ignored
     * there.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD = 9002;
    /**
     * Upper bound on the scores fetched by one loadTopScores call.
     */
    private static final int TOP_SCORES_COUNT = 25;

    private BaseActivity activity;
    private GoogleSignInClient signInClient;
    /**
     * Null until some sign-in path supplies it. logOut resets it, and signInToServer dereferences
     * it.
     */
    private GoogleSignInAccount account;
    /**
     * Set by onResume and onPause, and read only by isActive.
     */
    private boolean resumed;
    /**
     * Kept as a field because signInToServer may run asynchronously after login has already
     * returned; it reads the most recent value.
     */
    private boolean syncOnServer;
    private ProgressDialog progressDialog;
    /**
     * Callbacks waiting for the account; each one is run at most once and then removed.
     */
    private final ArrayList<Callback> readyCallbacks = new ArrayList<>();

    public interface ActionHostProvider {
        ActionHost getActionHost();
    }

    public interface Callback {
        void onSuccess();
        void onError();
    }

    public interface LeaderboardCallback {
        void onScoresFailed();
        void onScoresLoaded(ArrayList<LeaderboardScore> scores);
    }

    public ActionHost(BaseActivity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        signInClient = GoogleSignIn.getClient(activity, options);
        // Null when no Google account is remembered on the device.
        account = GoogleSignIn.getLastSignedInAccount(activity);
    }

    /**
     * A Google session on the game server gets its Google account back silently.
     */
    public void onStart() {
        // Only the silent path is used here, so no account picker appears on start; the result
        // settles any queued callbacks.
        if (AuthHelper.isGoogleLoggedIn() && account == null) {
            signInSilently();
        }
    }

    public void onStop() {
        // Dismisses the indicator so it does not outlive the visible activity.
        stop();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        // Pending callbacks are dropped without being called, and nulling the activity makes the
        // later null checks skip their work.
        stop();
        readyCallbacks.clear();
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This also covers the leaderboard screen's result, which needs no handling.
        if (requestCode != RC_SIGN_IN) {
            return;
        }

        // The task returned from the intent is already complete, so its outcome can be checked at
        // once.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            account = task.getResult();
            signInToServer();
        } else {
            LogHelper.logErrorMessage(TAG, "Google sign-in failed: " + task.getException());
            // A failed picker dismisses the indicator and fails every waiting callback.
            stop();
            runReadyCallbacks(false);
        }
    }

    /**
     * Signs in to the game server with the Google account, getting the account first (silently
     * when it can) when there is none.
     */
    public void login(boolean syncOnServer) {
        // Stored before the activity check, so even an early return records the latest choice.
        this.syncOnServer = syncOnServer;

        if (activity == null) {
            return;
        }

        // An account that is already known skips Google sign-in entirely.
        if (account != null) {
            signInToServer();
            return;
        }

        // The account picker shows only when the silent sign-in finds no account.
        signInClient.silentSignIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                account = task.getResult();
                signInToServer();
            } else if (AppUtils.isActivityAlive(activity)) {
                // The picker's result comes back through onActivityResult under RC_SIGN_IN.
                activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    public void loginFromUser(String source) {
        EventLogger.logLogin(activity, "google", source);
        // Shows the indicator first; signInToServer's result or a failed picker dismisses it.
        start();
        login(true);
    }

    public void logOut() {
        // Clears only the Google side. AuthHelper.refresh follows this with a guest sign-in on the
        // server.
        account = null;
        if (signInClient != null) {
            signInClient.signOut();
        }
    }

    public void showRanking() {
        if (activity == null || account == null) {
            return;
        }

        // The leaderboard id comes from a string resource. The intent is launched only if the
        // activity is still alive when it arrives.
        Games.getLeaderboardsClient(activity, account)
                .getLeaderboardIntent(activity.getString(R.string.leaderboard_score))
                .addOnSuccessListener(intent -> {
                    if (AppUtils.isActivityAlive(activity)) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD);
                    }
                });
    }

    public void loadTopScores(LeaderboardCallback callback) {
        if (activity == null || account == null) {
            callback.onScoresFailed();
            return;
        }

        Games.getLeaderboardsClient(activity, account)
                .loadTopScores(activity.getString(R.string.leaderboard_score), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC, TOP_SCORES_COUNT)
                .addOnCompleteListener(task -> {
                    // Empty annotated data counts as a failure, just like a failed task.
                    if (!task.isSuccessful() || task.getResult().get() == null) {
                        callback.onScoresFailed();
                        return;
                    }

                    LeaderboardScoreBuffer buffer = task.getResult().get().getScores();
                    ArrayList<LeaderboardScore> scores = new ArrayList<>();
                    for (int i = 0; i < buffer.getCount(); i++) {
                        // freeze copies each entry so it stays valid after the buffer is released
                        // below.
                        scores.add(buffer.get(i).freeze());
                    }
                    buffer.release();
                    callback.onScoresLoaded(scores);
                });
    }

    public void loadCurrentPlayerScore(LeaderboardCallback callback) {
        if (activity == null || account == null) {
            callback.onScoresFailed();
            return;
        }

        Games.getLeaderboardsClient(activity, account)
                .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_score),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult().get() == null) {
                        callback.onScoresFailed();
                        return;
                    }

                    ArrayList<LeaderboardScore> scores = new ArrayList<>();
                    // The single score is wrapped in a list so the same callback serves both
                    // loaders.
                    scores.add(task.getResult().get());
                    callback.onScoresLoaded(scores);
                });
    }

    /**
     * Runs callback once the Google account is there: at once when it is, after the silent
     * sign-in when a Google session exists, and with onError otherwise.
     */
    public void runWhenReady(Callback callback) {
        if (account != null) {
            callback.onSuccess();
        } else if (!AuthHelper.isGoogleLoggedIn()) {
            callback.onError();
        } else {
            // Each queued call starts its own silent sign-in; the first one to finish settles
            // every callback queued so far.
            readyCallbacks.add(callback);
            signInSilently();
        }
    }

    // Progress indicator

    public boolean isActive() {
        return resumed && AppUtils.isActivityAlive(activity);
    }

    public void start() {
        // At most one dialog exists at a time, so calling start while it shows does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        // A fully transparent background with the custom layout set after show() leaves only that
        // layout on screen.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.setContentView(R.layout.layoutConnectingPlz);
    }

    public void reset() {
        if (progressDialog != null) {
            progressDialog.setProgress(0);
        }
    }

    public void stop() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even if it was not showing, so the next start builds a fresh dialog.
        progressDialog = null;
    }

    private void signInSilently() {
        // The client is null before onCreate has run.
        if (signInClient == null) {
            return;
        }

        signInClient.silentSignIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                account = task.getResult();
                // A silent success only supplies the account; it does not sign in to the game
                // server.
                runReadyCallbacks(true);
            } else {
                LogHelper.logDebug(TAG, "Google silent sign-in failed: " + task.getException());
                runReadyCallbacks(false);
            }
        });
    }

    private void runReadyCallbacks(boolean success) {
        // Copies and clears the list before running, so a callback that calls runWhenReady again
        // is queued for a later round instead of altering this loop.
        ArrayList<Callback> callbacks = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (Callback callback : callbacks) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }
    }

    private void signInToServer() {
        if (activity == null) {
            return;
        }

        // The server identifies the player by the Google account id.
        AuthManager.getInstance().signIn(activity, "google", account.getId(), syncOnServer, false, new AuthManager.ResultCallback<AuthResult>() {
            @Override
            public void onSuccess(AuthResult result) {
                // The order is: dismiss the indicator, settle the waiting callbacks, then notify
                // auth listeners, but only while the activity reference remains.
                stop();
                runReadyCallbacks(true);
                if (activity != null) {
                    activity.getAuthHelper().notifyAuthChanged();
                }
                // signed up: the store's sign-up bonus can be claimed
                if (activity instanceof HintManager.HintHost) {
                    ((HintManager.HintHost) activity).getManager().completeHint(51);
                }
            }

            @Override
            public void onError(String message) {
                stop();
                runReadyCallbacks(false);
                // Shows the error only when there is a live activity reference and a non-empty
                // message.
                if (activity != null && message != null && !message.isEmpty()) {
                    DialogHelper.showError(activity, message);
                }
            }
        });
    }
}
