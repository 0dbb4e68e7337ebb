/*
 * Multiplayer container fragment. With no stored auth token it shows a login dialog; otherwise it
 * connects the socket, shows the lobby (MatchesFragment) as a child, and starts an invite,
 * random-match or rematch dialog from its arguments. Socket events (finished, invite, cancelled,
 * server message) are first stored in EventCache, then routed by the user's multiplayer state to
 * the visible lobby or game child (MPLogoFragment). GameEvents from EventBus are handled between
 * onStart and onStop. A connectivity receiver is registered in onCreateView and removed in
 * onDestroyView. Login and match-flow results share one callback, which shows the lobby and starts
 * the pending match.
 */
package com.telvevel.logocore.views.multiplayer;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.matchlist.MatchHost;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.UserSessionManager;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.models.user.User.MPUserState;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.NetworkChangeReceiver;
import com.telvevel.logocore.views.BaseActivity;
import com.telvevel.logocore.views.BaseFragment;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchInviteDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.ResultDialogFragment;

import com.telvevel.logocore.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Map;

/**
 * As the invite dialog's listener, it forwards the user's choice to the game fragment's result
 * dialog.
 */
public class MPPlayFragment extends BaseFragment
        implements MatchInviteDialog.InviteListener {
    public static final String TAG = MPPlayFragment.class.getSimpleName();

    /**
     * Login dialog shown when no token is stored; dismissLoadingDialog closes it after a
     * successful login.
     */
    private BaseDialog loadingDialog;
    /**
     * These three are set from arguments only on a fresh creation, and startMatchFromInviteOrType
     * uses them to choose the dialog, with the invite taking precedence.
     */
    private MatchInviteObject matchInvite;
    private MatchWaitDialog.MatchType matchType;
    private MPPlayer opponent;

    /**
     * Created in onCreate, registered in onCreateView and unregistered in onDestroyView, so each
     * view lifetime registers it exactly once.
     */
    private NetworkChangeReceiver connectivityReceiver;

    /**
     * Returns the lobby child only when it is added, visible and has a view; otherwise null, so
     * events are dropped while the lobby is hidden.
     */
    private MatchesFragment findMatchmakingFragment() {
        if (!isAdded())
            return null;

        Fragment f = getChildFragmentManager().findFragmentByTag(MatchesFragment.class.getSimpleName());

        if (f != null && f.getView() != null && f instanceof MatchesFragment && f.isAdded() && f.isVisible())
            return (MatchesFragment) f;
        return null;
    }

    /**
     * Has an effect only when the activity provides a MatchHost.
     */
    private void stopBackgroundMusic() {
        if (getActivity() instanceof MatchHost.MatchHostProvider) {
            MatchHost matchHost = ((MatchHost.MatchHostProvider) getActivity()).getMatchHost();
            if (matchHost != null)
                matchHost.stopMusic();
        }
    }
    /**
     * Path for a user who already has a token: connect the socket, which starts the match once
     * connected, and show the lobby.
     */
    private void resumeMatchFlow() {
        checkConnectionAndStart();
        showLobbyFragment();
    }

    public static MPPlayFragment newInstance() {
        return new MPPlayFragment();
    }

    /**
     * Used by both guest login and the match flow controller. On success it closes the login
     * dialog, shows the lobby and starts the pending match. A cancelled social login is ignored
     * silently; any other error is shown as an info dialog.
     */
    private AuthManager.ResultCallback callback = new AuthManager.ResultCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            dismissLoadingDialog();
            showLobbyFragment();
            startMatchFromInviteOrType();
        }

        @Override
        public void onError(String message) {
            if (message.equals("facebook_login_cancelled"))
                return;

            if (getActivity() != null)
                com.telvevel.logocore.helpers.DialogHelper.showInfo(getActivity(), message);
        }
    };

    /**
     * Does nothing if a MatchesFragment already sits under its tag. executePendingTransactions
     * runs the commit immediately, so the lobby is added as soon as this returns. Skipped while
     * the activity is finishing or this fragment is detached.
     */
    private void showLobbyFragment() {
        if (getActivity() != null && !getActivity().isFinishing() && this.isAdded()) {
            Fragment f = getChildFragmentManager().findFragmentByTag(MatchesFragment.class.getSimpleName());

            if (f instanceof MatchesFragment)
                return;

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.playContainer, MatchesFragment.newInstance(), MatchesFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Releases the activity's controller when this view is destroyed.
     */
    private void stopMatchFlow() {
        MatchFlowController mcm = getMatchFlowController();
        if (mcm != null)
            mcm.release();
    }

    /**
     * Posted 1000 ms later on the calling thread's looper; the isAdded check drops the dialog if
     * the fragment was removed in the meantime, and music stops only when the dialog is actually
     * shown.
     */
    private void showMatchInviteDialog() {
        new Handler().postDelayed(() -> {
            if (!isAdded())
                return;
            DialogHelper.showMpInvitationDialog(getChildFragmentManager(), matchInvite);
            stopBackgroundMusic();
        }, 1000);
    }

    /**
     * An invite wins over the match type, a rematch also needs an opponent, and with neither an
     * invite nor a known type nothing happens. The fields are not cleared, so calling this again
     * opens the same dialog again.
     */
    private void startMatchFromInviteOrType(){
        if(matchInvite != null) {
            showMatchInviteDialog();
        }else if(matchType == MatchWaitDialog.MatchType.FIND_RANDOM_MATCH){
            showRandomMatchDialog();
        }else if(matchType == MatchWaitDialog.MatchType.OPPONENT_REMATCH){
            if(opponent != null)
                showRematchDialog(opponent);
        }
    }

    private void showRandomMatchDialog() {
        new Handler().postDelayed(() -> {
            if (!isAdded())
                return;
            DialogHelper.showMpWaitingDialog(getChildFragmentManager());
            stopBackgroundMusic();
        }, 1000);
    }

    /**
     * The field is nulled after the first call, so later calls do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * Null when the activity is detached or does not implement the host interface; the same holds
     * for getMultiplayerHost below.
     */
    private MatchFlowController getMatchFlowController() {
        if (getActivity() instanceof MatchFlowController.MatchFlowHost)
            return ((MatchFlowController.MatchFlowHost) getActivity()).getMatchFlowController();
        return null;
    }

    private UserSessionManager getMultiplayerHost() {
        if (getActivity() instanceof UserSessionManager.SessionHolder)
            return ((UserSessionManager.SessionHolder) getActivity()).getUserSession();
        return null;
    }

    /**
     * Same visibility rules as findMatchmakingFragment, applied to the game child.
     */
    private MPLogoFragment findGameFragment() {
        if (!isAdded())
            return null;

        Fragment f = getChildFragmentManager().findFragmentByTag(MPLogoFragment.class.getSimpleName());

        if (f != null && f.getView() != null && f instanceof MPLogoFragment && f.isAdded() && f.isVisible())
            return (MPLogoFragment) f;
        return null;
    }

    /**
     * Asks BaseActivity to run its queued fragment transactions.
     */
    public void resetMainActivity() {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).executePendingFragmentTransactions();
    }

    /**
     * Only in IN_MATCH_MAKING or IDLE is the visible lobby told it is busy; other states are
     * ignored.
     */
    public void updateMatchmakingState() {
        User user = User.getInstance();
        if (user == null) {
            return;
        }

        MPUserState mpUserState = user.getMpUserState();
        switch (mpUserState) {
            case IN_MATCH_MAKING:
            case IDLE:
                MatchesFragment f = findMatchmakingFragment();
                if (f != null) {
                    f.notifyBusy();
                }

                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityReceiver = new NetworkChangeReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Preloads the lobby and match sounds before the layout is built.
        ArrayList<Integer> sfx = new ArrayList<>();
        sfx.add(R.raw.mpLobbySound);
        sfx.add(R.raw.mpMatchSound);
        SoundManager.getInstance().loadSounds(getContext(), sfx);

        View view = inflater.inflate(R.layout.mpPlayFragment, container, false);

        Bundle extraBundle = getArguments();
        // Arguments are read only when there is no saved state, so a recreated fragment does not
        // start the invite or match a second time.
        if (savedInstanceState == null && extraBundle != null) {
            matchInvite = (MatchInviteObject) extraBundle.getSerializable("match_invite_object");
            matchType = (MatchWaitDialog.MatchType) extraBundle.getSerializable("match_type_object");
            opponent = (MPPlayer) extraBundle.getSerializable("opponent_object");
        }

        String authToken = GamePrefs.getAuthToken();
        // Without a token, the user first gets a full-screen login dialog in standalone mode or a
        // regular one otherwise. The match starts only once the callback reports success.
        if (TextUtils.isEmpty(authToken)) {
            if (ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
                loadingDialog = DialogHelper.showMpLoginFullDialog(this);
            } else {
                loadingDialog = DialogHelper.showMpLoginDialog(this);
            }
        } else {
            resumeMatchFlow();
        }
        getContext().registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in onCreateView and releases the match flow controller
        // with the view.
        super.onDestroyView();
        getContext().unregisterReceiver(connectivityReceiver);
        stopMatchFlow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is keyed by this fragment, and onStop removes it, so GameEvents are
        // handled only while the fragment is started.
        EventBus.subscribe(this, GameEvent.class, new Consumer<GameEvent>() {
            @Override
            public void accept(GameEvent gameEvent) throws Exception {
                onUserEvent(gameEvent);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }

    /**
     * Starts a guest login through the activity's session holder; the result arrives at callback.
     */
    public void registerMultiplayerCallback() {
        UserSessionManager us = getMultiplayerHost();
        if (us != null)
            us.loginAsGuest(true, callback);
    }

    /**
     * Gives the shared callback to the controller before starting it, so its result takes the same
     * success path as login.
     */
    public void registerMatchFlowCallback() {
        MatchFlowController mcm = getMatchFlowController();

        if (mcm != null) {
            mcm.setCallback(callback);
            mcm.start("mp_play_fragment");
        }
    }

    /**
     * Reloads the user in the lobby; nothing happens if the lobby is not visible.
     */
    public void refreshMatchmaking() {
        MatchesFragment f = findMatchmakingFragment();
        if (f != null)
            f.reloadUser();
    }

    /**
     * Hands the child fragment manager to EventCache so it can process the events the on* handlers
     * stored.
     */
    public void processPendingEvents() {
        EventCache.getInstance().processPendingEvents(getChildFragmentManager());
    }

    public void startBackgroundMusic() {
        if (getActivity() instanceof MatchHost.MatchHostProvider) {
            MatchHost matchHost = ((MatchHost.MatchHostProvider) getActivity()).getMatchHost();
            if (matchHost != null)
                matchHost.startMusic();
        }
    }

    /**
     * The match dialog starts from the socket's connect callback, not immediately.
     */
    public void checkConnectionAndStart(){
        SocketManager.getInstance().connect(getActivity(), () ->{
            startMatchFromInviteOrType();
        });
    }

    /**
     * Same delayed, attach-checked pattern as the other match dialogs, showing the opponent's
     * player dialog.
     */
    private void showRematchDialog(MPPlayer opponent){
        new Handler().postDelayed(() -> {
            if (!isAdded())
                return;
            DialogHelper.showMpPlayerDialog(getChildFragmentManager(), opponent);
            stopBackgroundMusic();
        }, 1000);
    }

    @Override
    public void onChoice() {
        MPLogoFragment gf = findGameFragment();
        if (gf != null) {
            ResultDialogFragment rdf = gf.getMpResultFragment();
            if (rdf != null)
                rdf.onChoice();
        }
    }

    /**
     * The event is always cached first, then routed by state: the lobby states go to
     * MatchesFragment, IN_GAME and ON_RESULT go to MPLogoFragment. In any other state, such as
     * ON_RESULT_CLOSE, or when the target is hidden, only the cached copy remains.
     */
    public void onMatchFinished(MatchFinishedObject ev) {
        EventCache.getInstance().storeFinishedMatch(ev);

        User user = User.getInstance();
        MPUserState mpUserState = user.getMpUserState();
        switch (mpUserState) {
            case IN_MATCH_MAKING:
            case IDLE:
                MatchesFragment f = findMatchmakingFragment();
                if (f != null)
                    f.onMatchFinished(ev);
                break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment gf = findGameFragment();
                if (gf != null)
                    gf.showMatchResult(ev);
                break;
        }
    }

    /**
     * Same cache-then-route pattern as onMatchFinished, delivering the invite to whichever child
     * the state selects.
     */
    public void onMatchInvite(MatchInviteObject ev) {
        LogHelper.logDebug("TestMatchInvite", "handleMatchInvite called MPPlayFragment!");
        EventCache.getInstance().storeMatchInvite(ev);

        User user = User.getInstance();
        MPUserState mpUserState = user.getMpUserState();
        switch (mpUserState) {
            case IN_MATCH_MAKING:
            case IDLE:
                MatchesFragment f = findMatchmakingFragment();
                if (f != null)
                    f.onMatchInvite(ev);
                break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment gf = findGameFragment();
                if (gf != null)
                    gf.onMatchInvite(ev);
                break;
        }
    }

    /**
     * Stores the invite under the key onCreateView reads, so the new fragment opens the invite
     * dialog once logged in or connected.
     */
    public static Fragment createInviteFragment(MatchInviteObject ev) {
        Fragment f = new MPPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_invite_object", ev);
        f.setArguments(args);
        return f;
    }

    /**
     * Same cache-then-route pattern; the game child receives it through onMatchCancel.
     */
    public void onMatchCancelled(MatchCancelObject ev) {
        EventCache.getInstance().storeCancelledMatch(ev);

        User user = User.getInstance();
        MPUserState mpUserState = user.getMpUserState();
        switch (mpUserState) {
            case IN_MATCH_MAKING:
            case IDLE:
                MatchesFragment f = findMatchmakingFragment();
                if (f != null)
                    f.onMatchCancelled(ev);
                break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment gf = findGameFragment();
                if (gf != null)
                    gf.onMatchCancel(ev);
                break;
        }
    }

    /**
     * Same cache-then-route pattern for server messages.
     */
    public void onServerMessage(ServerMessage ev) {
        EventCache.getInstance().storeServerMessage(ev);

        User user = User.getInstance();
        MPUserState mpUserState = user.getMpUserState();
        switch (mpUserState) {
            case IN_MATCH_MAKING:
            case IDLE:
                MatchesFragment f = findMatchmakingFragment();
                if (f != null)
                    f.onServerMessage(ev);
                break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment gf = findGameFragment();
                if (gf != null) {
                    gf.onServerMessage(ev);
                }
                break;
        }
    }

    /**
     * A state change is acted on only if its payload is a Map holding both previous_state and
     * new_state; every other event type is ignored.
     */
    private void onUserEvent(GameEvent event) {
        switch (event) {
            case USER_UPDATED:
                refreshMatchmaking();
                break;
            case MP_USER_STATE_CHANGED:
                Object payload = event.getPayload();
                if (payload instanceof Map) {
                    Map pMap = (Map) payload;
                    if (pMap.containsKey("previous_state") && pMap.containsKey("new_state")) {
                        onMpUserStateChanged((MPUserState) pMap.get("previous_state"), (MPUserState) pMap
                                .get("new_state"));
                    }
                }
                break;
        }
    }

    /**
     * The visible lobby always gets the new state first. Music restarts and cached events are
     * replayed only on a move to IDLE from IN_MATCH_MAKING or ON_RESULT_CLOSE; for example,
     * ON_RESULT_CLOSE to IDLE does both, while a change from IDLE does neither.
     */
    private void onMpUserStateChanged(MPUserState previousState, MPUserState currentState) {
        MatchesFragment f = findMatchmakingFragment();
        if (f != null) {
            f.setUserState(currentState);
            LogHelper.logDebug("TestMatchInvite",
                    "User updateUserState called with: " + currentState);
        }
        if (previousState == MPUserState.IDLE)
            return;
        if (previousState == MPUserState.IN_MATCH_MAKING || previousState == MPUserState.ON_RESULT_CLOSE) {
            if (currentState == MPUserState.IDLE) {
                // start background music
                startBackgroundMusic();
                processPendingEvents();
            }
        }
    }

    /**
     * Carries only the match type, which startMatchFromInviteOrType uses for a random match.
     */
    public static Fragment createMatchFragment(MatchWaitDialog.MatchType matchType){
        Fragment f  = new MPPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_type_object", matchType);
        f.setArguments(args);
        return f;
    }
    /**
     * Carries both the type and the opponent; a rematch dialog is shown only when the opponent is
     * present.
     */
    public static Fragment createRematchFragment(MatchWaitDialog.MatchType matchType, MPPlayer opponent){
        Fragment f  = new MPPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_type_object", matchType);
        args.putSerializable("opponent_object", opponent);
        f.setArguments(args);
        return f;
    }

    public void refresh() {}
}
