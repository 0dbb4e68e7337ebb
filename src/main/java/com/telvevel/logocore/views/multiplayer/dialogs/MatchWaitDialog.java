/*
 * Runs the multiplayer wait screen as a full-screen dialog fragment, from matchmaking until the
 * first round starts. Each factory method stores a MatchType in the arguments, and onCreateView
 * reads it to start random matchmaking, create a friend or rematch challenge, or join an invited
 * match. SocketManager callbacks are moved onto the UI thread with runOnUiThread, and they update
 * shared flags (matchEnded, loadingReceived, waitScreenShown, screenReady, dialogShowing) that
 * decide when the players screen appears and when progress is reported. After loading arrives, the
 * logo images are downloaded and their progress is sent back through MatchEmitter. On the first
 * round the game fragment replaces the play container, and the dialog animates out and dismisses
 * itself. All delayed work runs on Handler fields, which onDestroyView clears along with the
 * listener registrations.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import app.resources.ResourceIds;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ViewAnimationHelper;
import com.telvevel.logocore.helpers.ads.MatchEmitter;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.engagement.DefaultShare;
import com.telvevel.logocore.helpers.engagement.MessengerShare;
import com.telvevel.logocore.helpers.engagement.SocialHelperHub;
import com.telvevel.logocore.helpers.engagement.WhatsAppShare;
import com.telvevel.logocore.helpers.packdownload.ErrorMessages;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.LoadingObject;
import com.telvevel.logocore.models.socket.LogoObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.MatchJoinedObject;
import com.telvevel.logocore.models.socket.MatchNotJoinedObject;
import com.telvevel.logocore.models.socket.OpponentBusyObject;
import com.telvevel.logocore.models.socket.RoundObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.DiagonalGradientView;
import com.telvevel.logocore.utils.DiagonalView;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.MPLogoFragment;
import com.telvevel.logocore.views.multiplayer.MatchesFragment;
import com.telvevel.logocore.views.multiplayer.matches.PlayerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements four SocketManager listener interfaces so one instance receives game, connection,
 * challenge and opponent-status callbacks, all registered under EVENT_TAG.
 */
