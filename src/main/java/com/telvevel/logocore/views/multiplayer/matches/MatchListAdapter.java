/*
 * Builds the match list shown against one opponent, grouped into Requests, Progress and Finished
 * sections, each with a header row. The constructor and updateMatches run the same pipeline on the
 * given list in place. First they drop rows of any other group, then they add or drop header rows
 * so each non-empty group has exactly one, and finally they sort by group, header, playability and
 * creation time. getItemViewType maps each row to a holder type by its group and whether it has an
 * id, and onBindViewHolder fills that holder, with accept and decline buttons on requests. Scores
 * and results are read for the current user and the given opponent.
 */
package com.telvevel.logocore.views.multiplayer.matches;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.ads.SocketManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.TimeFormatter;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.dialogs.DialogHelper;
import com.telvevel.logocore.views.multiplayer.dialogs.RematchDialog;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

public class MatchListAdapter extends RecyclerView.Adapter<MatchListAdapter.BaseHolder>
{
    /**
     * Taken from the dialog at construction time and used as the context when the socket is
     * connected on accept.
     */
    private Activity activity;

    /**
     * The same list object that was passed in; the constructor and updateMatches remove, add and
     * reorder its entries.
     */
    private ArrayList<Match> matches;
    /**
     * The opponent. Its name fills the titles, and its id selects the opponent score and the draw
     * case.
     */
    private MPPlayer player;
    private RematchDialog fragment;

    /**
     * The current user, whose id selects the user's own score and the won case.
     */
    private User user;

    public MatchListAdapter(RematchDialog fragment, MPPlayer player, ArrayList<Match> matches)
    {
        this.player = player;
        this.user = User.getInstance();

        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.matches = matches;

        // Order matters. Unknown and null groups are removed first, so no header is made for them
        // and the sort never meets a null group, whose equals call would throw. Headers are
        // appended at the end of the list, so sorting must come last to move each one to the top
        // of its group.
        removeUnknownGroups(matches);
        insertHeaders(this.matches);
        sortMatches(this.matches);
    }

    private void removeUnknownGroups(ArrayList<Match> matches)
    {
        // Keeps only rows whose group is one of the three known names; a null group is removed as
        // well.
        ListIterator iterator = matches.listIterator();
        while (iterator.hasNext())
        {
            Match item = (Match) iterator.next();
            String group = item.getGroup();
            if (group != null && (group.equals("Requests") ||
                    group.equals("Progress") ||
                    group.equals("Finished")))
            {
                continue;
            }
            iterator.remove();
        }
    }

