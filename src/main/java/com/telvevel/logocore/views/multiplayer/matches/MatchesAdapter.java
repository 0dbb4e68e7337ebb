/*
 * Backs the multiplayer matches list by turning an ordered list of OpponentMatch entries into
 * stats, group header, match, footer and loading-spinner rows. In MATCHES mode, adapter position 0
 * is a stats row, so each match sits at its list index plus one. In VIEW_MORE_MATCHES mode,
 * positions equal list indices and no group headers are added. Incoming data goes through
 * applyFilters (filter, group headers, sort) before rows are notified, and addMatch, removeMatch
 * and updateMatch work out the changed positions themselves so only those rows animate. Rows near
 * expiry register their time view with a looping one-second timer that rewrites the countdown
 * until cancelRefreshTimer is called.
 */
package com.telvevel.logocore.views.multiplayer.matches;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.helpers.matchlist.MatchListUtils;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.dialogs.InviteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;

/**
 * The stats row is not stored in matches; it exists only because getItemCount adds one and
 * getItemViewType answers position 0 in matches mode.
 */
public class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.BaseViewHolder> {
    /**
     * MATCHES shows the stats row and group headers; VIEW_MORE_MATCHES shows only the stored list,
     * where a null entry is the loading spinner.
     */
    public enum MatchesMode {
        MATCHES,
        VIEW_MORE_MATCHES
    }

    private static final String TAG = "y";

    /**
     * getItemViewType returns these ids and onCreateViewHolder switches on them, so each value
     * must stay distinct.
     */
    private static final int TYPE_STATS_VIEW_HOLDER = 1;
    private static final int TYPE_HEADER_VIEW_HOLDER = 2;
    private static final int TYPE_REQUESTS_VIEW_HOLDER = 4;
    private static final int TYPE_IN_PROGRESS_VIEW_HOLDER = 3;
    private static final int TYPE_FINISHED_VIEW_HOLDER = 5;
    private static final int TYPE_SPINNER_VIEW_HOLDER = 6;
    private static final int TYPE_FOOTER_VIEW_HOLDER = 7;

    /**
     * Set in onAttachedToRecyclerView; while it is null, the two safe notify helpers send nothing.
     */
    private RecyclerView recyclerView;
    private FragmentManager fragmentManager;
    private MatchesMode mode;
    private Activity activity;
    private com.telvevel.logocore.views.multiplayer.actions.MatchActionsHost.MatchActionListener listener;
    /**
     * Rows in display order after applyFilters; may end with one null entry for the loading
     * spinner, which only the spinner methods and paginateMatches add or remove.
     */
    private ArrayList<OpponentMatch> matches;
    /**
     * Cycles 0 to 7, one step per timer finish; updateTimers switches long-expiry rows between
     * created and expires-in text at steps 0 and 5.
     */
    private int refreshStep = 0;
    private CountDownTimer refreshTimer;
    /**
     * Match id to the time view currently showing that match; bindMatch drops a recycled view
     * before putting it back, so a view is mapped from at most one id.
     */
    private HashMap<String, LTextView> timeViews = new HashMap<>();
    /**
     * Matches whose time text the timer rewrites, keyed like timeViews; updateTimers skips ids
     * that have no view.
     */
    private HashMap<String, OpponentMatch> expiringMatches = new HashMap<>();
    /**
     * Passed to MatchListUtils.addGroupHeaders; updateMatches replaces it, with null when called
     * from paginateMatches.
     */
    private HashMap<String, Boolean> matchFlags = new HashMap<>();
    /**
     * elapsedRealtime of the last accepted click, shared by every debounced button in the adapter.
     */
    private long lastClickTime = 0;

