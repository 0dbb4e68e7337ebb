/*
 * Shows a rematch screen for one opponent. newInstance stores an OpponentMatch in the arguments.
 * onCreateView takes the single opponent from it, fills in both players' profiles and the win-loss
 * record, shows a spinner and requests the shared match history. MatchesCallback feeds the
 * response into showMatches, which creates or updates the list adapter and hides the spinner. The
 * challenge button connects the socket, opens the player dialog, logs the event, dismisses this
 * dialog and refreshes the visible match-actions fragment. Refresh and opponent-match
 * notifications rerun the same request.
 */
package com.telvevel.logocore.views.multiplayer.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.network.MPNetworkService;
import com.telvevel.logocore.helpers.network.RetrofitProvider;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ApiEndpoints;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.actions.MatchActionsFragment;
import com.telvevel.logocore.views.multiplayer.actions.MatchActionsHost;
import com.telvevel.logocore.views.multiplayer.matches.MatchListAdapter;

import com.telvevel.logocore.R;

import java.util.ArrayList;

/**
 * Implements MatchInviteDialog.InviteListener so that a choice made in an invite dialog closes
 * this one through onChoice.
 */
public class RematchDialog extends BaseDialog implements MatchInviteDialog.InviteListener {
    private View rootView;
    private LTextView userNameView;
    private LTextView opponentNameView;
    private LTextView userCountryView;
    private LTextView opponentCountryView;
    private LTextView recordView;
    private LButton challengeButton;
    private LButton userLevelButton;
    private LButton opponentLevelButton;
    private LImageView userPictureView;
    private LImageView opponentPictureView;
    private LImageView userFlagView;
    private LImageView opponentFlagView;
    private LImageView closeButton;

    private RecyclerView matchesRecycler;
    private ProgressBar progressBar;
    /**
     * Set in onCreateView from the OpponentMatch arguments. The request URL and both update
     * filters use its id.
     */
    private MPPlayer opponent;

    /**
     * Called by MatchesCallback on success. The first result creates a MatchListAdapter bound to
     * this dialog and the opponent. Later results, from reloads, go through updateMatches on the
     * existing adapter. In both cases the spinner is then hidden.
     */
    void showMatches(ArrayList<Match> matches) {
        RecyclerView.Adapter adapter = matchesRecycler.getAdapter();

        if (adapter == null) {
            // No adapter, so we need to create one
            MatchListAdapter matchListAdapter = new MatchListAdapter(this, opponent, matches);
            matchesRecycler.setAdapter(matchListAdapter);
        } else {
            MatchListAdapter matchListAdapter = (MatchListAdapter) adapter;

            if (matchListAdapter != null) {
                matchListAdapter.updateMatches(matches);
            }
        }

        setLoading(false);
    }

    /**
     * Shows either the spinner or the list, never both. onCreateView turns loading on before the
     * first request, and showMatches turns it off.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        matchesRecycler.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Finds the visible fragment tagged MatchActionsHost.FRAGMENT_TAG and, if it is a
     * MatchActionsFragment, refreshes it. Nothing happens when there is no fragment manager.
     */
    private void refreshParentFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            Fragment fragment = AppUtils.findVisibleFragment(fragmentManager, MatchActionsHost.FRAGMENT_TAG);

