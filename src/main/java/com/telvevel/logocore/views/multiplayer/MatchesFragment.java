/*
 * Shows the player's multiplayer profile and match list, and keeps both in step with server
 * fetches and live socket events. onCreateView binds the views, registers with SocketManager and
 * calls refreshData. When the network is available, refreshData loads the cached User and requests
 * a fresh one through UserFetchCallback, and either path can trigger loadMatches. Fetched matches
 * are filtered and handed to MatchesAdapter together with per-group "can load more" flags. Socket
 * events are routed by the user's multiplayer state: IDLE opens dialogs, IN_MATCH_MAKING forwards
 * to a visible MatchWaitDialog, and the list and any visible RematchDialog are updated as well.
 */
package com.telvevel.logocore.views.multiplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.network.MPNetworkService;
import com.telvevel.logocore.helpers.network.MultiplayerService;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.matchlist.MatchSorter;
import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.GroupCounts;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.MatchUpdatedObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.matches.MatchesAdapter;
import com.telvevel.logocore.views.multiplayer.dialogs.RematchDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.SettingsDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchWaitDialog;
import com.telvevel.logocore.views.multiplayer.dialogs.InviteDialog;
import com.telvevel.logocore.views.BaseFragment;

import com.telvevel.logocore.R;
import app.resources.ResourceIdSingle;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class MatchesFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener,
    SocketManager.MatchUpdateListener,
    SocketManager.OpponentStatusListener {
    /**
     * Used as the key when adding and removing SocketManager listeners, so registration and
     * removal must pass the same value.
     */
    private static final String TAG = MatchesFragment.class.getSimpleName();

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    LTextView statusText;
    LTextView nameText;
    LTextView pointsText;
    AutoResizeTextView levelText;
    ImageView pictureView;
    LImageView menuButton;

    /**
     * Either the shared User instance or the body of the last successful fetch; UserFetchCallback
     * writes it directly, so it stays package-private.
     */
    User user;
    private MatchesAdapter adapter;
    /**
     * Set once the list and profile have been filled, from the cached user or from the first
     * successful fetch, so UserFetchCallback does not load matches a second time.
     */
    boolean userLoaded;

    /**
     * Guards asynchronous callbacks: results that arrive after the view is destroyed, or while the
     * fragment is detached or hidden, are dropped.
     */
    final boolean isUiReady() {

        return getView() != null && this.isAdded() && this.isVisible();
    }

    public MatchesFragment() {
    }

    public static MatchesFragment newInstance() {
        return new MatchesFragment();
    }

    /**
     * Prefers the first name and falls back to the full name when the first name is null or empty;
     * for example, a first name of "" displays getName(). It needs a non-null user and bound
     * views.
     */
    final void updateProfile() {
        String firstName = user.getFirstName();
        String name = TextUtils.isEmpty(firstName) ? user.getName() : firstName;
        nameText.setText(name);
        int winningPoints = user.getMpStats().getTotalPoints();
        pointsText.setText(String.valueOf(winningPoints));

        MPPlayer.setPlayerLevel(levelText, user.getLevel());
        MPPlayer.setProfileRoundImageView(pictureView, user.getPicture(), 100);

    }

    private void registerListeners() {
        SocketManager.getInstance().addMatchUpdateListener(TAG, this);
        SocketManager.getInstance().addOpponentStatusListener(TAG, this);
    }

    /**
     * A visible RematchDialog is returned so that a new invitation opens on top of it; any other
     * active dialog is dismissed, allowing state loss, and the fragment itself is returned.
     */
    private Fragment getTopFragment() {
        DialogFragment dialog = getActiveDialog();
        if (dialog != null) {
            if (dialog instanceof RematchDialog) {
                return dialog;
            } else {
                dialog.dismissAllowingStateLoss();
            }
        }
        return this;
    }

    private void unregisterListeners() {
        SocketManager.getInstance().removeMatchUpdateListener(TAG);
        SocketManager.getInstance().removeOpponentStatusListener(TAG);
    }

    /**
     * A cached user is reset to IDLE and shown at once. fetchUser runs in every case, so the
     * server copy refreshes the profile even when the cache was used.
     */
    private void loadUser() {
        user = User.getInstance();
        if (user != null) {
            user.setMpUserState(User.MPUserState.IDLE);
            userLoaded = true;
            loadMatches();
            updateProfile();
        }

        fetchUser();
    }

    private AnalyticsTracker getAnalyticsTracker() {
        if (getActivity() instanceof AnalyticsTracker.TrackerProvider) {
            AnalyticsTracker.TrackerProvider trackerProvider = (AnalyticsTracker.TrackerProvider) getActivity();
            return trackerProvider.getTracker();
        }
        return null;
    }

    /**
     * Looks the dialog up by its simple class name as tag; the instanceof check yields null when
     * nothing with that tag is visible or when it has another type. The three finders below follow
     * the same pattern.
     */
    private MatchWaitDialog findMatchmakingFragment() {
        if (getFragmentManager() != null) {
            Fragment fragment = AppUtils.findVisibleFragment(getFragmentManager(), MatchWaitDialog.class.getSimpleName());
            if (fragment instanceof MatchWaitDialog) {
                return (MatchWaitDialog) fragment;
            }
        }
        return null;
    }

    private RematchDialog findMatchDetailFragment() {
        if (getFragmentManager() != null) {
            Fragment fragment = AppUtils.findVisibleFragment(getFragmentManager(), RematchDialog.class.getSimpleName());
            if (fragment instanceof RematchDialog) {
                return (RematchDialog) fragment;
            }
        }
        return null;
    }

    /**
     * When offline, the list is hidden and replaced by the network message instead of starting any
     * request.
     */
    private void refreshData() {
        if (AppUtils.isNetworkAvailable()) {
            loadUser();
        } else {
            statusText.setText(ResourcesHelper.getString(R.string.networkUnavailable));
            updateVisibility(false, true);
        }
    }

    private InviteDialog findChallengeFragment() {
        if (getFragmentManager() != null) {
            Fragment fragment = AppUtils.findVisibleFragment(getFragmentManager(), InviteDialog.class.getSimpleName());
            if (fragment instanceof InviteDialog) {
                return (InviteDialog) fragment;
            }
        }
        return null;
    }

    private SettingsDialog findRequestFragment() {
        if (getFragmentManager() != null) {
            Fragment fragment = AppUtils.findVisibleFragment(getFragmentManager(), SettingsDialog.class.getSimpleName());
            if (fragment instanceof SettingsDialog) {
                return (SettingsDialog) fragment;
            }
        }
        return null;
    }

    /**
     * Device info arrives through a callback, so the request is built inside it; it sends the
     * device JSON and the stored auth token, and UserFetchCallback handles the reply.
     */
    private void fetchUser() {
        DeviceInfo.getInstance(deviceInfo -> {
            MPNetworkService MPNetworkService = RetrofitProvider.getRetrofit().create(MPNetworkService.class);
            Call<User> call = MPNetworkService.getUser(ApiEndpoints.userUrl, deviceInfo.toJsonString(), GamePrefs.getAuthToken());
            call.enqueue(new UserFetchCallback(this));
        });
    }

    /**
     * A success that arrives when the UI is not ready is ignored; errors go to showError, which
     * makes the same check itself.
     */
    final void loadMatches() {
        MultiplayerService.fetchMatches(getActivity(), new AuthManager.ResultCallback<MatchesResponse>() {
            @Override
            public void onSuccess(MatchesResponse MatchesResponse) {
                if (!isUiReady()) {
                    return;
                }
                onMatchesLoaded(MatchesResponse);
            }

            @Override
            public void onError(String reason) {
                showError(reason);
            }
        });
    }

    /**
     * Checked in a fixed priority: invite, then settings, then rematch. The first visible one
     * wins, and null means no dialog is shown.
     */
    public DialogFragment getActiveDialog() {
        InviteDialog inviteDialog = findChallengeFragment();
        if (inviteDialog != null) {
            return inviteDialog;
        }
        SettingsDialog requestDialog = findRequestFragment();
        if (requestDialog != null) {
            return requestDialog;
        }
        RematchDialog detailDialog = findMatchDetailFragment();
        if (detailDialog != null) {
            return detailDialog;
        }
        return null;
    }

    /**
     * Shows the busy message only when the user is IDLE or IN_MATCH_MAKING; any other state, or a
     * null user, shows nothing.
     */
    public void notifyBusy() {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IDLE:
                    showError(ResourcesHelper.getString(R.string.busyMessage));
                    break;
                case IN_MATCH_MAKING:
                    showError(ResourcesHelper.getString(R.string.busyMessage));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rereads the shared instance, so the profile reflects changes made elsewhere to that object.
     */
    public void reloadUser() {
        user = User.getInstance();
        updateProfile();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and removed in onDestroyView, so events reach this fragment only while
        // it has a view.
        registerListeners();
        ArrayList<Integer> trackIds = new ArrayList<>();
        trackIds.add(R.raw.clickSound);
        SoundManager.getInstance().loadSounds(getContext(), trackIds);

        View rootView = inflater.inflate(R.layout.fragmentMatches, container, false);
        recyclerView = rootView.findViewById(R.id.matchesRecycler);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        statusText = rootView.findViewById(R.id.statusText);
        nameText = rootView.findViewById(R.id.profileName);
        pointsText = rootView.findViewById(R.id.profilePoints);
        levelText = rootView.findViewById(R.id.profileLevel);
        pictureView = rootView.findViewById(R.id.profilePicture);
        menuButton = rootView.findViewById(R.id.menuButton);

        // Starts empty; onMatchesLoaded fills it once a fetch succeeds.
        adapter = new MatchesAdapter(getActivity(), getFragmentManager(), MatchesAdapter.MatchesMode.MATCHES, new ArrayList<OpponentMatch>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The layout may omit the menu button. It is shown, with the popup menu attached, only in
        // multiplayer standalone mode.
        if (menuButton != null) {
            if (ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(view -> showPopupMenu(view));
            } else {
                menuButton.setVisibility(View.GONE);
            }
        }
        // Starts in the loading state: progress visible, status text and list hidden.
        updateVisibility(true, false);
        swipeRefresh.setColorSchemeResources(R.color.refreshColor);
        // The swipe spinner is cleared right after the request starts rather than when it
        // completes; progress then shows through the list or error state.
        swipeRefresh.setOnRefreshListener(() -> {
            refreshData();
            swipeRefresh.setRefreshing(false);
        });

        refreshData();

        // refreshData has already shown the offline message on this path; here the cached user, if
        // any, still fills the profile header.
        if (!AppUtils.isNetworkAvailable()) {
            // Show the cached user while offline
            user = User.getInstance();
            if (user != null) {
                user.setMpUserState(User.MPUserState.IDLE);
                updateProfile();
            }
        }

        AnalyticsTracker analyticsTracker = getAnalyticsTracker();
        if ( analyticsTracker != null ) {
            analyticsTracker.setScreen("MatchesFragment");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the adapter's timer and nulls the adapter, so late socket events and fetch
        // results skip list updates instead of touching a dead view.
        if (adapter != null) {
            adapter.cancelRefreshTimer();
            adapter = null;
        }

        unregisterListeners();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the play item is handled; returning false leaves any other item to the default
        // handling.
        if (menuItem.getItemId() == R.id.menuPlay) {
            SoundManager.getInstance().playSound(R.raw.clickSound);
            DialogHelper.showMpPlayDialog(getFragmentManager());
            return true;
        }
        return false;
    }

    private void showPopupMenu(View button) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(getContext(), button);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(ResourceIdSingle.layoutId);
        popup.show(); //showing popup menu
    }

    /**
     * Does nothing once the UI is gone, which matters because it is called from network error
     * callbacks.
     */
    private void showError(String error) {
        if (!isUiReady()) {
            return;
        }
        if (statusText != null) {
            statusText.setText(error);
        }
        updateVisibility(false, true);
    }

    /**
     * Runs on the UI thread via onOpponentStatus, and updates both an open invite dialog and the
     * opponent rows in the list.
     */
    public void onStatusUpdate(StatusObject statusObject) {
        InviteDialog inviteDialog = findChallengeFragment();
        if ( inviteDialog != null ) {
            inviteDialog.updateStatus(statusObject);
        }

        if ( adapter != null ) {
            adapter.updateOpponentStatus(statusObject);
        }
    }

    /**
     * Flags are computed from the full response before duplicate finished matches are filtered
     * out. The list is revealed even when the adapter is already null.
     */
    private void onMatchesLoaded(MatchesResponse MatchesResponse) {
        if (adapter != null) {
            HashMap<String, Boolean> groupFlags = getGroupFlags(MatchesResponse);
            MatchSorter MatchSorter = new MatchSorter();
            ArrayList<OpponentMatch> opponentMatches = MatchesResponse.getOpponentMatches();
            MatchSorter.filterDuplicateFinished(opponentMatches, null);

            adapter.updateMatches(groupFlags, opponentMatches);
        }
        updateVisibility(false, false);
    }

    /**
     * A group is flagged as having more to load while fewer matches of it arrived than the
     * server's total. For example, if the server reports 12 finished and the response holds 10
     * with group "Finished", the flag is true; with 12 it is false. Groups other than the three
     * names are not counted.
     */
    public HashMap<String, Boolean> getGroupFlags(MatchesResponse MatchesResponse) {
        // Calculate group flags for lazy loading
        GroupCounts groupCounts = MatchesResponse.getGroupCounts();

        // Tally data
        int finishedCount = 0, progressCount = 0, freshCount = 0;
        for (OpponentMatch match : MatchesResponse.getOpponentMatches()) {

            switch (match.getGroup()) {
                case "Finished":
                    finishedCount++;
                    break;
                case "Progress":
                    progressCount++;
                    break;
                case "Requests":
                    freshCount++;
                    break;
            }
        }

        // More can be loaded while fewer items are shown
        // than the count returned by the server
        HashMap<String, Boolean> flags = new HashMap<>();
        flags.put("Finished", finishedCount < groupCounts.getFinished());
        flags.put("Progress", progressCount < groupCounts.getProgress());
        flags.put("Requests", freshCount < groupCounts.getRequests());
        return flags;
    }

    /**
     * The adapter drops the row by id, while a visible RematchDialog reloads its matches entirely
     * rather than removing a single entry.
     */
    public void onOpponentRemoved(String id) {
        if (adapter != null) {
            adapter.removeMatch(id);
        }

        // Update any detail fragments if visible
        RematchDialog match = findMatchDetailFragment();
        if (match != null) {
            match.reloadMatches();
        }
    }

    /**
     * Pushes the changed match to the list and to a visible RematchDialog, whose
     * onOpponentMatchChanged receives it.
     */
    private void onMatchChanged(OpponentMatch opponentMatch) {
        if (adapter != null) {
            adapter.updateMatch(opponentMatch);
        }

        // Update any detail fragments if visible
        RematchDialog match = findMatchDetailFragment();
        if (match != null) {
            match.onOpponentMatchChanged(opponentMatch);
        }
    }

    /**
     * Used for newly invited matches; a visible RematchDialog is told through
     * onOpponentMatchUpdated.
     */
    private void onMatchAdded(OpponentMatch opponentMatch) {
        if (adapter != null) {
            adapter.addMatch(opponentMatch);
        }

        // Update any detail fragments if visible
        RematchDialog match = findMatchDetailFragment();
        if (match != null) {
            match.onOpponentMatchUpdated(opponentMatch);
        }
    }

    @Override
    public void onMatchUpdated(MatchUpdatedObject matchUpdatedObject) {
        onMatchChanged(matchUpdatedObject.getOpponentMatch());
    }

    /**
     * The dialog is routed by the user's state, but the list is reloaded from the server in every
     * state as long as a user exists.
     */
    public void onMatchFinished(MatchFinishedObject matchFinishedObject) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IDLE:
                    // Show dialog
                    DialogHelper.showMpFinishedDialog(getFragmentManager(), matchFinishedObject);
                    break;
                case IN_MATCH_MAKING:
                    MatchWaitDialog matchWaitDialog = findMatchmakingFragment();
                    if (matchWaitDialog != null) {
                        matchWaitDialog.onMatchFinished(matchFinishedObject);
                    }
                    break;
                default:
                    break;
            }

            // Update lists
            loadMatches();
            RematchDialog rematchDialog = findMatchDetailFragment();
            if (rematchDialog != null) {
                rematchDialog.reloadMatches();
            }
        }
    }

    @Override
    public void onMatchExpired(String id) {
        onOpponentRemoved(id);
    }

    /**
     * Changes how later invitations, finishes, cancellations and server messages are routed; it is
     * ignored while no user is loaded.
     */
    public void setUserState(User.MPUserState opponentStatus) {
        if (user != null) {
            user.setMpUserState(opponentStatus);
            LogHelper.logDebug("TestMatchInvite", "User state set with new state : " + opponentStatus);
        }
    }

    @Override
    public void onOpponentStatus(StatusObject statusObject) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onStatusUpdate(statusObject));
        }
    }

    // --------------- Match Invitations ---------------------- //

    private void updateVisibility(boolean isLoading, boolean hasError) {
        // The list is visible only when neither loading nor an error is shown; loading and error
        // can be shown together.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        statusText.setVisibility(hasError ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility((isLoading || hasError) ? View.GONE : View.VISIBLE);
    }

    /**
     * Every invitation type gets the dialog routing, but only default match invites also add their
     * match to the list.
     */
    public void onMatchInvite(MatchInviteObject matchInviteObject) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IDLE:
                    // Show dialog
                    DialogHelper.showInvitationDialog(getTopFragment(), matchInviteObject);
                    break;
                case IN_MATCH_MAKING:
                    MatchWaitDialog matchWaitDialog = findMatchmakingFragment();
                    if (matchWaitDialog != null) {
                        matchWaitDialog.showInvite(matchInviteObject);
                    }
                    break;
                default:
                    break;
            }

            // Default invitations also add the match to the list
            MatchInviteObject.InvitationType invitationType = matchInviteObject.getInvitationType();
            if (invitationType.equals(MatchInviteObject.InvitationType.DEFAULT_MATCH_INVITE)) {
                OpponentMatch opponentMatch = matchInviteObject.getOpponentMatch();
                if (opponentMatch != null) {
                    onMatchAdded(opponentMatch);
                }
            }
        }
    }

    /**
     * After routing the notice, the cancelled match is removed from the list and any visible
     * RematchDialog reloads.
     */
    public void onMatchCancelled(MatchCancelObject matchCancelObject) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IDLE:
                    DialogHelper.showMatchCancelledDialog(getFragmentManager(), matchCancelObject);
                    break;
                case IN_MATCH_MAKING:
                    MatchWaitDialog matchWaitDialog = findMatchmakingFragment();
                    if (matchWaitDialog != null) {
                        matchWaitDialog.onMatchCancelled(matchCancelObject);
                    }
                    break;
                default:
                    break;
            }

            onOpponentRemoved(matchCancelObject.getMatch().getId());
        }
    }

    /**
     * Only shows the message; the match list is left unchanged.
     */
    public void onServerMessage(ServerMessage serverMessage) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IDLE:
                    DialogHelper.showServerMessageDialog(getFragmentManager(), serverMessage);
                    break;
                case IN_MATCH_MAKING:
                    MatchWaitDialog matchWaitDialog = findMatchmakingFragment();
                    if (matchWaitDialog != null) {
                        matchWaitDialog.showServerMessage(serverMessage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