    /**
     * The given list is filtered, grouped and sorted before any row is created, so the first
     * positions the RecyclerView sees already include headers.
     */
    public MatchesAdapter(Activity activity, FragmentManager fragmentManager, MatchesMode mode, ArrayList<OpponentMatch> matches) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.matches = matches;
        this.mode = mode;
        applyFilters();
    }

    /**
     * Posts to the RecyclerView's queue and reports everything from startPos to the end as
     * changed. RecyclerView throws when notified during layout, so if it is still computing layout
     * when the post runs, the method posts itself again. Example: after the spinner is added at
     * index 5 of a 6-entry list, it reports 6 - 5 = 1 row from 5.
     */
    private void notifyInsertedSafely(int startPos) {
        LogHelper.logDebug(TAG, "notifyAdapterForItemInserted: " + startPos);
        ViewGroup container = recyclerView;
        if (container != null) {
            container.post(() -> {
                if (!recyclerView.isComputingLayout()) {
                    notifyItemRangeChanged(startPos, matches.size() - startPos);
                } else {
                    notifyInsertedSafely(startPos);
                }
            });
        }
    }

    /**
     * Looks up a visible fragment under InviteDialog's simple class name and returns it only if it
     * really is an InviteDialog, otherwise null.
     */
    private InviteDialog findHostFragment() {
        Fragment top = AppUtils.findVisibleFragment(fragmentManager, InviteDialog.class.getSimpleName());
        if (top instanceof InviteDialog) {
            return (InviteDialog) top;
        }
        return null;
    }

    private boolean isMatchesMode() {
        return mode.equals(MatchesMode.MATCHES);
    }

    private boolean isViewMoreMode() {
        return mode.equals(MatchesMode.VIEW_MORE_MATCHES);
    }


    /**
     * The waiting dialog is shown from the connect callback, so it opens only once SocketManager
     * calls back.
     */
    private void openNewMatchScreen() {
        SocketManager.getInstance().connect(activity, () -> DialogHelper.showMpWaitingDialog(fragmentManager));
    }

    /**
     * Full refresh: re-runs the filters on the current list and rebinds every row, without item
     * animations.
     */
    private void refreshMatches() {
        applyFilters();
        notifyDataSetChanged();
    }

    /**
     * Runs filter, header insertion, then sort on the current list; view-more mode skips headers,
     * so its rows never use HeaderViewHolder.
     */
    private void applyFilters() {
        MatchListUtils.filterMatches(matches);
        if (!isViewMoreMode()) {
            MatchListUtils.addGroupHeaders(matches, matchFlags);
        }
        MatchListUtils.sortMatches(matches);
    }

    /**
     * Logs the start event only while an activity is held; trackRematch below follows the same
     * pattern.
     */
    private void trackMatchStart() {
        Activity currentActivity = activity;
        if (currentActivity != null) EventLogger.logEventParam(currentActivity, "mp_match_start", "source", "matches_screen");
    }

    private void trackRematch() {
        Activity currentActivity = activity;
        if (currentActivity != null) EventLogger.logEventParam(currentActivity, "mp_rematch", "source", "matches_screen");
    }

    /**
     * A click less than 1000 ms after the last accepted one is dropped without moving the window.
     * Example: accepted at 5000, 5600 is dropped, 6000 is accepted.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Appends a null entry as the spinner row at most once: nothing happens on an empty list or
     * when the last entry is already null.
     */
    public void showLoadingSpinner() {
        LogHelper.logDebug(TAG, "setLoadingSpinner");
        int last = matches.size();
        if (last > 0 && matches.get(last - 1) != null) {
            matches.add(null);
            notifyInsertedSafely(last);
        }
    }

    /**
     * Creates the looping timer only when none exists; later calls while it runs do nothing.
     */
    public void startRefreshTimer() {
        if (refreshTimer == null) {
            // A 1000 ms countdown that restarts itself in onFinish gives a step about every second
            // until cancelRefreshTimer.
            refreshTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long ms) {
                }

                @Override
                public void onFinish() {
                    // Wraps after 7, so the step runs 0 to 7. With updateTimers acting at 0 and 5,
                    // a long-expiry row shows expires-in text from second 5 to 8 and created time
                    // from 8 to 13 in each 8-second cycle.
                    refreshStep++;
                    if (refreshStep == 8) refreshStep = 0;
                    updateTimers();
                    this.start();
                }
            }.start();
        }
    }

    /**
     * Matches mode adds one row for the stats view, which has no entry in matches.
     */
    @Override
    public int getItemCount() {
        if (isMatchesMode()) {
            return matches.size() + 1;
        }
        return matches.size();
    }

    /**
     * Maps the position to a list index (minus one in matches mode for the stats row), checks
     * header and footer items first, then lets the group string pick the match layout. Example: in
     * matches mode position 3 reads matches[2], and a plain "Progress" item gives
     * TYPE_IN_PROGRESS_VIEW_HOLDER. In view-more mode a null entry is the spinner.
     */
    @Override
    public int getItemViewType(int position) {
        OpponentMatch match;
        if (isMatchesMode()) {
            if (position == 0) {
                return TYPE_STATS_VIEW_HOLDER;
            } else {
                match = matches.get(position - 1);
                if (match.isHeaderItem()) {
                    return TYPE_HEADER_VIEW_HOLDER;
                } else if (match.isFooterItem()) {
                    return TYPE_FOOTER_VIEW_HOLDER;
                }
            }
        } else {
            if (matches.get(position) == null) {
                return TYPE_SPINNER_VIEW_HOLDER;
            } else {
                match = matches.get(position);
            }
        }
        switch (match.getGroup()) {
            case "Requests": {
                return TYPE_REQUESTS_VIEW_HOLDER;
            }
            case "Progress": {
                return TYPE_IN_PROGRESS_VIEW_HOLDER;
            }
            case "Finished": {
                return TYPE_FINISHED_VIEW_HOLDER;
            }
        }
        // A group other than the three names above gets -1.
        return -1;
    }

    /**
     * Keeps the RecyclerView so the safe notify helpers can post to it and check
     * isComputingLayout.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView mRecyclerView) {
        super.onAttachedToRecyclerView(mRecyclerView);
        this.recyclerView = mRecyclerView;
    }

    /**
     * Drops the trailing null spinner entry if present; otherwise nothing changes.
     */
    public void hideLoadingSpinner() {
        LogHelper.logDebug(TAG, "removeLoadingSpinner");
        int last = matches.size();
        if (last > 0 && matches.get(last - 1) == null) {
            matches.remove(last - 1);
            notifyRemovedSafely(last - 1);
        }
    }

    /**
     * Each view type inflates its own layout without attaching it, leaving that to the
     * RecyclerView.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SPINNER_VIEW_HOLDER:
                return new SpinnerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutSpinner, parent, false));
            case TYPE_STATS_VIEW_HOLDER:
                return new StatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutStats, parent, false));
            case TYPE_REQUESTS_VIEW_HOLDER:
                return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutRequest, parent, false));
            case TYPE_IN_PROGRESS_VIEW_HOLDER:
                return new InProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutInProgress, parent, false));
            case TYPE_FINISHED_VIEW_HOLDER:
                return new FinishedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutFinished, parent, false));
            case TYPE_HEADER_VIEW_HOLDER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutHeader, parent, false));
            case TYPE_FOOTER_VIEW_HOLDER:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutFooter, parent, false));
        }
        return null;
    }

    /**
     * Nothing is bound while User.getInstance() is null. Spinner rows hold a null entry, so the
     * null check leaves them unbound even though SpinnerViewHolder is a MatchViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        OpponentMatch match;
        User user = User.getInstance();
        if (user == null) {
            return;
        }
        if (holder instanceof StatsViewHolder) {
            bindStats((StatsViewHolder) holder, user);
        } else {
            // Undoes the stats-row offset: in matches mode position 4 reads matches[3].
            int matchPosition = isMatchesMode() ? position - 1 : position;
            match = matches.get(matchPosition);
            if (match != null) {
                if (holder instanceof HeaderViewHolder) {
                    bindHeader((HeaderViewHolder) holder, match, position);
                } else if (holder instanceof FooterViewHolder) {
                    bindFooter((FooterViewHolder) holder, match, position);
                } else if (holder instanceof MatchViewHolder) {
                    bindMatch(holder, position, match);
                }
            }
        }
    }

    /**
     * Called on each timer finish for every registered row that still has a view. With more than
     * 24 hours left, it changes text only at step 0 (created time) and step 5 (expires-in). At one
     * hour or less, it shows the warning countdown every step. Any other amount, including an
     * expired match, shows the created time.
     */
    public void updateTimers() {
        for (Map.Entry<String, OpponentMatch> entry : expiringMatches.entrySet()) {
            OpponentMatch match = entry.getValue();
            LTextView timeView = timeViews.get(entry.getKey());
            if (timeView != null) {
                String createdTime = AppUtils.getRelativeTime(match.getCreatedAtDiff());
                long expiresMs = match.getExpiresAtDiff();
                // 86400000 ms is 24 hours and 3600000 ms is one hour, the same limits bindMatch
                // uses.
                if (expiresMs > 86400000) {
                    if (refreshStep == 0) {
                        timeView.setText(createdTime);
                        timeView.setTextColor(ResourcesHelper.getColor(R.color.colorTextPrimary));
                    } else if (refreshStep == 5) {
                        String expiresTxt = String.format(ResourcesHelper.getString(R.string.stringExpiresInId), AppUtils.formatShortDuration(expiresMs));
                        timeView.setText(expiresTxt);
                        timeView.setTextColor(ResourcesHelper.getColor(R.color.colorTextPrimary));
                    }
                } else if (expiresMs > 0 && expiresMs <= 3600000) {
                    String expiresTxt = String.format(ResourcesHelper.getString(R.string.stringExpiresInId), AppUtils.formatDurationWithUnits(expiresMs));
                    timeView.setText(expiresTxt);
                    timeView.setTextColor(ResourcesHelper.getColor(R.color.colorTextWarning));
                } else {
                    timeView.setText(createdTime);
                    timeView.setTextColor(ResourcesHelper.getColor(R.color.colorTextPrimary));
                }
            }
        }
    }

    /**
     * Same posting and re-posting as notifyInsertedSafely, reporting one removed row at startPos.
     */
    private void notifyRemovedSafely(int startPos) {
        LogHelper.logDebug(TAG, "notifyAdapterForItemRemoved");
        ViewGroup container = recyclerView;
        if (container != null) {
            container.post(() -> {
                if (!recyclerView.isComputingLayout()) {
                    notifyItemRemoved(startPos);
                } else {
                    notifyRemovedSafely(startPos);
                }
            });
        }
    }

    /**
     * Opens the lobby dialog for one group; footer rows call it with their own group.
     */
    private void openGroupScreen(String group) {
        DialogHelper.showMpLobbyDialog(fragmentManager, group);
    }

    private void openMatch(OpponentMatch match) {
        DialogHelper.showOpponentMatchDialog(fragmentManager, match);
    }

    /**
     * Finds an entry with the same id. Position starts at 1 because of the stats row, so a match
     * at matches[2] is reported changed at position 3. An unknown id goes through addMatch, which
     * inserts it and any new header.
     */
    public void updateMatch(OpponentMatch nMatch) {
        boolean exists = false;
        int position = 1;
        for (Match match : matches) {
            if (match.getId() != null && match.getId().equals(nMatch.getId())) {
                exists = true;
                break;
            }
            position++;
        }
        if (exists) {
            notifyItemChanged(position);
        } else {
            addMatch(nMatch);
        }
    }

    /**
     * Accuracy is correct answers over all answers, as a percent; no answers gives "0%" instead of
     * dividing by zero. Example: 3 correct and 1 wrong give 300 / 4 = 75.0, shown as "75%".
     */
    private void bindStats(@NonNull StatsViewHolder holder, User user) {
        holder.winsText.setText(String.valueOf(user.getMpStats().getTotalWins()));
        holder.lossesText.setText(String.valueOf(user.getMpStats().getTotalLosses()));

        int totalAnswers = user.getMpStats().getTotalCorrect() + user.getMpStats().getTotalWrong();
        String accuracy = (totalAnswers > 0) ? (formatPercent(user.getMpStats().getTotalCorrect() * 100f / totalAnswers) + "%") : "0%";
        holder.accuracyText.setText(accuracy);

        // Opens the game dialog only when no InviteDialog is visible, so repeated taps do not
        // stack one over another.
        holder.findOpponentButton.setOnClickListener(v -> {
            InviteDialog findOpponentDialog = findHostFragment();
            if (findOpponentDialog == null) {
                DialogHelper.showMpGameDialog(fragmentManager);
            }
        });

        holder.startButton.setOnClickListener(v -> {
            trackMatchStart();
            openNewMatchScreen();
        });

        // With no entries, the stats row fills the list height and shows the empty hint with
        // [start_game] replaced by the start-game string. Otherwise it wraps its content and hides
        // the hint. Header entries count here.
        if (matches.size() > 0) {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.emptyText.setVisibility(View.GONE);
            holder.emptyIcon.setVisibility(View.GONE);
        } else {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.emptyText.setVisibility(View.VISIBLE);
            String emptyHint = ResourcesHelper.getString(R.string.stringNoMatchesHintId)
                    .replace("[start_game]", ResourcesHelper.getString(R.string.stringStartGameId));
            holder.emptyText.setText(emptyHint);
            holder.emptyIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Label, background and icon all come from AppUtils, keyed by the header's group.
     */
    private void bindHeader(@NonNull HeaderViewHolder holder, OpponentMatch match, int position) {
        holder.titleText.setText(AppUtils.getStatusLabel(match.getGroup()));
        holder.headerBackground.setBackground(AppUtils.getStatusBackground(match.getGroup()));
        holder.leftIcon.setBackground(AppUtils.getStatusIcon(match.getGroup()));
    }

    /**
     * The click opens the lobby for the group of the footer item bound here.
     */
    private void bindFooter(@NonNull FooterViewHolder holder, OpponentMatch match, int position) {
        if (holder.footerView != null) {
            holder.footerView.setOnClickListener(v -> openGroupScreen(match.getGroup()));
        }
    }

    /**
     * Shared binding for request, in-progress and finished rows: time text with its expiry state,
     * the type-specific subtitle and buttons, the background shape from the row's place in its
     * group, then name, record, avatar, status and level.
     */
    private void bindMatch(@NonNull BaseViewHolder holder, int position, OpponentMatch
            match) {
        MatchViewHolder matchHolder = (MatchViewHolder) holder;
        // Rows show one opponent; the type-specific binders all receive this same player.
        MPPlayer player = MPPlayer.getSingleOpponent(match.getOpponents());

        // Timestamp display with expiration warning
        String createdTime = AppUtils.getRelativeTime(match.getCreatedAtDiff());
        String expiresTxt;
        matchHolder.timeText.setText(createdTime);
        // Holders are recycled, so the text and color are reset, and the view is taken from the
        // timer's map, before any expiry styling. Finished rows always show the created time.
        matchHolder.timeText.setTextColor(ResourcesHelper.getColor(R.color.colorTextPrimary));
        timeViews.values().remove(matchHolder.timeText);
        if (!(holder instanceof FinishedViewHolder)) {
            long expiresMs = match.getExpiresAtDiff();
            if (expiresMs > 86400000) {
                // More than 24 hours left: the timer alternates between created time and expires-in
                timeViews.put(match.getId(), matchHolder.timeText);
                expiringMatches.put(match.getId(), match);
                // Registration also starts the shared timer if it is not running yet.
                startRefreshTimer();
            } else if (expiresMs > 3600000 && expiresMs <= 86400000) {
                // Less than 24 hours: warning color
                expiresTxt = String.format(ResourcesHelper.getString(R.string.stringExpiresInId), AppUtils.formatShortDuration(expiresMs));
                matchHolder.timeText.setText(expiresTxt);
                matchHolder.timeText.setTextColor(ResourcesHelper.getColor(R.color.colorTextWarning));
            } else if (expiresMs > 0) {
                // Less than 1 hour: warning color, refreshed by the timer
                expiresTxt = String.format(ResourcesHelper.getString(R.string.stringExpiresInId), AppUtils.formatDurationWithUnits(expiresMs));
                matchHolder.timeText.setText(expiresTxt);
                matchHolder.timeText.setTextColor(ResourcesHelper.getColor(R.color.colorTextWarning));
                timeViews.put(match.getId(), matchHolder.timeText);
                expiringMatches.put(match.getId(), match);
                startRefreshTimer();
            }
        }

        if (holder instanceof RequestViewHolder) {
            bindRequest((RequestViewHolder) holder, match, player);
        } else if (holder instanceof InProgressViewHolder) {
            bindInProgress((InProgressViewHolder) holder, match, player);
        } else if (holder instanceof FinishedViewHolder) {
            bindFinished((FinishedViewHolder) holder, match, player, player);
        }

        // Index of the entry after this one in matches. In matches mode position p shows
        // matches[p-1], so the next is matches[p]; in view-more mode it shows matches[p], so the
        // next is matches[p+1]. Example: view-more position 2 checks matches[3].
        int currPosition = isMatchesMode() ? position : position + 1;
        boolean isLast = isLastInGroup(match, matches, currPosition);
        // Only the first row of the view-more list gets a top-rounded shape, since that mode has
        // no header above it. The last row of a group gets a bottom-rounded shape, and a first row
        // that is also last gets the top-and-bottom shape.
        if (isFirstPosition(position) && isViewMoreMode()) {
            if (isLast)
                matchHolder.backgroundView.setBackground(ResourcesHelper.getDrawable(R.drawable.shapeRoundedTopBottomGradientId));
            else
                matchHolder.backgroundView.setBackground(ResourcesHelper.getDrawable(R.drawable.shapeRoundedTopGradientId));
        } else {
            if (isLast)
                matchHolder.backgroundView.setBackground(ResourcesHelper.getDrawable(R.drawable.shapeRoundedBottomGradientId));
            else
                matchHolder.backgroundView.setBackground(ResourcesHelper.getDrawable(R.drawable.shapeRectGradientId));
        }

        // Clears any listener left from a recycled row; taps go to detailsContainer instead.
        matchHolder.itemView.setOnClickListener(null);
        matchHolder.nameText.setText(player.getName());

        // Built from getMyWins and getMyLosses, e.g. 3 and 1 give "3 - 1".
        String recordText = match.getMyWins() + " - " + match.getMyLosses();
        matchHolder.recordText.setText(recordText);
        MPPlayer.setProfileRoundImageView(matchHolder.avatar, player.getPicture(), 100);
        MPPlayer.setPlayerStatus(matchHolder.statusIcon, player.getStatus());
        MPPlayer.setPlayerLevel(matchHolder.levelText, player.getLevel());
        matchHolder.detailsContainer.setOnClickListener(v -> openMatch(match));
    }

    /**
     * The invite built here is captured by the message button's click, so the invitation dialog
     * opens for this match id with the opponent as creator.
     */
    private void bindRequest(@NonNull RequestViewHolder holder, OpponentMatch match, MPPlayer opponent) {
        MatchInviteObject invite = new MatchInviteObject(match.getId());
        invite.setCreator(opponent);

        String tooltipText = String.format(ResourcesHelper.getString(R.string.stringFindOpponentId));
        holder.subtitleText.setText(tooltipText);

        // The cancel button shows only for cancellable matches and opens the invite dialog with
        // the match id.
        if (match.isCancellable()) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(v -> DialogHelper.showMpInviteDialog(fragmentManager, match.getId()));
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }

        // Non-playable requests hide the message button. Playable ones size its compound drawables
        // to the button dimensions and, after the debounce and a socket connect, show the
        // invitation dialog and notify the listener.
        if (!match.isPlayable()) {
            holder.messageText.setVisibility(View.GONE);
        } else {
            int width = (int) ResourcesHelper.getDimension(R.dimen.dimenButtonWidthId);
            int height = (int) ResourcesHelper.getDimension(R.dimen.dimenButtonHeightId);
            AppUtils.setScaledCompoundDrawables(holder.messageText, width, height);

            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setOnClickListener(v -> {
                if (!isClickAllowed()) return;
                SocketManager.getInstance().connect(activity, true, () -> {
                    DialogHelper.showMpInvitationDialog(fragmentManager, invite);
                    if (listener != null) {
                        listener.onMatchAction();
                    }
                });
            });
        }
    }

    /**
     * The subtitle starts as the waiting string and switches to the find-opponent string when the
     * match is playable, the only case that shows the invite button.
     */
    private void bindInProgress(@NonNull InProgressViewHolder holder, OpponentMatch
            match, MPPlayer opponent) {
        MatchInviteObject invite = new MatchInviteObject(match.getId());
        invite.setCreator(opponent);

        String subtitleText = String.format(ResourcesHelper.getString(R.string.stringWaitingId));
        holder.inviteButton.setVisibility(View.GONE);

        if (match.isPlayable()) {
            subtitleText = String.format(ResourcesHelper.getString(R.string.stringFindOpponentId));
            int width = (int) ResourcesHelper.getDimension(R.dimen.dimenButtonWidthId);
            int height = (int) ResourcesHelper.getDimension(R.dimen.dimenButtonHeightId);
            AppUtils.setScaledCompoundDrawables(holder.inviteButton, width, height);

            holder.inviteButton.setVisibility(View.VISIBLE);
            holder.inviteButton.setOnClickListener(v -> {
                if (!isClickAllowed()) return;
                SocketManager.getInstance().connect(activity, true, () -> DialogHelper.showMpInvitationDialog(fragmentManager, invite));
            });
        } else {
            holder.inviteButton.setVisibility(View.GONE);
        }

        holder.subtitleText.setText(subtitleText);
    }

    /**
     * The subtitle starts as a loss. The user in winners makes it a win, and the opponent also in
     * winners makes it a shared win. Example: winners {user, opponent} gives the shared-win
     * string; winners {opponent} keeps the loss string.
     */
    private void bindFinished(@NonNull FinishedViewHolder holder, OpponentMatch match, MPPlayer
            opponent1, MPPlayer opponent2) {
        String subtitleText = ResourcesHelper.getString(R.string.stringMatchLostId);
        boolean isWinner = match.getWinners().contains(User.getInstance().getId());

        if (isWinner) {
            subtitleText = ResourcesHelper.getString(R.string.stringMatchWonId);
            if (match.getWinners().contains(opponent1.getId())) {
                subtitleText = ResourcesHelper.getString(R.string.stringSharedWinId);
            }
        }

        holder.subtitleText.setText(subtitleText);
        holder.rematchButton.setVisibility(View.GONE);

        // Dummy opponents return before the rematch button is shown, so it stays hidden for them.
        boolean isDummy = opponent1.isDummyPlayer();
        if (isDummy)
            return;

        int width = (int) ResourcesHelper.getDimension(R.dimen.dimenButtonWidthId);
        int height = (int) ResourcesHelper.getDimension(R.dimen.dimenButtonHeightId);
        AppUtils.setScaledCompoundDrawables(holder.rematchButton, width, height);

        holder.rematchButton.setVisibility(View.VISIBLE);
        // Rematch is debounced, connects the socket, then opens the player dialog for the
        // opponent, logs the rematch and notifies the listener.
        holder.rematchButton.setOnClickListener(v -> {
            if (!isClickAllowed()) return;
            SocketManager.getInstance().connect(activity, true, () -> {
                DialogHelper.showMpPlayerDialog(fragmentManager, opponent2);
                trackRematch();
                if (listener != null) {
                    listener.onMatchAction();
                }
            });
        });
    }

    /**
     * Replaces the list and the header flags outright, then re-filters and rebinds everything;
     * flags may be null, as paginateMatches passes.
     */
    public void updateMatches(@Nullable HashMap<String, Boolean> flags, ArrayList<OpponentMatch> lastMatches) {
        LogHelper.logDebug(TAG, "updateMatches");

        this.matches = lastMatches;
        this.matchFlags = flags;

        refreshMatches();
    }

    /**
     * Drops a trailing spinner first so the null entry does not join the merged list, then appends
     * the new page. Duplicates go through a HashSet, which relies on OpponentMatch's equals and
     * hashCode and keeps no order. updateMatches then sorts again through applyFilters.
     */
    public void paginateMatches(ArrayList<OpponentMatch> newMatches) {
        LogHelper.logDebug(TAG, "paginateMatches");

        // remove loading spinner if it exists
        int lastIndex = matches.size();
        if (lastIndex > 0 && matches.get(lastIndex - 1) == null) {
            matches.remove(lastIndex - 1);
        }
        matches.addAll(newMatches);

        HashSet<OpponentMatch> set = new HashSet<>(matches);
        updateMatches(null, new ArrayList<>(set));
    }

    /**
     * Positions count from 1 for the stats row. The first pass records whether the group already
     * had a header and whether the id is present. After adding and re-filtering, the second pass
     * finds the new positions, reports a newly created header as inserted before the row, and
     * reports an existing id as changed instead of inserted.
     */
    public void addMatch(OpponentMatch match) {
        boolean hasHeader = false;
        boolean exists = false;
        int headerPos = -1;
        int itemPos = -1;
        int pos = 1;

        for (Match item : matches) {
            if (item.isHeaderItem() && item.getGroup().equals(match.getGroup())) {
                hasHeader = true;
            }
            // Entries with a null or empty id never count as the same match.
            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(match.getId())) {
                exists = true;
            }
        }
        if (!exists) {
            matches.add(match);
        }

        applyFilters();

        for (Match item : matches) {
            String id = item.getId();
            if (!TextUtils.isEmpty(id) && id.equals(match.getId())) {
                itemPos = pos;
            }
            // Checked only when the group had no header before, so an existing header is not
            // reported again.
            if (!hasHeader && item.isHeaderItem() && item.getGroup().equals(match.getGroup())) {
                headerPos = pos;
            }
            pos++;
        }
        if (headerPos != -1) {
            notifyItemInserted(headerPos);
            LogHelper.logDebug(TAG, "Header inserted At Position: " + headerPos);
        }
        if (itemPos != -1) {
            if (exists) {
                notifyItemChanged(itemPos);
                LogHelper.logDebug(TAG, "Item Changed At Position: " + itemPos);
            } else {
                notifyItemInserted(itemPos);
                LogHelper.logDebug(TAG, "Item inserted At Position: " + itemPos);
            }
        }
    }

    /**
     * Removes the entry with this id and counts every non-header, non-footer entry per group,
     * including the removed one, since counting runs on the same item after the id check.
     * Positions start at 1 for the stats row and follow the list as it was before removal.
     */
    public void removeMatch(String id) {
        int itemPos = -1;
        int pos = 1;
        int headerPos = -1;
        int footerPos = -1;
        String group = "";

        HashMap<String, Integer> groupCounter = new HashMap<>();
        for (ListIterator<OpponentMatch> i = matches.listIterator(); i.hasNext(); ) {
            Match item = i.next();
            String itemId = item.getId();
            String itemGroup = item.getGroup();
            if (itemId != null && itemId.equals(id)) {
                i.remove();
                group = itemGroup;
                itemPos = pos;
            }
            if (!item.isHeaderItem() && !item.isFooterItem()) {
                if (groupCounter.containsKey(itemGroup)) {
                    groupCounter.put(itemGroup, groupCounter.get(itemGroup) + 1);
                } else {
                    groupCounter.put(itemGroup, 1);
                }
            }
            pos++;
        }

        if (itemPos != -1) {
            notifyItemRemoved(itemPos);
            LogHelper.logDebug(TAG, "Item removed At Position: " + itemPos);
        }

        // A count of 1 means the removed match was the only one in its group, so the group's
        // header and footer go too. Example: "Finished" with only that match counts 1 and is
        // emptied; with two matches it counts 2 and stays.
        if (groupCounter.containsKey(group) && groupCounter.get(group) <= 1) {
            pos = 1;
            for (ListIterator<OpponentMatch> i = matches.listIterator(); i.hasNext(); ) {
                Match item = i.next();
                if (item.isHeaderItem() && item.getGroup().equals(group)) {
                    i.remove();
                    headerPos = pos;
                }
                if (item.isFooterItem() && item.getGroup().equals(group)) {
                    i.remove();
                    // The header above it is reported removed first, so the footer is one row up.
                    footerPos = headerPos != -1 ? pos - 1 : pos;
                }
                pos++;
            }
        }

        if (headerPos != -1) {
            notifyItemRemoved(headerPos);
            LogHelper.logDebug(TAG, "Header removed At Position: " + headerPos);
        }
        if (footerPos != -1) {
            notifyItemRemoved(footerPos);
            LogHelper.logDebug(TAG, "Footer removed At Position: " + footerPos);
        }
    }

    /**
     * Sets the new status on the opponent object in every match against that player, skipping the
     * spinner's null entry, then rebinds all rows once if any matched.
     */
    public void updateOpponentStatus(StatusObject status) {
        boolean changed = false;
        for (OpponentMatch match : matches) {
            if (match == null) {
                continue;
            }
            MPPlayer opponent = MPPlayer.getSingleOpponent(match.getOpponents());
            if (opponent != null && opponent.getId().equals(status.getId())) {
                opponent.setStatus(status.getStatus());
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * position is the index of the entry after match. The row ends its group when there is no next
     * entry, or the next is null (spinner), a header, or from another group; a following entry of
     * the same group means it is not last. Header entries are never last.
     */
    private boolean isLastInGroup(OpponentMatch match, ArrayList<OpponentMatch> matches, int position) {
        if (match.isHeaderItem())
            return false;
        if (matches.size() > position) {
            OpponentMatch next = matches.get(position);
            if (next != null) {
                if (next.isHeaderItem())
                    return true;
                else if (next.getGroup().equals(match.getGroup()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Any group other than the three names falls back to the app icon, the same one Requests uses.
     */
    public static Drawable getGroupIcon(String group) {
        switch (group) {
            case "Progress":
                return ResourcesHelper.getDrawable(R.drawable.shapeProgressIcon);
            case "Requests":
                return ResourcesHelper.getDrawable(R.drawable.shapeAppIcon);
            case "Finished":
                return ResourcesHelper.getDrawable(R.drawable.shapeFinishedIcon);
        }
        return ResourcesHelper.getDrawable(R.drawable.shapeAppIcon);
    }

    /**
     * Whole numbers print without a decimal, e.g. 75.0 gives "75"; others, such as 66.666..., go
     * through AppUtils.roundDouble with one decimal place.
     */
    private static String formatPercent(double value) {
        if (value == Math.round(value) && !Double.isInfinite(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(AppUtils.roundDouble(value, 1));
    }

    /**
     * The listener is notified after invitation and rematch actions; it may stay null, which those
     * click handlers check.
     */
    public void setListener(com.telvevel.logocore.views.multiplayer.actions.MatchActionsHost.MatchActionListener listener) {
        this.listener = listener;
    }

    /**
     * Nulling the field lets startRefreshTimer build a new timer on the next bind that needs one.
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Adapter position 0; bindMatch uses it only in view-more mode, where it is the first match
     * row.
     */
    private boolean isFirstPosition(int position) {
        return position == 0;
    }


    /**
     * Common base type so one adapter can hold every row kind; it adds nothing to ViewHolder.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        private LImageView leftIcon;
        private LTextView titleText;
        private LinearLayout headerBackground;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleTextId);
            leftIcon = itemView.findViewById(R.id.leftIconId);
            headerBackground = itemView.findViewById(R.id.headerBackgroundId);
        }
    }

    public static class StatsViewHolder extends BaseViewHolder {
        private LTextView winsText;
        private LTextView lossesText;
        private LTextView accuracyText;
        private LTextView emptyText;
        private LImageView emptyIcon;
        private LTextView findOpponentButton;
        private LTextView startButton;

        public StatsViewHolder(View itemView) {
            super(itemView);
            this.winsText = itemView.findViewById(R.id.winsTextId);
            this.lossesText = itemView.findViewById(R.id.lossesTextId);
            this.accuracyText = itemView.findViewById(R.id.accuracyTextId);
            this.emptyText = itemView.findViewById(R.id.emptyTextId);
            this.emptyIcon = itemView.findViewById(R.id.emptyIconId);
            this.findOpponentButton = itemView.findViewById(R.id.findOpponentButtonId);
            this.startButton = itemView.findViewById(R.id.startButtonId);
        }
    }

    /**
     * Views shared by request, in-progress and finished rows; bindMatch fills them for all three.
     */
    public static class MatchViewHolder extends BaseViewHolder {
        public ViewGroup detailsContainer;
        public ViewGroup backgroundView;
        public ImageView avatar;
        public AutoResizeTextView levelText;
        public LImageView statusIcon;
        public LTextView nameText;
        public LTextView subtitleText;
        public LTextView timeText;
        public LTextView recordText;
        public View divider;

        public MatchViewHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.matchBackgroundId);
            avatar = itemView.findViewById(R.id.avatarId);
            detailsContainer = itemView.findViewById(R.id.detailsContainerId);
            nameText = itemView.findViewById(R.id.nameTextId);
            levelText = itemView.findViewById(R.id.levelTextId);
            statusIcon = itemView.findViewById(R.id.statusIconId);
            subtitleText = itemView.findViewById(R.id.subtitleTextId);
            timeText = itemView.findViewById(R.id.timeTextId);
            recordText = itemView.findViewById(R.id.recordTextId);
            divider = itemView.findViewById(R.id.dividerId);
        }
    }

    public static class RequestViewHolder extends MatchViewHolder {
        public TextView messageText;
        public LImageView cancelButton;

        public RequestViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.textMessageId);
            cancelButton = itemView.findViewById(R.id.cancelButtonId);
        }
    }

    /**
     * inviteButton is looked up under the same id that RequestViewHolder uses for messageText.
     */
    public static class InProgressViewHolder extends MatchViewHolder {
        public TextView inviteButton;

        public InProgressViewHolder(View itemView) {
            super(itemView);
            inviteButton = itemView.findViewById(R.id.textMessageId);
        }
    }

    public static class FinishedViewHolder extends MatchViewHolder {
        TextView rematchButton;

        FinishedViewHolder(View itemView) {
            super(itemView);
            rematchButton = itemView.findViewById(R.id.rematchButtonId);
        }
    }

    /**
     * Extends MatchViewHolder, but its entry is null, so onBindViewHolder never binds it.
     */
    public static class SpinnerViewHolder extends MatchViewHolder {
        public ProgressBar progressBar;

        public SpinnerViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBarId);
        }
    }

    /**
     * bindFooter sets a click on footerView only when the layout lookup found it.
     */
    public static class FooterViewHolder extends BaseViewHolder {
        public View footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = itemView.findViewById(R.id.footerViewId);
        }
    }
}
