/*
 * Shows friends in a RecyclerView, lets the user pick at most one of them, and narrows the list
 * with a name search. The adapter's friends field holds whatever rows are on screen. FriendFilter
 * publishes its results by replacing that field, and it keeps its own reference to the full list,
 * which updateFriends refreshes along with the shown list. A tap toggles the friend in
 * selectedFriends, redraws all rows and reports the friend to the FriendClickListener. applyStatus
 * changes a friend's status in place and redraws.
 */
package com.telvevel.logocore.views.multiplayer.matches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendHolder> implements Filterable
{
    private static final String TAG = com.telvevel.logocore.views.multiplayer.MPPlayFragment.class.getSimpleName();

    /**
     * Called after each tap, once the selection has changed. It may be null, in which case a tap
     * only changes the highlight.
     */
    private FriendClickListener listener;
    /**
     * Rows currently shown, indexed by adapter position. After a search this is the filtered list,
     * not the full one.
     */
    private ArrayList<MPFriend> friends;
    /**
     * Matched to friends by id in isSelected. A tap on an unselected friend replaces this with a
     * new list holding only that friend, so it never holds more than one entry.
     */
    private ArrayList<MPFriend> selectedFriends;
    private FriendFilter filter;

    public FriendListAdapter(FriendClickListener listener, ArrayList<MPFriend> friends)
    {
        this.listener = listener;
        this.friends = friends;
        this.selectedFriends = new ArrayList<>();
    }

    @Override
    public Filter getFilter()
    {
        // Created once; it filters the full list, which updateFriends keeps current, not the one
        // currently shown.
        if (this.filter == null)
            this.filter = new FriendFilter(this, friends);

        return this.filter;
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position)
    {
        LogHelper.logDebug(TAG, "onBindView called!: " + position);
        final MPFriend friend = friends.get(position);

        holder.nameText.setText(friend.getName());
        MPPlayer.setProfileRoundImageView(holder.avatarImage, friend.getPicture(), 100);
        MPPlayer.setPlayerStatus(holder.statusIcon, friend.getStatus());
        MPPlayer.setPlayerLevel(holder.levelText, friend.getLevel());

        // Holders are recycled, so unselected rows must have their background cleared; otherwise a
        // row reused from a selected friend would keep its highlight.
        if (this.isSelected(friend))
            holder.itemView.setBackground(ResourcesHelper.getDrawable(R.drawable.friend_selected_bg));
        else
            holder.itemView.setBackgroundResource(0);

        holder.rowLayout.setOnClickListener(view -> {
            if (!this.isSelected(friend))
            {
                // Replacing the list instead of adding to it drops any earlier pick, which makes
                // this a single selection.
                selectedFriends = new ArrayList<>();
                selectedFriends.add(friend);
                holder.itemView.setBackground(ResourcesHelper.getDrawable(R.drawable.friend_selected_bg));
            }
            else
            {
                selectedFriends.remove(friend);
                holder.itemView.setBackgroundResource(0);
            }

            // Rebinds every row so that the previously selected friend, drawn by another holder,
            // loses its highlight; the background calls above only touch this row.
            this.notifyDataSetChanged();

            if (this.listener != null)
                this.listener.onFriendSelected(friend);
        });
    }

    public static class FriendHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarImage;
        private LTextView nameText;
        private AutoResizeTextView levelText;
        private LImageView statusIcon;

        private RelativeLayout rowLayout;

        public FriendHolder(View itemView)
        {
            super(itemView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.friend_row);
            nameText = (LTextView) itemView.findViewById(R.id.player_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.player_avatar);
            statusIcon = (LImageView) itemView.findViewById(R.id.player_status_icon);
            levelText = (AutoResizeTextView) itemView.findViewById(R.id.player_level);
        }
    }

    public interface FriendClickListener
    {
        void onFriendSelected(MPFriend friend);
    }

    @Override
    public int getItemCount()
    {
        return this.friends.size();
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new FriendHolder(view);
    }

    private boolean isSelected(MPFriend friend)
    {
        for (MPFriend f : this.selectedFriends)
        {
            // Compares ids, so a friend object that arrives again through updateFriends still
            // counts as selected if its id matches.
            if (f.getId().equals(friend.getId()))
                return true;
        }

        return false;
    }

    public void updateFriends(ArrayList<MPFriend> friends)
    {
        // The filter holds its own reference to the full list, and it is updated here so later
        // searches run on the new data. A search already on screen is not reapplied: the whole new
        // list is shown.
        this.friends = friends;
        if (this.filter != null)
            this.filter.friends = friends;
        this.notifyDataSetChanged();
    }

    private static class FriendFilter extends Filter
    {
        private FriendListAdapter adapter;
        private ArrayList<MPFriend> friends;

        public FriendFilter(FriendListAdapter adapter, ArrayList<MPFriend> friends)
        {
            this.adapter = adapter;
            this.friends = friends;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence)
        {
            FilterResults filterResults = new FilterResults();
            // A null or empty query yields the full list itself, which clears the search.
            if (charSequence != null && charSequence.length() > 0)
            {
                // Both the query and the names are upper-cased, so the match is a case-insensitive
                // substring test. For example, the query "an" becomes "AN" and matches "Dana"
                // through "DANA".
                charSequence = charSequence.toString().toUpperCase();
                ArrayList<MPFriend> filtered = new ArrayList<>();

                for (int i = 0; i < this.friends.size(); i++)
                {
                    if (this.friends.get(i).getName().toUpperCase().contains(charSequence))
                    {
                        // The filtered list holds the same friend objects as the full list, so a
                        // status set on one of them is seen through both lists.
                        filtered.add(this.friends.get(i));
                    }
                }

                filterResults.count = filtered.size();
                filterResults.values = filtered;
            } else
            {
                filterResults.count = this.friends.size();
                filterResults.values = this.friends;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults)
        {
            // Replaces the adapter's shown list rather than copying into it; getItemCount and
            // onBindViewHolder then work on the result.
            this.adapter.friends = (ArrayList<MPFriend>) filterResults.values;
            this.adapter.notifyDataSetChanged();
        }
    }

    public void applyStatus(StatusObject data)
    {
        // Walks only the list currently shown, so a friend hidden by a search is not updated.
        // Every row with a matching id gets the new status and triggers a full redraw.
        for (MPPlayer friend : friends)
        {
            if (friend.getId().equals(data.getId()))
            {
                friend.setStatus(data.getStatus());
                this.notifyDataSetChanged();
            }
        }
    }
}
