/*
 * Builds and shows the end-of-match result dialog for a multiplayer match. It reads a result type
 * and serialized match data from its arguments and derives an outcome string ("Win", "Loss",
 * "Tie", "Waiting" or "Canceled"), both scores and a win-loss record. The outcome then drives the
 * texts, score colors, sound and opponent panel. The rematch and random buttons connect the
 * socket, throttle clicks and run an interstitial through the activity's AdManager when one
 * exists. After that they either open the next dialog in the parent fragment's manager or ask the
 * activity's MatchHost, then close. onCreateView expects arguments built by one of the three
 * static factories.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.engagement.ads.AdManager;
import com.telvevel.logocore.helpers.matchlist.MatchHost;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.PlayerStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.CompletionListener;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AdjustableImageView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.BaseActivity;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultDialogFragment extends MatchDialog implements MatchInviteDialog.InviteListener {

    /**
     * Chooses which arguments onCreateView reads and how it derives the outcome. Only
     * WITH_MATCH_FINISHED_NOTIFICATION works without a game object.
     */
    public enum ResultType {
        USER_DISCONNECTED,
        MATCH_CANCELLED,
        WITH_GAME_RESULT_OBJECT,
        WITH_MATCH_FINISHED_NOTIFICATION
    }

    private LTextView myScoreLabelView;
    private LTextView opponentScoreLabelView;
    private Activity activity;
    private LImageView opponentPictureView;
    private LImageView userPictureView;
    private LImageView userFlagView;
    private LImageView opponentFlagView;
    private LTextView userCountryView;
    private LTextView opponentCountryView;
    private LTextView opponentScoreView;
    /**
     * Scores are kept as display strings that start at "0". applyPlayerStats overwrites them, and
     * a surrender or a "Canceled" outcome resets them.
     */
    private String myScore;
    private String opponentScore;
    private GameObject gameObject;
    /**
     * Cleared when no opponent is known or the match was cancelled; it decides whether the rematch
     * button is shown or GONE.
     */
    private boolean canRematch = true;
    private LTextView myScoreView;
    private LTextView opponentNameView;
    private LTextView titleView;
    private LTextView waitingView;
    private MPPlayer opponent;
    private LButton opponentLevelView;
    private LButton userLevelView;
    private ToolTipRelativeLayout tooltipLayout;
    private MatchFinishedObject matchFinishedObject;
    private LButton randomButton;
    private LButton rematchButton;
    private LTextView outcomeView;
    private LTextView recordView;
    private String recordText;

    private LButton closeButton;
    private ResultType resultType;
    private AdjustableImageView avatarView;
    /**
     * Set in onResume, so onStart can tell the first start from later ones and pick a different
     * window animation.
     */
    private boolean resumed;
    private LTextView cancelMessageView;
    /**
     * Elapsed-realtime timestamp of the last accepted click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.f);
        setWindowAnimations(R.style.i);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go to onExit, the same path as the close button, so the user state update
        // and the close sequence are identical.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                User user = User.getInstance();
                onExit(user);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setDismissable(false);

        // All four sounds are preloaded here; playOutcomeSound later picks between the last two.
        ArrayList<Integer> sounds = new ArrayList<>();

        sounds.add(R.raw.t);
        sounds.add(R.raw.m);
        sounds.add(R.raw.y);
        sounds.add(R.raw.x);
        SoundManager.getInstance().loadSounds(getContext(), sounds);

        // Cached so button callbacks and closeDialog can reach it; onDestroyView nulls it, which
        // stops closeDialog from calling goBack after the view is gone.
        activity = getActivity();

        final User user = User.getInstance();

        ConstraintLayout sceneRoot = (ConstraintLayout) inflater.inflate(R.layout.I, container, false);


        titleView = sceneRoot.findViewById(R.id.D6);
        userLevelView = sceneRoot.findViewById(R.id.C6);
        myScoreView = sceneRoot.findViewById(R.id.J6);
        userCountryView = sceneRoot.findViewById(R.id.t6);
        userFlagView = sceneRoot.findViewById(R.id.u6);
        userPictureView = sceneRoot.findViewById(R.id.A6);
        myScoreLabelView = sceneRoot.findViewById(R.id.H6);
        opponentNameView = sceneRoot.findViewById(R.id.Z2);
        opponentLevelView = sceneRoot.findViewById(R.id.Y2);
        opponentScoreView = sceneRoot.findViewById(R.id.f3);
        waitingView = sceneRoot.findViewById(R.id.e3);
        opponentCountryView = sceneRoot.findViewById(R.id.S2);
        opponentFlagView = sceneRoot.findViewById(R.id.T2);
        opponentPictureView = sceneRoot.findViewById(R.id.W2);
        opponentScoreLabelView = sceneRoot.findViewById(R.id.c3);
        avatarView = sceneRoot.findViewById(R.id.d3);
        outcomeView = sceneRoot.findViewById(R.id.b1);
        cancelMessageView = sceneRoot.findViewById(R.id.a1);

        recordView = sceneRoot.findViewById(R.id.N2);

        tooltipLayout = sceneRoot.findViewById(R.id.l4);

        rematchButton = sceneRoot.findViewById(R.id.d0);
        randomButton = sceneRoot.findViewById(R.id.X);

        closeButton = sceneRoot.findViewById(R.id.U);

        // Defaults: both scores "0", an empty record and outcome "Canceled". MATCH_CANCELLED keeps
        // all of these unchanged.
        Bundle arguments = getArguments();
        resultType = (ResultType) arguments.getSerializable("result_type");
        opponentScore = "0";
        myScore = "0";
        recordText = "";
        String outcome = "Canceled";

        if (resultType == ResultType.WITH_MATCH_FINISHED_NOTIFICATION) {
            MatchFinishedObject notificationObject = (MatchFinishedObject) arguments.getSerializable("match_finished_notification");

            if (notificationObject == null) {
                outcome = "Win";
                // No opponent is known, so there is no one to rematch.
                canRematch = false;
            } else {
                // Stats are applied before surrender handling so that handleSurrender's zeroing
                // overrides the received score.
                applyPlayerStats(notificationObject.getOpponentMatch(), user.getId());

                // The opponent becomes the last player whose id differs from the user's. If every
                // id matches, opponent stays null and the opponent panel keeps its layout
                // defaults.
                for (MPPlayer opponent1 : notificationObject.getOpponentMatch().getOpponents()) {
                    if (!opponent1.getId().equals(user.getId()))
                        opponent = opponent1;
                }

                // Runs after the opponent loop because handleSurrender's non-loss branch reads
                // opponent.getName().
                if (notificationObject.getOpponentMatch().isSurrendered()) {
                    handleSurrender(notificationObject.getOutcome());
                }

                outcome = notificationObject.getOutcome();
                closeButton.setText(ResourcesHelper.getString(R.string.N));
                sceneRoot.setBackgroundColor(ResourcesHelper.getColor(R.color.u));

            }

        } else {
            // Every non-notification type needs "game_object". The user state is set to ON_RESULT
            // here, and onExit later moves it to ON_RESULT_CLOSE.
            arguments.getString("match_id");
            gameObject = (GameObject) arguments.getSerializable("game_object");
            user.setMpUserState(User.MPUserState.ON_RESULT);

            opponent = MPPlayer.getSingleOpponent(gameObject.getOpponents(user.getId()));


            // A disconnect shows as a loss with both scores still at "0".
            if (resultType == ResultType.USER_DISCONNECTED) {
                outcome = "Loss";
            } else if (resultType == ResultType.MATCH_CANCELLED) {
                canRematch = false;
            } else if (resultType == ResultType.WITH_GAME_RESULT_OBJECT) {

                matchFinishedObject = (MatchFinishedObject) arguments.getSerializable("game_result_object");
                gameObject.getMatchType();
                outcome = matchFinishedObject.getOutcome();

                applyPlayerStats(matchFinishedObject.getOpponentMatch(), user.getId());

                if (matchFinishedObject.getOpponentMatch().isSurrendered()) {
                    handleSurrender(matchFinishedObject.getOutcome());
                }

                // A server outcome of "Canceled" wipes any scores just applied back to "0" and
                // names the opponent in the cancel message.
                if (outcome.equals("Canceled")) {
                    opponentScore = "0";
                    myScore = "0";
                    cancelMessageView.setVisibility(View.VISIBLE);
                    cancelMessageView.setText(String.format(ResourcesHelper.getString(R.string.S2), opponent.getName()));
                }

            } else {
                outcome = "Win";
            }
        }


        // outcomeText returns an empty string for any outcome it does not recognise.
        outcomeView.setText(outcomeText(outcome));
        recordView.setText(recordText);

        // Only "Loss" plays the losing sound; "Win", "Tie", "Waiting" and "Canceled" all play the
        // winning one.
        playOutcomeSound(outcome);
        int scoreColor = scoreColor(outcome);

        titleView.setText(ResourcesHelper.getString(R.string.mp_result_title));


        myScoreView.setText(myScore);


        myScoreView.setTextColor(scoreColor);
        myScoreLabelView.setTextColor(scoreColor);

        MPPlayer.setCountryName(userCountryView, user.getCountry());
        MPPlayer.setPlayerLevel(userLevelView, user.getLevel());
        MPPlayer.setProfileRoundImageView(userPictureView, user.getPicture(), 250);
        MPPlayer.setCountryFlag(userFlagView, user.getCountry());

        if (opponent != null) {
            opponentNameView.setText(opponent.getFirstNameWithFallback());
            MPPlayer.setCountryName(opponentCountryView, opponent.getCountry());
            MPPlayer.setPlayerLevel(opponentLevelView, opponent.getLevel());
            MPPlayer.setProfileRoundImageView(opponentPictureView, opponent.getPicture(), 250);
            MPPlayer.setCountryFlag(opponentFlagView, opponent.getCountry());
        }


        // While waiting, the opponent score and label are INVISIBLE, so they keep their space, and
        // the waiting text is shown. In every other case the waiting text is GONE.
        if (outcome.equals("Waiting")) {
            waitingView.setText(ResourcesHelper.getString(R.string.n5));
            waitingView.setVisibility(View.VISIBLE);
            opponentScoreView.setVisibility(View.INVISIBLE);
            opponentScoreLabelView.setVisibility(View.INVISIBLE);
        } else {
            // The opponent's colors mirror the user's: on "Win" the opponent gets the losing
            // color, on "Loss" the winning one, and "Tie" is shared.
            int opponentScoreColor = opponentScoreColor(outcome);
            opponentScoreView.setTextColor(opponentScoreColor);
            opponentScoreView.setText(opponentScore);
            opponentScoreView.setVisibility(View.VISIBLE);
            opponentScoreLabelView.setTextColor(opponentScoreColor);
            opponentScoreLabelView.setVisibility(View.VISIBLE);
            waitingView.setVisibility(View.GONE);
        }


        rematchButton.setVisibility(canRematch ? View.VISIBLE : View.GONE);
        // The socket connects first, and the throttle check runs inside its callback. The
        // interstitial, if any, then plays before the next screen opens.
        rematchButton.setOnClickListener(v ->
                SocketManager.getInstance().connect(
                        activity,
                        true,
                        () -> {
                            if (!canClick()) return;

                            attachCompletionCallback(() -> {
                                // When hosted in a parent fragment, the player dialog opens on the
                                // parent's manager and only this path logs the rematch. Otherwise
                                // the activity's MatchHost, when present, starts the rematch.
                                if (getParentFragment() != null) {
                                    DialogHelper.showMpPlayerDialog(getParentFragment().getFragmentManager(), opponent);
                                    closeDialog();
                                    trackRematch();
                                } else {
                                    if (activity instanceof MatchHost.MatchHostProvider) {
                                        MatchHost host = ((MatchHost.MatchHostProvider) activity).getMatchHost();
                                        if (host != null) host.showRematch(opponent);
                                    }
                                    closeDialog();
                                }
                            });
                        }
                )
        );


        // Follows the same connect, throttle and interstitial sequence as rematch, but opens the
        // waiting dialog or starts matchmaking instead.
        randomButton.setOnClickListener(v -> {
            SocketManager.getInstance().connect(activity, true, () -> {

                if (!canClick()) return;

                attachCompletionCallback(() -> {
                    if (getParentFragment() != null) {
                        DialogHelper.showMpWaitingDialog(getParentFragment().getFragmentManager());
                        closeDialog();
                    } else {
                        if (activity instanceof MatchHost.MatchHostProvider) {
                            MatchHost host = ((MatchHost.MatchHostProvider) activity).getMatchHost();
                            if (host != null) host.startMatchmaking();
                        }
                        closeDialog();
                    }
                });

                // Logged as soon as the interstitial is requested, without waiting for it to
                // close.
                trackMatchStart("random");

            });
        });

        closeButton.setOnClickListener(view -> {
            onExit(user);
        });


        return sceneRoot;
    }

    // Ignores clicks that come within a second of the last accepted one.
    private boolean canClick() {
        // Example: with lastClickTime 5000, a click at 5600 gives 600 < 1000 and is rejected
        // without moving the timestamp. A click at 6100 is accepted and stores 6100.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void trackMatchStart(final String matchType) {
        // The double-brace initializer creates an anonymous HashMap subclass holding the match
        // type and a fixed "result_screen" source.
        EventLogger.logEvent(getActivity(), "mp_match_start", new HashMap<String, Object>() {{
            put("type", matchType);
            put("source", "result_screen");
        }});
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Button callbacks that arrive after this point see a null activity, so the MatchHost
        // branch and closeDialog's goBack are skipped.
        activity = null;

        AdManager host = getDialogHost();
        if (host != null) host.clearInterstitialListener();
    }


    private void trackRematch() {
        EventLogger.logEventParam(getActivity(), "mp_rematch", "source", "result_screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }


    @Override
    @SuppressWarnings("ConstantConditions")
    public void onStart() {
        super.onStart();
        // The first start uses the same animation as onCreate. Once the dialog has been resumed,
        // later starts, such as returning from the background, use the other style.
        int animation = !resumed ? R.style.i : R.style.e;

        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(animation);
    }


    private void onExit(User user) {
        // Notification results never set ON_RESULT, so they leave the user state untouched.
        if (resultType != ResultType.WITH_MATCH_FINISHED_NOTIFICATION)
            user.setMpUserState(User.MPUserState.ON_RESULT_CLOSE);

        // A null listener still shows an interstitial when an AdManager exists, but nothing runs
        // after it. The dialog closes at once without waiting for the ad.
        attachCompletionCallback((CompletionListener) null);
        closeDialog();
    }

    @Override
    public void onChoice() {
        // Invite choices from MatchInviteDialog just close this dialog.
        closeDialog();
    }

    private void closeDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state. When it is nested in a parent fragment and still attached, the activity, cast to
        // BaseActivity, also steps back one level.
        dismissAllowingStateLoss();
        if (getParentFragment() != null && activity != null) {
            ((BaseActivity) activity).goBack(1);
        }
    }


    /**
     * When the activity provides no AdManager, the listener is called at once without an
     * interstitial.
     */
    private void attachCompletionCallback(final CompletionListener listener) {
        // The listener runs on both close and failure, so the flow continues whether or not an ad
        // appears.
        AdManager host = getDialogHost();
        if (host == null) {
            if (listener != null) listener.onComplete();
            return;
        }

        host.showInterstitialWithCallback("mp_result_dialog", new AdManager.InterstitialCallback() {
            @Override
            public void onInterstitialClosed() {
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onInterstitialFailed() {
                if (listener != null) listener.onComplete();
            }
        });
    }


    /**
     * Maps the outcome to the user's score color: "Win" and "Loss" get their own colors, "Tie" a
     * third, and every other string a neutral default.
     */
    private int scoreColor(String outcome) {
        switch (outcome) {
            case "Tie":
                return ResourcesHelper.getColor(R.color.U);
            case "Win":
                return ResourcesHelper.getColor(R.color.W);
            case "Loss":
                return ResourcesHelper.getColor(R.color.S);
            case "Waiting":
            case "Canceled":
            default:
                return ResourcesHelper.getColor(R.color.E);
        }
    }

    private int opponentScoreColor(String outcome) {
        switch (outcome) {
            case "Tie":
                return ResourcesHelper.getColor(R.color.U);
            case "Win":
                return ResourcesHelper.getColor(R.color.S);
            case "Loss":
                return ResourcesHelper.getColor(R.color.W);
            case "Waiting":
            case "Canceled":
            default:
                return ResourcesHelper.getColor(R.color.E);
        }
    }

    private void playOutcomeSound(String outcome) {
        int win = R.raw.y;
        int lose = R.raw.x;

        int sound = "Loss".equals(outcome) ? lose : win;
        SoundManager.getInstance().playSoundWhenLoaded(sound);

    }


    /**
     * Stores no game object, so the notification branch never sets the user state and showProgress
     * logs nothing.
     */
    public static ResultDialogFragment createForMatchFinished(MatchFinishedObject notificationObject) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("result_type", ResultType.WITH_MATCH_FINISHED_NOTIFICATION);
        args.putSerializable("match_finished_notification", notificationObject);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Example: 3 wins and 2 losses give "3 - 2".
     */
    private String formatRecord(OpponentMatch opponentMatch) {
        return opponentMatch.getMyWins() + " - " + opponentMatch.getMyLosses();
    }


    private void handleSurrender(String outcome) {
        // On "Loss" only the user's score is zeroed. Any other outcome zeroes the opponent's score
        // and shows a message naming the opponent.
        if (outcome.equals("Loss")) {
            myScore = "0";
        } else {
            opponentScore = "0";
            cancelMessageView.setVisibility(View.VISIBLE);
            cancelMessageView.setText(String.format(ResourcesHelper.getString(R.string.U2), opponent.getName()));
        }
    }


    // Logs the player's score as a percentage of the highest possible score.
    private void showProgress(int score) {
        if (gameObject != null) {
            // Example: 10 logos with a round maximum of 100 give a total of 1000. A score of 450
            // then logs 45, since integer division truncates.
            int totalScore = gameObject.getLogos().size() * MPLogoFragment.maxRoundScore;
            int scoreProgress = (score * 100) / totalScore;


            EventLogger.logMatchScore(activity, scoreProgress);
        }

    }

    /**
     * Public and static so other code can turn an outcome string into the same label; it is also
     * the source of the empty-string fallback.
     */
    public static String outcomeText(String outcome) {
        switch (outcome) {
            case "Tie":
                return ResourcesHelper.getString(R.string.d2);
            case "Win":
                return ResourcesHelper.getString(R.string.e2);
            case "Loss":
                return ResourcesHelper.getString(R.string.c2);
            case "Waiting":
                return ResourcesHelper.getString(R.string.a5);
            case "Canceled":
                return ResourcesHelper.getString(R.string.b2);
            default:
                return "";
        }
    }


    /**
     * Returns null when the activity is not an AdManagerProvider, including when the fragment is
     * detached and getActivity() is null.
     */
    private AdManager getDialogHost() {
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            return ((AdManager.AdManagerProvider) getActivity()).getAdManager();
        }
        return null;
    }


    private void applyPlayerStats(OpponentMatch opponentMatch, String userId) {
        // Any entry whose id is not the user's counts as the opponent, and with several such
        // entries the last one wins. The record is set only when such an entry exists, so it stays
        // empty otherwise.
        for (PlayerStats stats : opponentMatch.getPlayerStats()) {
            String id = stats.getId();
            if (id.equals(userId)) {
                myScore = String.valueOf(stats.getScore());
                showProgress(stats.getScore());
            } else {
                opponentScore = String.valueOf(stats.getScore());
                recordText = formatRecord(opponentMatch);

            }
        }
    }



    /**
     * Used for a finished match with a server result. It includes "game_result_object", which the
     * WITH_GAME_RESULT_OBJECT branch reads.
     */
    public static ResultDialogFragment createWithGameResult(String matchId, GameObject gameObject, MatchFinishedObject result, boolean playSolo) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        Bundle args = new Bundle();
        args.putString("match_id", matchId);
        args.putSerializable("game_object", gameObject);
        args.putSerializable("result_type", ResultType.WITH_GAME_RESULT_OBJECT);
        args.putSerializable("game_result_object", result);
        args.putBoolean("play_solo", playSolo);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Carries no result object, so it suits the types whose branch reads only the game object:
     * USER_DISCONNECTED and MATCH_CANCELLED.
     */
    public static ResultDialogFragment createWithResultType(String matchId, GameObject gameObject, ResultType resultType) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        Bundle args = new Bundle();
        args.putString("match_id", matchId);
        args.putSerializable("game_object", gameObject);
        args.putSerializable("result_type", resultType);
        fragment.setArguments(args);
        return fragment;
    }

}