    private void sortMatches(ArrayList<Match> matches)
    {
        // Orders the groups Requests, then Progress, then Finished. Within a group the header
        // comes first; in Progress, playable matches come before waiting ones; after that, the
        // larger createdAt comes first.
        Collections.sort(matches, (first, second) -> {
            String firstGroup = first.getGroup();
            String secondGroup = second.getGroup();

            if (firstGroup.equals(secondGroup))
            {
                if (first.isHeaderItem())
                    return -1;
                else if (second.isHeaderItem())
                    return 1;

                if (firstGroup.equals("Progress") && first.isPlayable() && !second.isPlayable())
                {
                    return -1;
                }
                if (secondGroup.equals("Progress") && second.isPlayable() && !first.isPlayable())
                {
                    return 1;
                }

                // newest matches first
                long firstAt = first.getCreatedAt();
                long secondAt = second.getCreatedAt();
                // For example, firstAt 200 and secondAt 100 returns -1, so the match created at
                // 200 is placed before the one at 100. Equal times return 0 and keep their input
                // order, since Collections.sort is stable.
                return (secondAt < firstAt ? -1 : (secondAt == firstAt ? 0 : 1));
            }
            else
            {
                // Groups are compared by rank along this chain. For example, Progress against
                // Finished passes both Requests tests and returns -1 at the first Progress check.
                if (firstGroup.equals("Requests"))
                    return -1;
                else if (secondGroup.equals("Requests"))
                    return 1;
                else if (firstGroup.equals("Progress"))
                    return -1;
                else if (secondGroup.equals("Progress"))
                    return 1;
                else if (firstGroup.equals("Finished"))
                    return -1;
                else if (secondGroup.equals("Finished"))
                    return 1;

                return 0;
            }
        });
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position)
    {
        final Match match = matches.get(position);

        // The holder class was chosen in onCreateViewHolder from getItemViewType, so each branch
        // here serves one view type.
        if (holder instanceof HeaderHolder)
        {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleText.setText(groupTitle(match.getGroup()));

            if (headerHolder.iconView != null)
                headerHolder.iconView.setBackground(MatchesAdapter.getGroupIcon(match.getGroup()));
        }
        else if (holder instanceof InviteHolder)
        {
            InviteHolder inviteHolder = (InviteHolder) holder;
            String remainingTime = TimeFormatter.formatElapsed(match.getExpiresAtDiff(), 2);
            inviteHolder.titleText.setText(String.format(ResourcesHelper.getString(R.string.mp_match_expires_in), remainingTime));
            inviteHolder.messageText.setText(String.format(ResourcesHelper.getString(R.string.mp_play_against), player.getName()));
            inviteHolder.statusText.setText(ResourcesHelper.getString(R.string.mp_status_playable));

            final int iconSize = (int) ResourcesHelper.getDimension(R.dimen.button_icon_size);
            final int iconMargin = (int) ResourcesHelper.getDimension(R.dimen.button_icon_margin);

            AppUtils.setScaledCompoundDrawables(inviteHolder.acceptButton, iconSize, iconMargin);
            // Accept connects the socket. The callback passed to connect then shows the invite
            // dialog for this match's id and dismisses the dialog that owns this list.
            inviteHolder.acceptButton.setOnClickListener(v -> {
                if (fragment != null)
                    SocketManager.getInstance().connect(this.activity, true,
                            () -> {
                                MatchInviteObject invite = new MatchInviteObject(match.getId());
                                DialogHelper.showMatchInviteDialog(fragment.getFragmentManager(), invite);
                                fragment.dismissDialog();
                            });
            });

            // Decline does not change the list itself; it opens a dialog keyed by this match's id.
            inviteHolder.declineButton.setOnClickListener(v -> {
                DialogHelper.showMpInviteDialog(fragment.getFragmentManager(), match.getId());
            });
        }
        else if (holder instanceof ActiveMatchHolder)
        {
            ActiveMatchHolder activeHolder = (ActiveMatchHolder) holder;
            String remainingTime = TimeFormatter.formatElapsed(match.getExpiresAtDiff(), 2);

            // Both branches set every visibility, because a recycled holder may still carry the
            // layout of the other state. Playable rows show the time and the play button, while
            // waiting rows show the score and the button layout instead.
            if (match.isPlayable())
            {
                activeHolder.statusText.setText(ResourcesHelper.getString(R.string.mp_status_playable));
                activeHolder.titleText.setText(String.format(ResourcesHelper.getString(R.string.mp_play_against), player.getName()));
                activeHolder.timeText.setText(String.format(ResourcesHelper.getString(R.string.mp_match_expires_in), remainingTime));

                final int iconSize = (int) ResourcesHelper.getDimension(R.dimen.button_icon_size);
                final int iconMargin = (int) ResourcesHelper.getDimension(R.dimen.button_icon_margin);

                activeHolder.timeText.setVisibility(View.VISIBLE);
                AppUtils.setScaledCompoundDrawables(activeHolder.actionButton, iconSize, iconMargin);
                activeHolder.actionButton.setVisibility(View.VISIBLE);

                activeHolder.scoreLayout.setVisibility(View.GONE);
                activeHolder.buttonLayout.setVisibility(View.GONE);
            }
            else
            {
                activeHolder.statusText.setText(ResourcesHelper.getString(R.string.mp_status_waiting));
                activeHolder.playerScoreText.setText(match.getPlayerScore(user.getId()));
                // Waiting rows fold the remaining time into the title, because the separate time
                // text is hidden in this state.
                activeHolder.titleText.setText(String.format(ResourcesHelper.getString(R.string.mp_waiting_for_opponent), player.getName(), remainingTime));

                activeHolder.scoreLayout.setVisibility(View.VISIBLE);
                activeHolder.buttonLayout.setVisibility(View.VISIBLE);

                activeHolder.timeText.setVisibility(View.GONE);
                activeHolder.actionButton.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof EmptyHolder)
        {
            // Finished rows use EmptyHolder, which adds no views, so the row is filled through its
            // MatchHolder fields.
            MatchHolder matchHolder = (MatchHolder) holder;
            long elapsed = System.currentTimeMillis() - match.getCreatedAtDiff();
            String historyTime = TimeFormatter.formatElapsed(elapsed, 2);
            matchHolder.titleText.setText(String.format(ResourcesHelper.getString(R.string.mp_match_played_ago), historyTime));

            // Lost is the default. Rejected and Expired are checked before the winners, so such a
            // match never shows as won. If the winners hold both the user and the opponent, draw
            // overrides won; winners holding only the opponent's id leave the row as lost.
            String status = ResourcesHelper.getString(R.string.mp_result_lost);
            Drawable background = ResourcesHelper.getDrawable(R.drawable.match_lost_bg);

            if (match.getStatus().equals("Rejected"))
            {
                status = ResourcesHelper.getString(R.string.mp_result_rejected);
                background = ResourcesHelper.getDrawable(R.drawable.match_rejected_bg);
            }
            else if (match.getStatus().equals("Expired"))
            {
                status = ResourcesHelper.getString(R.string.mp_result_expired);
                background = ResourcesHelper.getDrawable(R.drawable.match_expired_bg);
            }
            else if (match.getWinners().contains(user.getId()))
            {
                status = ResourcesHelper.getString(R.string.mp_result_won);
                background = ResourcesHelper.getDrawable(R.drawable.match_won_bg);

                if (match.getWinners().contains(player.getId()))
                {
                    status = ResourcesHelper.getString(R.string.mp_result_draw);
                    background = ResourcesHelper.getDrawable(R.drawable.match_draw_bg);
                }
            }

            matchHolder.statusText.setText(status);
            matchHolder.container.setBackground(background);
            matchHolder.playerScoreText.setText(match.getPlayerScore(user.getId()));
            matchHolder.opponentScoreText.setText(match.getPlayerScore(player.getId()));
        }
    }

    @Override
    public int getItemCount()
    {
        return matches.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        final Match match = matches.get(position);
        String group = match.getGroup();

        // Header rows are recognized by an empty id, not by isHeaderItem. Every other row gets a
        // type per group: 1 for active, 2 for request, 3 for finished. These numbers must match
        // the cases in onCreateViewHolder.
        switch (group)
        {
            case "Progress":
                if (TextUtils.isEmpty(match.getId()))
                    return 0;
                else
                    return 1;

            case "Requests":
                if (TextUtils.isEmpty(match.getId()))
                    return 0;
                else
                    return 2;

            case "Finished":
                if (TextUtils.isEmpty(match.getId()))
                    return 0;
                else
                    return 3;
        }
        // Reached only by a group outside the three names, and removeUnknownGroups takes such rows
        // out before any binding.
        return -1;
    }

    private void insertHeaders(ArrayList<Match> matches)
    {
        // Each list holds distinct group names: groupExists those with at least one real match,
        // headerExists those with at least one header row.
        ArrayList<String> groupExists = new ArrayList<>();
        ArrayList<String> headerExists = new ArrayList<>();

        for (Match temp : matches)
        {
            String group = temp.getGroup();
            if (temp.isHeaderItem())
            {
                if (!headerExists.contains(group))
                    headerExists.add(group);
            }
            else
            {
                if (!groupExists.contains(group))
                    groupExists.add(group);
            }
        }

        // add a header for every group that has items
        for (String group : groupExists)
        {
            if (!headerExists.contains(group))
            {
                // A new header row carries only a group and the header flag. It is appended at the
                // end and moved into place later by sortMatches.
                Match headerItem = new Match();
                headerItem.setGroup(group);
                headerItem.setHeaderItem(true);
                matches.add(headerItem);
                headerExists.add(group);
            }
        }

        // drop headers of groups without items
        for (String header : headerExists)
        {
            // For example, two Finished matches plus a Progress header with no Progress matches
            // yields a new Finished header and removes the Progress header.
            if (!groupExists.contains(header))
            {
                ListIterator iterator = matches.listIterator();
                while (iterator.hasNext())
                {
                    Match match = (Match) iterator.next();
                    if (match.isHeaderItem())
                    {
                        if (match.getGroup().equals(header))
                        {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseHolder holder = null;
        View view = null;

        // Types come from getItemViewType: 0 for a header, 1 for an active match, 2 for a request,
        // 3 for a finished match.
        switch (viewType)
        {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_header, parent, false);
                holder = new HeaderHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_active, parent, false);
                holder = new ActiveMatchHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_request, parent, false);
                holder = new InviteHolder(view);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_finished, parent, false);
                holder = new EmptyHolder(view);
                break;
        }

        return holder;
    }

    public void updateMatches(ArrayList<Match> matches)
    {
        // Runs the same in-place pipeline as the constructor on the new list, then redraws all
        // rows.
        this.matches = matches;
        removeUnknownGroups(this.matches);
        insertHeaders(this.matches);
        sortMatches(this.matches);
        notifyDataSetChanged();
    }

    private String groupTitle(String group)
    {
        switch (group)
        {
            case "Requests":
                return ResourcesHelper.getString(R.string.mp_group_requests);

            case "Progress":
                return ResourcesHelper.getString(R.string.mp_group_progress);

            case "Finished":
                return ResourcesHelper.getString(R.string.mp_group_finished);
        }

        // Any other group gets an empty title.
        return "";
    }

    public static class BaseHolder extends RecyclerView.ViewHolder
    {
        public BaseHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class HeaderHolder extends BaseHolder
    {
        public LTextView titleText;
        public ImageView iconView;

        public HeaderHolder(View itemView)
        {
            super(itemView);
            titleText = (LTextView) itemView.findViewById(R.id.header_title);
            iconView = (ImageView) itemView.findViewById(R.id.header_icon);
        }
    }

    /**
     * Views shared by all match rows. Subclasses add the views their layout has, and EmptyHolder
     * uses these fields as they are.
     */
    public static class MatchHolder extends BaseHolder
    {
        public LinearLayout container;

        public LTextView statusText;
        public LTextView titleText;

        public LTextView playerScoreText;
        public LTextView opponentScoreText;

        public MatchHolder(View itemView)
        {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.match_container);
            statusText = (LTextView) itemView.findViewById(R.id.match_status_text);
            titleText = (LTextView) itemView.findViewById(R.id.match_title_text);
            playerScoreText = (LTextView) itemView.findViewById(R.id.player_score_text);
            opponentScoreText = (LTextView) itemView.findViewById(R.id.opponent_score_text);
        }
    }

    public static class ActiveMatchHolder extends MatchHolder
    {
        public LTextView timeText;
        public LButton actionButton;

        public LinearLayout scoreLayout;
        public LinearLayout buttonLayout;

        public ActiveMatchHolder(View itemView)
        {
            super(itemView);
            timeText = (LTextView) itemView.findViewById(R.id.time_text);
            actionButton = (LButton) itemView.findViewById(R.id.play_button);
            scoreLayout = (LinearLayout) itemView.findViewById(R.id.score_layout);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.button_layout);
        }
    }

    public static class InviteHolder extends MatchHolder
    {
        public LButton acceptButton;
        public LImageView declineButton;
        public LTextView messageText;

        public InviteHolder(View itemView)
        {
            super(itemView);
            // Looks up the same play_button id as ActiveMatchHolder, but in the request layout.
            acceptButton = (LButton) itemView.findViewById(R.id.play_button);
            declineButton = (LImageView) itemView.findViewById(R.id.decline_button);
            messageText = (LTextView) itemView.findViewById(R.id.info_text);
        }
    }

    public static class EmptyHolder extends MatchHolder
    {
        public EmptyHolder(View itemView)
        {
            super(itemView);
        }
    }
}