            if (fragment instanceof MatchActionsFragment) {
                ((MatchActionsFragment) fragment).refresh();
            }
        }
    }

    /**
     * Waits for DeviceInfo, then requests the opponent's match list with the device info as JSON
     * and the auth token. The reply arrives asynchronously in MatchesCallback. The opponent must
     * already be set by onCreateView.
     */
    private void loadMatches() {
        // Load matches between user and opponent
        DeviceInfo.getInstance(deviceInfo -> {
            // For example, an opponent id of 42 gives matchesWithOpponentUrl + "/42".
            String matchesWithOpponentUrl = ApiEndpoints.matchesWithOpponentUrl + "/" + opponent.getId();
            RetrofitProvider.getRetrofit()
                    .create(MPNetworkService.class)
                    .getOpponentMatches(matchesWithOpponentUrl, deviceInfo.toJsonString(), GamePrefs.getAuthToken())
                    .enqueue(new MatchesCallback(RematchDialog.this));
        });
    }

    private void logRematchEvent() {
        EventLogger.logEventParam(getActivity(), "mp_rematch", "source", "history_screen");
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Reuses the same request without showing the spinner again, so the current list stays visible
     * until showMatches replaces its contents.
     */
    public void reloadMatches() {
        loadMatches();
    }

    // MARK: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.MPDialogTheme);
        setWindowAnimations(R.style.MPDialogAnimation);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(true);

        Bundle arguments = getArguments();
        // Requires creation through newInstance, which stores the OpponentMatch under
        // "opponent_match".
        OpponentMatch opponentMatch = (OpponentMatch) arguments.getSerializable("opponent_match");
        // Everything below, including the match request, keys on this one opponent.
        opponent = MPPlayer.getSingleOpponent(opponentMatch.getOpponents());

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dialog_mp_rematch, container, false);

        // MARK: Current User
        userNameView = (LTextView) rootView.findViewById(R.id.user_name);
        userLevelButton = (LButton) rootView.findViewById(R.id.user_level);
        userCountryView = (LTextView) rootView.findViewById(R.id.user_country);
        userFlagView = (LImageView) rootView.findViewById(R.id.user_flag);
        userPictureView = (LImageView) rootView.findViewById(R.id.user_picture);

        // MARK: Opponent
        opponentNameView = (LTextView) rootView.findViewById(R.id.opponent_name);
        opponentLevelButton = (LButton) rootView.findViewById(R.id.opponent_level);
        opponentCountryView = (LTextView) rootView.findViewById(R.id.opponent_country);
        opponentFlagView = (LImageView) rootView.findViewById(R.id.opponent_flag);
        opponentPictureView = (LImageView) rootView.findViewById(R.id.opponent_picture);

        // MARK: Stats / Record
        recordView = (LTextView) rootView.findViewById(R.id.record_text);

        // MARK: Matches
        closeButton = (LImageView) rootView.findViewById(R.id.close_button);
        matchesRecycler = (RecyclerView) rootView.findViewById(R.id.matches_list);

        // MARK: Challenge Button
        challengeButton = (LButton) rootView.findViewById(R.id.rematch_button);

        // MARK: Progress Bar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Fill views with data
        User user = User.getInstance();

        userNameView.setText(user.getName());
        MPPlayer.setCountryName(userCountryView, user.getCountry());
        MPPlayer.setPlayerLevel(userLevelButton, user.getLevel());
        MPPlayer.setProfileRoundImageView(userPictureView, user.getPicture(), 250);
        MPPlayer.setCountryFlag(userFlagView, user.getCountry());

        opponentNameView.setText(opponent.getName());
        MPPlayer.setCountryName(opponentCountryView, opponent.getCountry());
        MPPlayer.setPlayerLevel(opponentLevelButton, opponent.getLevel());
        MPPlayer.setProfileRoundImageView(opponentPictureView, opponent.getPicture(), 250);
        MPPlayer.setCountryFlag(opponentFlagView, opponent.getCountry());

        // The current user's wins come first: 3 wins and 5 losses read "3 - 5".
        recordView.setText(opponentMatch.getMyWins() + " - " + opponentMatch.getMyLosses());

        // Configure recycler view / list of matches the user has played against
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        matchesRecycler.setLayoutManager(layoutManager);
        // Lets the RecyclerView skip re-measuring itself when only the adapter's contents change.
        matchesRecycler.setHasFixedSize(true);

        // Show loading
        setLoading(true);

        // Start loading
        loadMatches();

        AppUtils.setScaledCompoundDrawables(challengeButton, (int) ResourcesHelper.getDimension(R.dimen.button_icon_size), 0);
        challengeButton.setOnClickListener(clicked -> {
            // The socket connect needs an activity, which is null once the dialog is detached.
            if (getActivity() != null) {
                // The following steps run in the callback passed to connect. The player dialog is
                // shown and the event logged before this dialog is dismissed, and the
                // match-actions fragment is refreshed last.
                SocketManager.getInstance().connect(getActivity(), true, () -> {
                    DialogHelper.showMpPlayerDialog(getFragmentManager(), opponent);
                    logRematchEvent();
                    dismissDialog();
                    refreshParentFragment();
                });
            }
        });

        closeButton.setOnClickListener(clicked -> {
            dismissDialog();
        });

        return rootView;
    }

    /**
     * The message is ignored, and any refresh reruns the match request.
     */
    public void onRefresh(String msg) {
        reloadMatches();
    }

    /**
     * Reloads only when the changed match includes this dialog's opponent, compared by id. The
     * loop has no break, so a list with the same id twice would reload twice.
     */
    public void onOpponentMatchChanged(OpponentMatch opponentMatch) {
        for (MPPlayer gamePlayer : opponentMatch.getOpponents()) {
            if (gamePlayer.getId().equals(opponent.getId())) {
                // Reload matches
                reloadMatches();
            }
        }
    }

    /**
     * Once the user makes a choice in the invite dialog, this dialog closes.
     */
    @Override
    public void onChoice() {
        dismissDialog();
    }

    /**
     * Stores the OpponentMatch under "opponent_match", the key that onCreateView reads.
     */
    public static RematchDialog newInstance(OpponentMatch yourOpponent) {
        RematchDialog fragment = new RematchDialog();
        Bundle args = new Bundle();
        args.putSerializable("opponent_match", yourOpponent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same id filter as onOpponentMatchChanged, applied to update notifications.
     */
    public void onOpponentMatchUpdated(OpponentMatch opponentMatch) {
        for (MPPlayer gamePlayer : opponentMatch.getOpponents()) {
            if (gamePlayer.getId().equals(opponent.getId())) {
                // Reload matches
                reloadMatches();
            }
        }
    }
}