public class MatchWaitDialog extends MatchDialog implements SocketManager.GameListener,
        SocketManager.ConnectionListener, SocketManager.ChallengeListener,
        SocketManager.OpponentStatusListener {
    private static final String LOG_TAG = MatchWaitDialog.class.getSimpleName();
    /**
     * Key passed to every SocketManager add and remove call, so registerListeners and
     * unregisterListeners must use this same value.
     */
    private static final String EVENT_TAG = MatchWaitDialog.class.getSimpleName();

    /**
     * True once the waiting UI has been on screen long enough: set at once by
     * showWaitingForOpponent, or after 1500 ms by scheduleReadyCheck. onLoading shows the players
     * screen only when this is true; otherwise the waitHandler does it.
     */
    private boolean waitScreenShown;
    /**
     * Cleared when the players screen starts and set by onPlayersScreenReady, which makes that
     * step run once and gates the 100% report in onLoadingProgress.
     */
    private boolean dialogShowing;
    /**
     * Set when 100% has been reported from onLoadingProgress, so a repeated 100 is not sent again.
     */
    private boolean progressDone;
    /**
     * Set by onLoading. It lets the delayed ready check show content and makes onOpponentBusy
     * ignore later busy notices.
     */
    private boolean loadingReceived;
    /**
     * Set by showMatchContent. Both the ready check and onLoading test it, so the players screen
     * is built only once per matchmaking attempt.
     */
    private boolean screenReady;

    LTextView titleLabel;
    LTextView subtitleLabel;
    DiagonalView topDiagonal;
    DiagonalView bottomDiagonal;
    DiagonalGradientView topGradient;
    DiagonalGradientView bottomGradient;
    ImageView backgroundImage;

    // My panel
    ConstraintLayout myPanel;
    ConstraintLayout opponentPanel;
    LTextView matchFoundText;
    LButton myLevelButton;
    LImageView myAvatar;
    LTextView myCountryText;
    LImageView myFlag;

    // Opponent Panel
    LTextView opponentNameText;
    LTextView opponentStatusText;
    LButton opponentLevelButton;
    LImageView opponentAvatar;
    LTextView opponentCountryText;
    LImageView opponentFlag;
    ProgressBar myProgressBar;
    ProgressBar opponentProgressBar;

    View loadingView;

    TextView progressText;

    // Loading Screen
    LTextView loadingMessageText;
    LTextView elapsedText;
    LTextView countdownLabel;
    LButton inviteButton;
    RecyclerView friendsRecycler;

    LButton dismissButton;
    LTextView countdownText;
    LTextView creatorNameText;

    ConstraintLayout inviteBanner;
    LTextView creatorStatusText;
    LImageView inviterAvatar;

    ConstraintLayout loadingPanel;
    LTextView loadingText;

    LButton rematchButton;
    LButton inviteFriendsButton;
    View retryView;
    LTextView statusTitle;

    LTextView statusSubtitle;

    LButton closeButton;

    LImageView whatsAppShareIcon;
    LImageView messengerShareIcon;
    LImageView defaultShareIcon;
    private Activity activity;
    /**
     * Loaded in onCreateView and nulled in onDestroyView. The exit set's durations also decide
     * when animateExit hides views and when onRound dismisses.
     */
    private Animation enterAnimA, enterAnimB, exitAnimA, exitAnimB, fadeOutAnim, retryAnim;
    private View rootView;

    private ArrayList<MPFriend> friendsList;
    /**
     * Defaults to 2 and is overwritten from the arguments or from the joined match. Create and
     * rematch flows show the waiting UI only while it is 2 or less, and the join flow switches to
     * the player list when it is above 2.
     */
    private int matchSize = 2;
    private User currentUser;
    private MatchJoinedObject joinedMatch;
    private LoadingObject loadingObject;
    /**
     * Id of the current match, taken from the challenge request, the invite or the joined match.
     * Incoming busy, finished, cancelled and invite events are compared with it to drop those that
     * belong to other matches.
     */
    private String matchIdPlaceholder;
    private int screenWidth;
    private int screenHeight;
    /**
     * Each Handler below is created lazily by ensureHandler and reused, so cancelHandler on the
     * field removes every runnable it ever posted.
     */
    private Handler countdownHandler;
    private Handler elapsedHandler;
    private Handler retryHandler;
    private Handler joinHandler;
    private MatchInviteObject inviteObject;
    private Handler bannerHandler;
    private Handler fadeHandlerA;
    private Handler fadeHandlerB;
    private Handler fadeHandlerC;
    private Handler finishHandler;
    private Handler waitHandler;
    private MatchType matchType;

    private ArrayList<MPPlayer> opponents;
    private PlayerListAdapter playersAdapter;
    /**
     * Milliseconds shown by the count-up timer, advanced by 1000 per tick.
     */
    private long elapsedMillis = 0L;
    /**
     * Milliseconds left in the 5-second restart countdown after a random match is cancelled.
     */
    private long countdownMillis = 0L;
    private ChallengeRequestObject challengeRequest;
    /**
     * Set when a round arrives. Together with matchEnded and opponentNotJoined it stops
     * leaveMatchIfActive from emitting a leave.
     */
    private boolean roundStarted = false;
    private Handler timeoutHandler;
    /**
     * Set by leaveMatchIfActive, finish and cancel events; cleared by onLoading, onMatchJoined and
     * the countdown restart. Most UI callbacks return early while it is true.
     */
    private boolean matchEnded = false;
    /**
     * Last download percentage seen, 0 to 100, kept so onPlayersScreenReady can send a 100 that
     * arrived before the screen was ready.
     */
    private int loadingProgress = 0;
    private boolean opponentNotJoined = false;
    /**
     * Filled asynchronously from the challenge request. Until it arrives, getInviteLink returns an
     * empty string and the share buttons do nothing.
     */
    private String inviteLink;
    /**
     * Whether a server message dialog is on screen; while true, onDisconnect does not open the
     * team dialog.
     */
    private boolean messageShowing = false;
    /**
     * Set by onDisconnect and checked in onResume, so a disconnect that happens while paused still
     * shows the team dialog once the fragment resumes.
     */
    private boolean pendingRoundStart = false;
    /**
     * Becomes true the first time the network is reported unavailable and is never cleared in this
     * class. It selects the text of the team dialog.
     */
    private boolean networkLost = false;
    /**
     * Set on the first resume. After that, onStart uses the alternate window animation.
     */
    private boolean resumed;
    /**
     * Reset when the buttons are wired and set when the player picks solo play, then forwarded to
     * MPLogoFragment with the first round.
     */
    private boolean inviteSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog's theme resource and its default window animation before the Dialog
        // is created.
        setStyle(0, R.style.f);
        setWindowAnimations(R.style.i);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns a plain Dialog whose back key leaves the match as needed and closes, instead of
        // only dismissing the window.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // activity is nulled in onDestroyView, so a back press after that is ignored.
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // For a friend match, a leave is emitted only if at least one friend was
                        // invited. Every other match type leaves unconditionally before closing.
                        if (matchType.equals(MatchType.CREATE_FRIEND_MATCH)) {
                            if (friendsList.size() >= 1) {
                                leaveMatchIfActive();
                            }
                        } else {
                            leaveMatchIfActive();
                        }
                        closeDialog();
                    });
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(false);
        // Listeners are registered before any MatchEmitter request below, so replies to those
        // requests reach this dialog.
        registerListeners();
        playSound(R.raw.o);
        // Preloads the two sounds used later: the players-screen sound and the tick used by both
        // timers and the looping wait sound.
        ArrayList<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.n);
        sounds.add(R.raw.z);
        SoundManager.getInstance().loadSounds(getContext(), sounds);
        // Kept for the socket callbacks, which post to it with runOnUiThread. A null value after
        // onDestroyView makes them skip their work.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.x, container, false);

        matchFoundText = rootView.findViewById(R.id.D6);
        myLevelButton = rootView.findViewById(R.id.C6);
        myAvatar = rootView.findViewById(R.id.A6);
        myCountryText = rootView.findViewById(R.id.t6);
        myFlag = rootView.findViewById(R.id.u6);

        opponentNameText = rootView.findViewById(R.id.Z2);
        opponentLevelButton = rootView.findViewById(R.id.Y2);
        opponentAvatar = rootView.findViewById(R.id.W2);
        opponentCountryText = rootView.findViewById(R.id.S2);
        opponentFlag = rootView.findViewById(R.id.T2);
        myProgressBar = rootView.findViewById(R.id.X3);
        opponentProgressBar = rootView.findViewById(R.id.W3);
        loadingView = rootView.findViewById(R.id.Y3);
        progressText = rootView.findViewById(R.id.V6);
        topDiagonal = rootView.findViewById(R.id.E0);
        bottomDiagonal = rootView.findViewById(R.id.D0);
        topGradient = rootView.findViewById(R.id.B0);
        bottomGradient = rootView.findViewById(R.id.C0);
        backgroundImage = rootView.findViewById(R.id.W4);
        myPanel = rootView.findViewById(R.id.P6);
        opponentPanel = rootView.findViewById(R.id.i3);

        elapsedText = rootView.findViewById(R.id.L5);
        loadingMessageText = rootView.findViewById(R.id.n2);
        opponentStatusText = rootView.findViewById(R.id.V2);
        retryView = rootView.findViewById(R.id.C1);
        titleLabel = rootView.findViewById(R.id.W6);
        subtitleLabel = rootView.findViewById(R.id.E1);
        whatsAppShareIcon = rootView.findViewById(R.id.Z6);
        messengerShareIcon = rootView.findViewById(R.id.q2);
        defaultShareIcon = rootView.findViewById(R.id.A0);

        closeButton = rootView.findViewById(R.id.G);
        inviteButton = rootView.findViewById(R.id.c0);
        statusTitle = rootView.findViewById(R.id.k2);
        statusSubtitle = rootView.findViewById(R.id.j2);
        dismissButton = rootView.findViewById(R.id.U);
        countdownLabel = rootView.findViewById(R.id.B2);
        countdownText = rootView.findViewById(R.id.A2);

        inviteBanner = rootView.findViewById(R.id.O2);
        creatorNameText = rootView.findViewById(R.id.Q2);
        creatorStatusText = rootView.findViewById(R.id.P2);

        inviterAvatar = rootView.findViewById(R.id.a3);
        loadingPanel = rootView.findViewById(R.id.v2);
        loadingText = rootView.findViewById(R.id.w2);
        friendsRecycler = rootView.findViewById(R.id.Z0);
        rematchButton = rootView.findViewById(R.id.T);
        inviteFriendsButton = rootView.findViewById(R.id.j0);

        // The invite banner stays hidden until showInvite receives an invite for another match.
        inviteBanner.setVisibility(View.GONE);
        enterAnimA = AnimationUtils.loadAnimation(getContext(), R.anim.b);
        enterAnimB = AnimationUtils.loadAnimation(getContext(), R.anim.c);
        exitAnimA = AnimationUtils.loadAnimation(getContext(), R.anim.e);
        exitAnimB = AnimationUtils.loadAnimation(getContext(), R.anim.f);
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.h);
        retryAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.j);

        screenWidth = ViewAnimationHelper.getScreenWidth();
        screenHeight = ViewAnimationHelper.getScreenHeight();

        // Both diagonals start at the screen centre: the top one runs to the top-right corner and
        // the bottom one to the bottom-left. On a 1080x1920 screen that is (540,960)->(1080,0) and
        // (540,960)->(0,1920).
        topDiagonal.setLinePoints(screenWidth / 2, screenHeight / 2, screenWidth, 0);
        bottomDiagonal.setLinePoints(screenWidth / 2, screenHeight / 2, 0, screenHeight);

        // The top gradient fills the triangle of the top-left, top-right and bottom-left corners.
        // The bottom one fills bottom-left, top-right and bottom-right with the two colours
        // swapped, so together they split the screen along the anti-diagonal.
        int topGradientColorA = ResourcesHelper.getColor(R.color.l);
        int topGradientColorB = ResourcesHelper.getColor(R.color.k);
        Point pointA = new Point(0, 0);
        Point pointB = new Point(screenWidth, 0);
        Point pointC = new Point(0, screenHeight);
        topGradient.setGradient(pointA, pointB, pointC, topGradientColorA, topGradientColorB);

        int bottomGradientColorA = ResourcesHelper.getColor(R.color.k);
        int bottomGradientColorB = ResourcesHelper.getColor(R.color.l);
        Point bottomPointA = new Point(0, screenHeight);
        Point bottomPointB = new Point(screenWidth, 0);
        Point bottomPointC = new Point(screenWidth, screenHeight);
        bottomGradient.setGradient(bottomPointA, bottomPointB, bottomPointC, bottomGradientColorA, bottomGradientColorB);

        currentUser = User.getInstance();
        // The user stays in this state until dismissDialog(true) sets it back to IDLE. Dismissing
        // after a round passes false, so the state is left as it is.
        currentUser.setMpUserState(User.MPUserState.IN_MATCH_MAKING);

        // Every factory method stores this key, and the branches below and most callbacks
        // dereference matchType without a null check.
        matchType = (MatchType) getArguments().getSerializable("match_type");

        // A random match asks for a challenge request, which supplies the invite link for sharing,
        // then starts matchmaking and shows the generic waiting state.
        if (matchType.equals(MatchType.FIND_RANDOM_MATCH)) {
            if (challengeRequest == null) {
                requestChallenge();
            }
            MatchEmitter.startMatchmaking();
            showWaitingState();
        } else if (matchType.equals(MatchType.CREATE_FRIEND_MATCH)) {
            // A friend match receives the invite list and the already created challenge request.
            // It turns each friend into a player marked Waiting and sends the create-match request
            // with their ids.
            friendsList = (ArrayList<MPFriend>) getArguments().getSerializable("friends_list");
            challengeRequest = (ChallengeRequestObject) getArguments().getSerializable("challenge_request_object");
            matchSize = getArguments().getInt("match_size");
            matchIdPlaceholder = challengeRequest.getMatchId();
            ArrayList<MPPlayer> friends = new ArrayList<>();
            for (MPFriend friend : friendsList) {
                MPPlayer player = new MPPlayer(friend);
                player.setStatus("Waiting");
                friends.add(player);
            }
            startMatch(friends);
            // With a size above 2, only an error is logged and no waiting view is shown.
            if (matchSize <= 2) {
                showWaitingForOpponent(friends);
            } else {
                LogHelper.logErrorMessage(LOG_TAG, "Match size can not be greater than 2!");
            }
        } else if (matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
            // A join shows the invite's creator as the awaited opponent. The join request is
            // posted with zero delay, so it runs after onCreateView returns and is skipped if the
            // match has already ended, for example after a back press.
            inviteObject = (MatchInviteObject) getArguments().getSerializable("invite_object");
            ArrayList<MPPlayer> players = new ArrayList<>();
            players.add(inviteObject.getCreator());
            showWaitingForOpponent(players);
            waitScreenShown = false;
            joinHandler = ensureHandler(joinHandler);
            joinHandler.postDelayed(() -> {
                waitScreenShown = true;
                if (matchEnded) {
                    return;
                }
                matchIdPlaceholder = inviteObject.getOpponentMatch().getId();
                MatchEmitter.joinMatch(inviteObject.getOpponentMatch().getId());
            }, 0);

        } else if (matchType.equals(MatchType.OPPONENT_REMATCH)) {
            // A rematch always has size 2 and one opponent marked Waiting. onChallengeRequest
            // calls startMatch again for this type when its challenge request arrives.
            MPPlayer opponent = (MPPlayer) getArguments().getSerializable("opponent_object");
            matchSize = 2;
            opponent.setStatus("Waiting");
            opponents = new ArrayList<>();
            opponents.add(opponent);
            startMatch(opponents);
            if (matchSize <= 2) {
                showWaitingForOpponent(opponents);
            } else {
                LogHelper.logErrorMessage(LOG_TAG, "Match size can not be greater than 2!");
            }
        }

        // The close, share and invite handlers are wired only when the retry view exists in the
        // inflated layout.
        if (retryView != null) {
            closeButton.setOnClickListener(v -> {
                leaveMatchIfActive();
                closeDialog();
            });
            whatsAppShareIcon.setOnClickListener(v -> {
                // getInviteLink returns an empty string, and triggers a new challenge request,
                // while the link is not yet known. A tap at that moment shares nothing.
                String link = getInviteLink();
                if (!link.isEmpty()) {
                    WhatsAppShare share = getWhatsAppShare();
                    if (share != null) {
                        share.share(currentUser.getName(), link, MatchWaitDialog.this::onShareComplete);
                        logInviteChannel("whatsApp");
                    }
                }
            });
            messengerShareIcon.setOnClickListener(v -> {
                String link = getInviteLink();
                if (!link.isEmpty()) {
                    MatchEmitter.cancelMatch();
                    MessengerShare share = getMessengerShare();
                    if (share != null) {
                        share.share(currentUser.getName(), link, MatchWaitDialog.this::onShareComplete);
                        logInviteChannel("messenger");
                    }
                }
            });

            defaultShareIcon.setOnClickListener(v -> {
                String link = getInviteLink();
                if (!link.isEmpty()) {
                    DefaultShare share = getShareHelper();
                    if (share != null) {
                        share.share(currentUser.getName(), link, MatchWaitDialog.this::onShareComplete);
                        logInviteChannel("default_share");
                    }
                }
            });
            // The invite button stops the count-up timer, asks the server for solo play and
            // records this in inviteSent for the game fragment.
            inviteSent = false;
            inviteButton.setOnClickListener(view -> {
                stopElapsedTimer();
                MatchEmitter.playSolo();
                inviteSent = true;
            });
        }
        return rootView;
    }

    /**
     * Adds all four listener roles under EVENT_TAG. SocketManager keys them by that tag, so
     * unregisterListeners can remove them.
     */
    private void registerListeners() {
        SocketManager.getInstance().addConnectionListener(EVENT_TAG, this);
        SocketManager.getInstance().addChallengeListener(EVENT_TAG, this);
        SocketManager.getInstance().addGameListener(EVENT_TAG, this);
        SocketManager.getInstance().addOpponentStatusListener(EVENT_TAG, this);
    }

    private void unregisterListeners() {
        SocketManager.getInstance().removeGameListener(EVENT_TAG);
        SocketManager.getInstance().removeConnectionListener(EVENT_TAG);
        SocketManager.getInstance().removeChallengeListener(EVENT_TAG);
        SocketManager.getInstance().removeOpponentStatusListener(EVENT_TAG);
    }

    /**
     * Timers and handlers are stopped before the listeners are removed, so no queued runnable or
     * callback works with the views being released. Nulling activity then makes any callback that
     * is still running skip its runOnUiThread body.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdown();
        stopElapsedTimer();
        cancelAllHandlers();
        unregisterListeners();
        // Cancels the ErrorMessages download task registered under a fixed id.
        logoutTrackingOff();
        activity = null;
        rootView = null;
        dialog2 = null;
        enterAnimA = null;
        enterAnimB = null;
        exitAnimA = null;
        exitAnimB = null;
        fadeOutAnim = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the fragment as resumed for onStart's animation choice. If a disconnect arrived while
     * it was paused, the team dialog is shown now.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (pendingRoundStart) {
            showTeamDialogIfNeeded();
        }
    }

    /**
     * Subscribes to network events for the visible lifetime; onStop unsubscribes. The first start
     * uses the default window animation, and later starts use the alternate one.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.subscribe(this, GameEvent.class, this::onNetworkEvent);
        int animationId = R.style.i;
        if (resumed) {
            animationId = R.style.e;
        }
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(animationId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }

    /**
     * Public entry for an external cancel button, equivalent to the close button: leave if still
     * active, then dismiss.
     */
    public void onCancelClicked() {
        leaveMatchIfActive();
        closeDialog();
    }

    /**
     * Reconnects the socket after a share. Once connected it opens the join dialog on the parent's
     * child manager, but only if the parent is still added and the activity is not finishing, and
     * then leaves the match and closes.
     */
    public void onShareComplete() {
        SocketManager.getInstance().connect(activity, () -> {
            if (getParentFragment() != null && getParentFragment().isAdded()) {
                if (activity != null && !activity.isFinishing()) {
                    DialogHelper.showMpJoinDialog(getParentFragment().getChildFragmentManager());
                }
            }
            leaveMatchIfActive();
            closeDialog();
        });
    }

    @Override
    public void onConnected2(Object... args) {

    }

    @Override
    public void onEvent(Object... args) {

    }

    /**
     * Records the disconnect and shows the team dialog at once, unless a server message dialog is
     * already up. onResume covers the paused case.
     */
    @Override
    public void onDisconnect(Object... args) {
        pendingRoundStart = true;
        if (activity != null && !messageShowing) {
            activity.runOnUiThread(this::showTeamDialogIfNeeded);
        }
    }

    /**
     * Plays the exit animations and hides each view group 50 ms before its animation's duration
     * elapses. With a 400 ms exitAnimA, for example, myPanel and topGradient are set to GONE at
     * 350 ms.
     */
    private void animateExit() {
        hideBackgroundImage();
        topDiagonal.startAnimation(fadeOutAnim);
        bottomDiagonal.startAnimation(fadeOutAnim);
        opponentPanel.startAnimation(exitAnimB);
        myPanel.startAnimation(exitAnimA);
        topGradient.startAnimation(exitAnimA);
        bottomGradient.startAnimation(exitAnimB);
        myProgressBar.startAnimation(fadeOutAnim);
        loadingView.startAnimation(fadeOutAnim);
        progressText.startAnimation(fadeOutAnim);

        // Set visibility to GONE after each animation completes
        fadeHandlerC = ensureHandler(fadeHandlerC);
        fadeHandlerC.postDelayed(() -> {
            myProgressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            topDiagonal.setVisibility(View.GONE);
            bottomDiagonal.setVisibility(View.GONE);
        }, fadeOutAnim.getDuration() - 50);

        // Set visibility to GONE after each animation completes
        fadeHandlerA = ensureHandler(fadeHandlerA);
        fadeHandlerA.postDelayed(() -> {
            myPanel.setVisibility(View.GONE);
            topGradient.setVisibility(View.GONE);
        }, exitAnimA.getDuration() - 50);

        // Set visibility to GONE after each animation completes
        fadeHandlerB = ensureHandler(fadeHandlerB);
        fadeHandlerB.postDelayed(() -> {
            opponentPanel.setVisibility(View.GONE);
            bottomGradient.setVisibility(View.GONE);
        }, exitAnimB.getDuration() - 50);

        // Clears the root background so the fragment committed by showGameFragment shows through
        // while the panels slide out.
        rootView.setBackgroundColor(ResourcesHelper.getColor(android.R.color.transparent));
    }

    /**
     * Resets and shows both diagonals, slides the gradients and panels in, and starts the progress
     * label's delayed animation. The background image loads asynchronously at the end.
     */
    private void animateEntrance() {
        topDiagonal.reset();
        topDiagonal.setVisibility(View.VISIBLE);
        bottomDiagonal.reset();
        bottomDiagonal.setVisibility(View.VISIBLE);
        topGradient.setVisibility(View.VISIBLE);
        topGradient.startAnimation(enterAnimA);
        bottomGradient.setVisibility(View.VISIBLE);
        bottomGradient.startAnimation(enterAnimB);

        int delay = 750;
        int transition = 100;
        boolean reverse = false;
        ViewAnimationHelper.animateWithDelayAndFill(progressText, delay, transition, reverse,
                new int[]{31},
                new ViewAnimationHelper.AnimationSpec(Animation.ABSOLUTE, 16));

        opponentPanel.startAnimation(enterAnimB);
        myPanel.startAnimation(enterAnimA);

        showBackgroundImage();
    }

    /**
     * The baseline for every state change: each show method calls this and then makes its own
     * views visible. The invite banner and the background image's loaded bitmap are not touched
     * here.
     */
    public void hideAllViews() {
        myPanel.setVisibility(View.GONE);
        opponentPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        opponentProgressBar.setVisibility(View.GONE);
        myProgressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        elapsedText.setVisibility(View.GONE);
        loadingMessageText.setVisibility(View.GONE);
        opponentStatusText.setVisibility(View.GONE);
        statusTitle.setVisibility(View.GONE);
        statusSubtitle.setVisibility(View.GONE);
        countdownLabel.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        dismissButton.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        inviteButton.setVisibility(View.GONE);
        topDiagonal.setVisibility(View.GONE);
        bottomDiagonal.setVisibility(View.GONE);
        topGradient.setVisibility(View.GONE);
        bottomGradient.setVisibility(View.GONE);
        hideBackgroundImage();
    }

    /**
     * Null-checked because the background image view is optional in the layout.
     */
    private void hideBackgroundImage() {
        if (backgroundImage != null) {
            backgroundImage.setVisibility(View.GONE);
        }
    }


    /**
     * The dismiss button and the countdown pair are shown one or the other, never both.
     */
    public void showDismissButton() {
        dismissButton.setVisibility(View.VISIBLE);
        countdownLabel.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
    }

    public void showStatusText() {
        statusTitle.setVisibility(View.VISIBLE);
        statusSubtitle.setVisibility(View.VISIBLE);
    }

    public void showCountdown() {
        countdownLabel.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        dismissButton.setVisibility(View.GONE);
    }

    /**
     * Each factory stores only the arguments its branch in onCreateView reads, under the same
     * string keys.
     */
    public static MatchWaitDialog newRandomMatchInstance() {
        MatchWaitDialog dialog = new MatchWaitDialog();

        Bundle arguments = new Bundle();
        arguments.putSerializable("match_type", MatchType.FIND_RANDOM_MATCH);
        dialog.setArguments(arguments);

        return dialog;
    }

    public static MatchWaitDialog newJoinInstance(MatchInviteObject inviteObject) {
        MatchWaitDialog dialog = new MatchWaitDialog();

        Bundle arguments = new Bundle();
        arguments.putSerializable("match_type", MatchType.JOIN_FRIEND_MATCH);
        arguments.putSerializable("invite_object", inviteObject);
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * matchSize is stored as an int. onCreateView shows the waiting UI only when it is 2 or less.
     */
    public static MatchWaitDialog newCreateInstance(ArrayList<MPFriend> friendsList,
            ChallengeRequestObject challengeRequest, int matchSize) {
        MatchWaitDialog dialog = new MatchWaitDialog();

        Bundle arguments = new Bundle();
        arguments.putSerializable("match_type", MatchType.CREATE_FRIEND_MATCH);
        arguments.putSerializable("friends_list", friendsList);
        arguments.putSerializable("challenge_request_object", challengeRequest);
        arguments.putInt("match_size", matchSize);
        dialog.setArguments(arguments);

        return dialog;
    }

    public static MatchWaitDialog newRematchInstance(MPPlayer opponent) {
        MatchWaitDialog dialog = new MatchWaitDialog();

        Bundle arguments = new Bundle();
        arguments.putSerializable("match_type", MatchType.OPPONENT_REMATCH);
        arguments.putSerializable("opponent_object", opponent);
        dialog.setArguments(arguments);

        return dialog;
    }


    /**
     * Chosen at creation. It selects the setup branch, the texts for cancel and not-joined states,
     * and which player ids the status callbacks match.
     */
    public enum MatchType {
        CREATE_FRIEND_MATCH,
        JOIN_FRIEND_MATCH,
        FIND_RANDOM_MATCH,
        OPPONENT_REMATCH,
    }

    private void logoutTrackingOff() {
        ErrorMessages.getInstance().cancel(-111);
    }

    /**
     * The countdown and elapsed handlers are not in this list. stopCountdown and stopElapsedTimer
     * clear them, together with their tick sound.
     */
    private void cancelAllHandlers() {
        cancelHandler(bannerHandler);
        cancelHandler(retryHandler);
        cancelHandler(finishHandler);
        cancelHandler(fadeHandlerA);
        cancelHandler(fadeHandlerB);
        cancelHandler(fadeHandlerC);
        cancelHandler(waitHandler);
        cancelHandler(timeoutHandler);
        cancelHandler(joinHandler);
    }

    /**
     * Called after a cancel or not-joined state so that a later matchmaking attempt, such as the
     * countdown restart, starts with clean gating flags. matchEnded is left alone; the countdown
     * clears it itself.
     */
    private void resetFlags() {
        waitScreenShown = false;
        dialogShowing = false;
        progressDone = false;
        loadingReceived = false;
        screenReady = false;
        loadingProgress = 0;
    }

    private void showRetryView() {
        retryView.setVisibility(View.VISIBLE);
        retryView.startAnimation(retryAnim);
    }

    /**
     * Used only when joining a match larger than 2. It shows the loading panel with a list of
     * opponents and wires the invite-friends button to request solo play.
     */
    private void setupFriendsRecycler() {
        loadingPanel.setVisibility(View.VISIBLE);
        loadingText.setText(ResourcesHelper.getString(R.string.p5));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        friendsRecycler.setLayoutManager(layoutManager);
        playersAdapter = new PlayerListAdapter(opponents);
        friendsRecycler.setAdapter(playersAdapter);
        friendsRecycler.setHasFixedSize(true);
        rematchButton.setVisibility(View.GONE);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchEmitter.playSolo();
            }
        });
    }

    /**
     * Does nothing until setupFriendsRecycler has created the adapter.
     */
    private void mergePlayers(ArrayList<MPPlayer> players) {
        if (playersAdapter != null) {
            playersAdapter.mergePlayers(players);
        }
    }

    private void showBackgroundImage() {
        if (backgroundImage != null) {
            // The image loads asynchronously. The callback returns early once the fragment has no
            // activity, so a detached fragment's views are not touched.
            AppUtils.loadDrawable(ResourceIds.resIdLowerK1, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (getActivity() == null) {
                        return;
                    }
                    backgroundImage.setImageBitmap(loadedImage);
                    backgroundImage.setVisibility(View.VISIBLE);
                    ViewAnimationHelper.scaleToFillScreen(backgroundImage);
                }
            });
        }
    }

    /**
     * Marking opponentNotJoined keeps leaveMatchIfActive from emitting a leave for a match this
     * player never entered.
     */
    @Override
    public void onMatchNotJoined(final MatchNotJoinedObject object) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    opponentNotJoined = true;
                    showNotJoinedState(object);
                }
            });
        }
    }

    /**
     * Only the join type fills in text. Known reasons map directly ("full" gives one title and
     * subtitle pair), and any other reason falls back to the match status: "Expired" picks its own
     * pair, and an unknown status gets the canceled texts. Other types just get the hidden views
     * and empty status labels.
     */
    private void showNotJoinedState(MatchNotJoinedObject object) {
        hideAllViews();
        showStatusText();
        String statusTitle = "";
        String statusSubtitle = "";
        switch (matchType) {
            case JOIN_FRIEND_MATCH:
                String reason = object.getReason();
                // A switch on a null String throws NullPointerException, so the server reason must
                // be present here, unlike in showCancelState.
                switch (reason) {
                    case "alreadyPlayed":
                        statusTitle = ResourcesHelper.getString(R.string.p1);
                        statusSubtitle = ResourcesHelper.getString(R.string.o1);
                        break;
                    case "full":
                        statusTitle = ResourcesHelper.getString(R.string.u1);
                        statusSubtitle = ResourcesHelper.getString(R.string.t1);
                        break;
                    case "unavailable":
                    default:
                        if (TextUtils.isEmpty(statusTitle)) {
                            String status = object.getMatch().getStatus();
                            switch (status) {
                                case "Rejected":
                                    statusTitle = ResourcesHelper.getString(R.string.x1);
                                    statusSubtitle = ResourcesHelper.getString(R.string.w1);
                                    break;
                                case "Expired":
                                    statusTitle = ResourcesHelper.getString(R.string.r1);
                                    statusSubtitle = ResourcesHelper.getString(R.string.q1);
                                    break;
                                case "Canceled":
                                default:
                                    statusTitle = ResourcesHelper.getString(R.string.S1);
                                    statusSubtitle = ResourcesHelper.getString(R.string.T1);
                                    break;
                            }
                        }
                        break;
                }
                this.statusTitle.setText(statusTitle);
                this.statusSubtitle.setText(statusSubtitle);
                showDismissButton();
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                    }
                });
                break;
        }
        resetFlags();
    }

    /**
     * A running progress-label animation is cancelled first, so it cannot keep animating over the
     * status screen.
     */
    private void showCancelState(MatchCancelObject object) {
        hideAllViews();
        Animation animation = progressText.getAnimation();
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            animation.cancel();
            progressText.setAnimation(null);
        }
        showStatusText();
        String statusTitle;
        String statusSubtitle;
        switch (matchType) {
            // A cancelled random match shows the canceled texts and starts a 5-second countdown
            // that restarts matchmaking by itself.
            case FIND_RANDOM_MATCH:
                statusTitle = ResourcesHelper.getString(R.string.S1);
                statusSubtitle = ResourcesHelper.getString(R.string.T1);
                this.statusTitle.setText(statusTitle);
                this.statusSubtitle.setText(statusSubtitle);
                showCountdown();
                startCountdownInternal();
                break;
            case JOIN_FRIEND_MATCH:
            case CREATE_FRIEND_MATCH:
            case OPPONENT_REMATCH:
                // A null or empty reason becomes "", so the switch falls through to the default
                // texts instead of throwing.
                String reason = TextUtils.isEmpty(object.getReason()) ? "" : object.getReason();
                switch (reason) {
                    case "playerReject":
                        statusTitle = ResourcesHelper.getString(R.string.X1);
                        statusSubtitle = ResourcesHelper.getString(R.string.W1);
                        break;
                    case "playerDisconnect":
                        statusTitle = ResourcesHelper.getString(R.string.S1);
                        statusSubtitle = ResourcesHelper.getString(R.string.O2);
                        break;
                    case "playerCancel":
                    default:
                        statusTitle = ResourcesHelper.getString(R.string.S1);
                        statusSubtitle = ResourcesHelper.getString(R.string.T1);
                        break;
                }
                this.statusTitle.setText(statusTitle);
                // The subtitle is a format string filled with the cancelling player's name. With
                // no player attached, the subtitle text is not set at all.
                MPPlayer cancelPlayer = object.getPlayer();
                if (cancelPlayer != null) {
                    this.statusSubtitle.setText(String.format(statusSubtitle, cancelPlayer.getName()));
                }
                stopElapsedTimer();
                showDismissButton();
                this.dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                    }
                });
                break;
        }
        resetFlags();
    }

    /**
     * Empty names are ignored. The status is compared case-insensitively: "busy", "Offline" and
     * "ONLINE" all match. Any other status leaves the label empty but still makes it visible.
     */
    private void showOpponentStatus(String status, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String status_text = "";
        if (status.equalsIgnoreCase("Busy")) {
            status_text = String.format(ResourcesHelper.getString(R.string.N2), name);
            opponentStatusText.setTextColor(ResourcesHelper.getColor(R.color.G));
        } else if (status.equalsIgnoreCase("Offline")) {
            status_text = String.format(ResourcesHelper.getString(R.string.X2), name);
            opponentStatusText.setTextColor(ResourcesHelper.getColor(R.color.T));
        } else if (status.equalsIgnoreCase("Online")) {
            status_text = String.format(ResourcesHelper.getString(R.string.Y2), name);
            opponentStatusText.setTextColor(ResourcesHelper.getColor(R.color.H));
        }
        opponentStatusText.setText(status_text);
        opponentStatusText.setVisibility(View.VISIBLE);
    }

    private void requestChallenge() {
        MatchEmitter.createChallengeRequest();
    }

    private void closeDialog() {
        dismissDialog(true);
    }

    /**
     * A callback may arrive after the view is gone or while the dialog is hidden; callers use this
     * to skip UI work then.
     */
    private boolean isViewReady() {
        return getView() != null && isAdded() && isVisible();
    }

    /**
     * Emits a leave at most once, and never after the match ended, the join failed or a round
     * started. matchEnded is set in every case, so later callbacks and the posted join return
     * early.
     */
    private void leaveMatchIfActive() {
        if (!matchEnded && !opponentNotJoined && !roundStarted) {
            MatchEmitter.leaveMatch();
        }
        matchEnded = true;
    }

    /**
     * Keeps the waiting view up for at least 1500 ms. If loading arrives at 400 ms, onLoading sees
     * waitScreenShown false and this runnable shows the content at 1500 ms. If it arrives at 3000
     * ms, this runnable finds loadingReceived false and onLoading shows the content itself.
     */
    private void scheduleReadyCheck() {
        waitScreenShown = false;
        waitHandler = ensureHandler(waitHandler);
        waitHandler.postDelayed(() -> {
            waitScreenShown = true;
            if (!screenReady && loadingReceived) {
                showMatchContent();
            }
        }, 1500);
    }

    /**
     * Builds the players screen once loading has arrived. It stops the timers and the retry, and
     * setting screenReady stops both triggers from building it again.
     */
    private void showMatchContent() {
        if (matchEnded) {
            return;
        }
        stopElapsedTimer();
        stopCountdown();
        cancelRetryHandler();
        playSound(R.raw.n);

        screenReady = true;
        matchFoundText.setText(ResourcesHelper.getString(R.string.g2));

        MPPlayer.setCountryName(myCountryText, currentUser.getCountry());
        MPPlayer.setPlayerLevel(myLevelButton, currentUser.getLevel());
        MPPlayer.setProfileRoundImageView(myAvatar, currentUser.getPicture(), 250);
        MPPlayer.setCountryFlag(myFlag, currentUser.getCountry());

        // opponents must already be set by onMatchJoined or the rematch setup before loading
        // triggers this screen.
        MPPlayer opponent = MPPlayer.getSingleOpponent(opponents);

        opponentNameText.setText(opponent.getName());
        MPPlayer.setCountryName(opponentCountryText, opponent.getCountry());
        MPPlayer.setPlayerLevel(opponentLevelButton, opponent.getLevel());
        MPPlayer.setProfileRoundImageView(opponentAvatar, opponent.getPicture(), 250);
        MPPlayer.setCountryFlag(opponentFlag, opponent.getCountry());


        // The panels are filled in first and then everything is hidden, so only the players-screen
        // views are made visible before the entrance animation.
        hideAllViews();

        myPanel.setVisibility(View.VISIBLE);
        opponentPanel.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        myProgressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        animateEntrance();

        // Cleared before the diagonal animation so onPlayersScreenReady can run once for this
        // screen.
        dialogShowing = false;
        startDiagonalAnimation();
    }

    private void playSound(int soundResId) {
        SoundManager.getInstance().playSoundWhenLoaded(soundResId);
    }

    private void stopSoundEffect(int stopSoundResId) {
        SoundManager.getInstance().stopSound(stopSoundResId);
    }

    /**
     * Shows 0:05 and ticks every second: 4, 3, 2 and 1 seconds left play the tick sound, and at 0
     * the flags are cleared and matchmaking restarts with a fresh waiting state, 5 seconds after
     * the cancel.
     */
    private void startCountdownInternal() {
        countdownMillis = 5000;
        countdownText.setText(AppUtils.formatMinutesSeconds(countdownMillis));
        countdownHandler = ensureHandler(countdownHandler);
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownMillis -= 1000;
                countdownText.setText(AppUtils.formatMinutesSeconds(countdownMillis));
                if (countdownMillis > 0) {
                    playSound(R.raw.z);
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                    matchEnded = false;
                    opponentNotJoined = false;
                    roundStarted = false;
                    MatchEmitter.startMatchmaking();
                    showWaitingState();
                }
            }
        }, 1000);
    }

    /**
     * Shows the retry view if nothing cancels this handler within 8 seconds. Loading, the players
     * screen, a finish and a cancel all cancel it.
     */
    private void scheduleRetry() {
        retryHandler = ensureHandler(retryHandler);
        retryHandler.postDelayed(() -> {
            if (retryView != null) {
                showRetryView();
            }
        }, 8000);
    }

    private DefaultShare getShareHelper() {
        SocialHelperHub hub = getSocialHub();
        return hub != null ? hub.getTertiaryHelper() : null;
    }

    /**
     * The flags are set on the calling thread before the UI post, so the delayed ready check can
     * see loadingReceived even if the posted runnable has not run yet.
     */
    @Override
    public void onLoading(LoadingObject object) {
        loadingReceived = true;
        matchEnded = false;
        this.loadingObject = object;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (!isViewReady()) {
                    return;
                }
                cancelRetryHandler();
                preloadImages();
                // Shows the players screen now only if the minimum wait has passed; otherwise
                // scheduleReadyCheck's runnable will do it.
                if (!screenReady && waitScreenShown) {
                    showMatchContent();
                }
            });
        }
    }

    /**
     * Two paths lead to onPlayersScreenReady: the end of the diagonal line animation, padded to at
     * least 2000 ms on screen, and a 3500 ms fallback. Whichever comes first wins, and the
     * dialogShowing check makes the other a no-op.
     */
    private void startDiagonalAnimation() {
        dialogShowing = false;
        final long start = System.currentTimeMillis();

        topDiagonal.animateLine(() -> {
            LogHelper.logDebug(LOG_TAG, "DiagonalLine animation completed!");
            long elapsed = System.currentTimeMillis() - start;
            long MIN_ANIMATION_TIME_ON_SCREEN = 2000;
            if (elapsed < MIN_ANIMATION_TIME_ON_SCREEN) {
                // If the line finishes at 1200 ms, the pending fallback is removed and the ready
                // step is posted 800 ms later, at the 2000 ms minimum.
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(MatchWaitDialog.this::onPlayersScreenReady,
                        MIN_ANIMATION_TIME_ON_SCREEN - elapsed);
            } else {
                onPlayersScreenReady();
            }
        });

        long PLAYERS_SCREEN_MAX_DELAY = 3500;
        timeoutHandler = ensureHandler(timeoutHandler);
        timeoutHandler.postDelayed(() -> {
            LogHelper.logDebug(LOG_TAG, "PLAYERS_SCREEN_MAX_DELAY: completed!");
            onPlayersScreenReady();
        }, PLAYERS_SCREEN_MAX_DELAY);
    }

    /**
     * Works only while the base dialog is showing, and only once per screen. If the images reached
     * 100% before the screen was ready, that held-back 100 is reported here.
     */
    private void onPlayersScreenReady() {
        if (dialog2 == null || !dialog2.isShowing() || dialogShowing) {
            return;
        }

        dialogShowing = true;
        if (!progressDone && loadingProgress == 100 && !matchEnded) {
            MatchEmitter.reportLoadingProgress(100);
        }
    }

    /**
     * Counts up from 0:00 with a tick sound every second and keeps reposting itself until
     * stopElapsedTimer clears the handler.
     */
    private void startElapsedTimer() {
        elapsedMillis = 0L;
        elapsedText.setText(AppUtils.formatMinutesSeconds(0L));
        elapsedHandler = ensureHandler(elapsedHandler);
        elapsedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().playSound(R.raw.z);
                elapsedMillis += 1000;
                elapsedText.setText(AppUtils.formatMinutesSeconds(elapsedMillis));
                elapsedHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Requires a non-empty list, since the message is formatted with the first player's name.
     * waitScreenShown is set immediately, so loading can show the players screen without the 1500
     * ms wait.
     */
    private void showWaitingForOpponent(ArrayList<MPPlayer> players) {
        hideAllViews();
        opponentProgressBar.setVisibility(View.VISIBLE);
        inviteButton.setVisibility(View.VISIBLE);
        elapsedText.setVisibility(View.VISIBLE);
        String loadingMessage = String.format(
                ResourcesHelper.getString(R.string.o5), players.get(0).getName());
        loadingMessageText.setText(loadingMessage);
        loadingMessageText.setVisibility(View.VISIBLE);
        startElapsedTimer();
        waitScreenShown = true;
    }

    /**
     * The random-match waiting state uses a generic name in the message, loops the tick sound, and
     * arms both the ready check and the 8-second retry.
     */
    private void showWaitingState() {
        hideAllViews();
        opponentProgressBar.setVisibility(View.VISIBLE);
        String loadingMessage = String.format(
                ResourcesHelper.getString(R.string.o5),
                ResourcesHelper.getString(R.string.W2));
        loadingMessageText.setText(loadingMessage);
        loadingMessageText.setVisibility(View.VISIBLE);
        SoundManager.getInstance().playLoopingSound(R.raw.z);
        scheduleReadyCheck();
        scheduleRetry();
    }

    /**
     * Dummy players are left out of the id list. A null list sends an empty id list with the
     * current matchSize.
     */
    private void startMatch(ArrayList<MPPlayer> friends) {
        ArrayList<String> opponentIds = new ArrayList<String>();
        if (friends != null) {
            for (MPPlayer player : friends) {
                if (!player.isDummyPlayer()) {
                    opponentIds.add(player.getId());
                }
            }
        }
        MatchEmitter.createChallengeMatch(opponentIds, matchSize);
    }

    /**
     * Match data is stored on the calling thread; only the list UI is updated on the UI thread.
     * getOpponents is given the current user's id, and the resulting opponents feed
     * showMatchContent and showGameFragment.
     */
    @Override
    public void onMatchJoined(final MatchJoinedObject match) {
        LogHelper.logDebug(LOG_TAG, "playerDataLoaded: " + screenReady
                + " waitScreenShown: " + waitScreenShown);
        matchEnded = false;
        joinedMatch = match;
        matchIdPlaceholder = match.getMatch().getId();
        matchSize = joinedMatch.getMatch().getSize();
        opponents = joinedMatch.getOpponents(currentUser.getId());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A friend match merges the joined opponents into the list adapter. A join to
                    // a match larger than 2 builds the list first.
                    if (matchType.equals(MatchType.CREATE_FRIEND_MATCH)) {
                        mergePlayers(opponents);
                    } else if (matchType.equals(MatchType.JOIN_FRIEND_MATCH) && matchSize > 2) {
                        setupFriendsRecycler();
                    }
                }
            });
        }
    }

    /**
     * Any percentage below 100 is forwarded at once. A 100 is reported here only after the players
     * screen is ready; otherwise onPlayersScreenReady sends it using the stored loadingProgress.
     * The value is stored even after the match has ended.
     */
    private void onLoadingProgress(int progress) {
        loadingProgress = progress;
        if (matchEnded) {
            return;
        }

        if (progress != 100) {
            MatchEmitter.reportLoadingProgress(progress);
        } else if (dialogShowing && !progressDone) {
            progressDone = true;
            MatchEmitter.reportLoadingProgress(100);
        }
    }

    /**
     * Collects every non-empty question and answer image URL from the loading data and downloads
     * them. Nothing is started when no loading data has arrived.
     */
    private void preloadImages() {
        ArrayList<String> images = new ArrayList<>();
        if (loadingObject != null) {
            for (LogoObject logo : loadingObject.getLogos()) {
                String questionImage = logo.getQuestionImageUrl();
                if (!TextUtils.isEmpty(questionImage)) {
                    images.add(questionImage);
                }
                String answerImage = logo.getAnswerImageUrl();
                if (!TextUtils.isEmpty(answerImage)) {
                    images.add(answerImage);
                }
            }

            ErrorMessages.getInstance().download(images, new ErrorMessages.DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    LogHelper.logDebug(LOG_TAG, "Progress: " + progress);
                    // A 100 from progress is skipped so that only onComplete delivers the final
                    // 100.
                    if (progress != 100) {
                        onLoadingProgress(progress);
                    }
                }

                @Override
                public void onComplete() {
                    onLoadingProgress(100);
                }

                @Override
                public void onError(final int errorCode) {
                    if (activity != null) {
                        activity.runOnUiThread(() -> showErrorDialog(errorCode));
                    }
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onStopped(boolean flag) {
                }
            });
        }
    }

    /**
     * The alert cannot be cancelled; its single button leaves the match and closes this dialog.
     */
    private void showErrorDialog(int errorCode) {
        new AlertDialog.Builder(activity)
                .setTitle(ErrorMessages.getTitle(errorCode))
                .setMessage(ErrorMessages.getMessage(errorCode))
                .setCancelable(false)
                .setNeutralButton(R.string.N, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        leaveMatchIfActive();
                        closeDialog();
                    }
                })
                .create().show();
    }

    private void cancelRetryHandler() {
        cancelHandler(retryHandler);
    }

    /**
     * The countdown and the elapsed timer share the tick sound, so stopping either one stops it.
     */
    private void stopCountdown() {
        cancelHandler(countdownHandler);
        stopSoundEffect(R.raw.z);
    }

    private void stopElapsedTimer() {
        cancelHandler(elapsedHandler);
        stopSoundEffect(R.raw.z);
    }

    private MessengerShare getMessengerShare() {
        SocialHelperHub hub = getSocialHub();
        return hub != null ? hub.getSecondaryHelper() : null;
    }

    private WhatsAppShare getWhatsAppShare() {
        SocialHelperHub hub = getSocialHub();
        return hub != null ? hub.getWhatsAppHelper() : null;
    }

    /**
     * Re-requests a challenge whenever the link is still empty. The reply's link is stored by
     * onChallengeRequest for the next tap.
     */
    private String getInviteLink() {
        if (TextUtils.isEmpty(inviteLink)) {
            requestChallenge();
            return "";
        }
        return inviteLink;
    }

    /**
     * The hosting activity must implement SocialHelperHub.HubProvider; the cast throws
     * ClassCastException otherwise.
     */
    private SocialHelperHub getSocialHub() {
        return activity != null ? ((SocialHelperHub.HubProvider) activity).getHub() : null;
    }

    /**
     * Ignored once the view is gone or the match has ended. roundStarted stops later closes from
     * emitting a leave.
     */
    @Override
    public void onRound(final RoundObject roundObject) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (getView() == null) {
                    LogHelper.logDebug(LOG_TAG, "View is destroyed");
                    return;
                }
                if (matchEnded) {
                    return;
                }
                roundStarted = true;
                showGameFragment(roundObject);

                animateExit();
                // The dialog is dismissed when the longest exit animation ends: with 400, 500 and
                // 300 ms it waits 500 ms. Passing false keeps the user's multiplayer state
                // unchanged.
                long totalExitDuration = Math.max(
                        Math.max(exitAnimA.getDuration(), exitAnimB.getDuration()),
                        fadeOutAnim.getDuration());
                LogHelper.logDebug(LOG_TAG, "Total exit duration: " + totalExitDuration);
                finishHandler = ensureHandler(finishHandler);
                finishHandler.postDelayed(() -> {
                    dismissDialog(false);
                }, totalExitDuration);
            });
        }
    }

    private void showGameFragment(RoundObject roundObject) {
        // When the parent is a MatchesFragment, the game fragment goes into the parent's fragment
        // manager instead of this fragment's own.
        FragmentManager fm = getFragmentManager();
        if (getParentFragment() instanceof MatchesFragment) {
            fm = getParentFragment().getFragmentManager();
        }
        GameObject gameObject = new GameObject();
        // Without both the joined match and the loading data no game fragment is added, although
        // onRound still animates out and dismisses.
        if (joinedMatch == null || loadingObject == null) {
            return;
        }
        gameObject.setMatchType(matchType);
        gameObject.setPlayers(joinedMatch.getPlayers());
        gameObject.setLogos(loadingObject.getLogos());

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.g, 0, 0, 0);
        transaction.replace(R.id.playContainer, MPLogoFragment.newInstance(
                gameObject, roundObject, matchIdPlaceholder, inviteSent), MPLogoFragment.class.getSimpleName());
        transaction.addToBackStack(MPLogoFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();

        // Runs the committed replace at once, so the game fragment exists before this dialog
        // starts its exit animation.
        fm.executePendingTransactions();
    }

    /**
     * The state-loss-tolerant dismiss lets this run from socket and handler callbacks after the
     * state has been saved. Only a true argument returns the user to IDLE.
     */
    private void dismissDialog(boolean resetState) {
        dismissAllowingStateLoss();
        if (resetState && currentUser != null) {
            currentUser.setMpUserState(User.MPUserState.IDLE);
        }
        LogHelper.logDebug(LOG_TAG, "Parent fragment: " + getParentFragment());
    }

    private void logInviteChannel(String channel) {
        // Logs which share channel was used, always with the waiting screen as the source.
        EventLogger.logEvent(activity, "mp_invite", new HashMap<String, Object>() {
            {
                put("channel", channel);
                put("source", "waiting_screen");
            }
        });
    }

    private void cancelHandler(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stores the request and its match id, then fetches the invite link asynchronously. For a
     * rematch, the challenge match is also created with the single opponent.
     */
    @Override
    public void onChallengeRequest(final ChallengeRequestObject request) {
        challengeRequest = request;
        matchIdPlaceholder = request.getMatchId();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                challengeRequest.getInviteLink(link -> inviteLink = link);
                if (matchType.equals(MatchType.OPPONENT_REMATCH)) {
                    startMatch(opponents);
                }
            });
        }
    }

    /**
     * Each match type compares the status id with its own awaited player: the first invited friend
     * for a friend match of size 2 or less, the invite's creator for a join, or the first opponent
     * for a rematch.
     */
    @Override
    public void onOpponentStatus(final StatusObject statusObject) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (matchEnded) {
                    return;
                }
                if (matchType.equals(MatchType.CREATE_FRIEND_MATCH) && matchSize <= 2) {
                    if (friendsList != null && friendsList.size() > 0
                            && statusObject.getId().equals(friendsList.get(0).getId())) {
                        showOpponentStatus(statusObject.getStatus(), friendsList.get(0).getName());
                    }
                } else if (matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
                    if (inviteObject != null) {
                        MPPlayer creator = inviteObject.getCreator();
                        if (creator.getId().equals(statusObject.getId())) {
                            showOpponentStatus(statusObject.getStatus(), creator.getName());
                        }
                    }
                } else if (matchType.equals(MatchType.OPPONENT_REMATCH)) {
                    if (opponents != null && opponents.size() > 0) {
                        MPPlayer opponent = opponents.get(0);
                        if (opponent.getId().equals(statusObject.getId())) {
                            showOpponentStatus(statusObject.getStatus(), opponent.getName());
                        }
                    }
                }
            });
        }
    }

    /**
     * Busy notices are ignored once loading has arrived and when they belong to a different match
     * id. Otherwise the notice is shown for any invited friend or opponent whose id matches.
     */
    @Override
    public void onOpponentBusy(final OpponentBusyObject opponentBusy) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (loadingReceived) {
                    return;
                }
                if (!TextUtils.isEmpty(matchIdPlaceholder) && matchIdPlaceholder.equals(opponentBusy.getMatchId())) {
                    if (matchType.equals(MatchType.CREATE_FRIEND_MATCH) && matchSize <= 2) {
                        MPPlayer busyPlayer = opponentBusy.getPlayer();
                        if (friendsList != null) {
                            for (MPPlayer friend : friendsList) {
                                if (busyPlayer.getId().equals(friend.getId())) {
                                    showOpponentStatus("Busy", busyPlayer.getName());
                                }
                            }
                        }
                    } else if (matchType.equals(MatchType.OPPONENT_REMATCH) || matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
                        MPPlayer busyPlayer = opponentBusy.getPlayer();
                        if (opponents != null) {
                            for (MPPlayer opponent : opponents) {
                                if (busyPlayer.getId().equals(opponent.getId())) {
                                    showOpponentStatus("Busy", busyPlayer.getName());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the current match id is handled. It marks the match ended, closes the dialog and shows
     * the finished dialog.
     */
    public void onMatchFinished(MatchFinishedObject object) {
        if (matchIdPlaceholder == null || !matchIdPlaceholder.equals(object.getOpponentMatch().getId())) {
            return;
        }

        if (activity != null) {
            activity.runOnUiThread(() -> {
                matchEnded = true;
                cancelRetryHandler();
                closeDialog();
                DialogHelper.showMpFinishedDialog(getFragmentManager(), object);
            });
        }
    }

    /**
     * Remembers whether the server message dialog was shown, so onDisconnect does not stack the
     * team dialog on top of it.
     */
    public void showServerMessage(ServerMessage serverMessage) {
        messageShowing = DialogHelper.showServerMessageDialog(getFragmentManager(),
                serverMessage);
    }

    /**
     * Ignores cancellations of other matches and those caused by the current user. Others mark the
     * match ended, show the cancel state and remove the match from the event cache.
     */
    public void onMatchCancelled(final MatchCancelObject object) {
        if (matchIdPlaceholder == null || !matchIdPlaceholder.equals(object.getMatch().getId())
                || (object.getPlayer() != null
                        && currentUser.getId().equals(object.getPlayer().getId()))) {
            return;
        }

        if (activity != null) {
            activity.runOnUiThread(() -> {
                matchEnded = true;
                cancelRetryHandler();
                showCancelState(object);
                EventCache.getInstance().removeCancelledMatch(object.getMatch().getId());
            });
        }
    }

    /**
     * An invite for the match already on this screen is just removed from the cache. Any other
     * invite shows the banner, which slides out after 4.5 seconds and is then hidden by the
     * animation listener.
     */
    public void showInvite(MatchInviteObject invite) {
        if (matchIdPlaceholder != null && matchIdPlaceholder.equals(invite.getOpponentMatch().getId())) {
            EventCache.getInstance().removeMatchInvite(matchIdPlaceholder);
            return;
        }
        String invitationMessage = ResourcesHelper.getString(R.string.Q2);
        if (invite.getInvitationType().equals(MatchInviteObject.InvitationType.OPPONENT_JOINED)) {
            invitationMessage = ResourcesHelper.getString(R.string.P2);
        }
        MPPlayer creator = invite.getCreator();
        MPPlayer.setProfileRoundImageView(inviterAvatar, creator.getPicture(), 50);
        creatorNameText.setText(creator.getName());
        creatorStatusText.setText(invitationMessage);
        inviteBanner.setVisibility(View.VISIBLE);
        inviteBanner.startAnimation(enterAnimB);
        bannerHandler = ensureHandler(bannerHandler);
        bannerHandler.postDelayed(() -> {
            if (inviteBanner != null) {
                inviteBanner.startAnimation(exitAnimB);
                inviteBanner.getAnimation().setAnimationListener(
                        new HideOnAnimationEndListener(MatchWaitDialog.this));
            }
        }, 4500);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, and the handlers here are
     * created from UI-thread code. Reusing an existing instance keeps one handler per field for
     * cancelHandler.
     */
    private Handler ensureHandler(Handler handler) {
        return handler == null ? new Handler() : handler;
    }

    /**
     * Does nothing while a MPMessageDialog is visible, so repeated disconnects do not stack
     * dialogs. The text depends on whether a network loss was ever reported.
     */
    private void showTeamDialogIfNeeded() {
        if (findMessageDialog() != null) {
            return;
        }
        int messageResId = networkLost ? R.string.m5 : R.string.N4;
        DialogHelper.showMpTeamDialog(getChildFragmentManager(),
                ResourcesHelper.getString(messageResId));
    }

    /**
     * Returns the message dialog only when it is added, visible and of the expected type;
     * otherwise null, which lets showTeamDialogIfNeeded open a new one.
     */
    private MPMessageDialog findMessageDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MPMessageDialog.class.getSimpleName());
        if (fragment != null && fragment.isAdded() && fragment.isVisible() && fragment instanceof MPMessageDialog) {
            return (MPMessageDialog) fragment;
        }
        return null;
    }

    /**
     * Only connection-change events whose payload is a Boolean are handled; all other events and
     * payloads are ignored.
     */
    private void onNetworkEvent(GameEvent event) {
        switch (event) {
            case NETWORK_CONNECTION_CHANGED:
                Object data = event.getPayload();
                if (data instanceof Boolean) {
                    onNetworkChanged((Boolean) data);
                }
                break;
        }
    }

    /**
     * Only a false value changes state, so networkLost stays true once set and a later reconnect
     * does not clear it.
     */
    public void onNetworkChanged(Boolean available) {
        if (!available) {
            networkLost = true;
        }
    }
}
