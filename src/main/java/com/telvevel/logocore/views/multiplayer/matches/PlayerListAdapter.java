/*
 * Shows the players of a match with a name, an avatar and a status text colored by that status.
 * mergePlayers folds in a participant list received later and then redraws. Known players get the
 * new status, unknown ones fill placeholder rows, and the current user is skipped.
 */
package com.telvevel.logocore.views.multiplayer.matches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.PlayerHolder>
{
    /**
     * mergePlayers only replaces entries and never adds any, so the row count stays at the size of
     * the list passed in.
     */
    private ArrayList<MPPlayer> players;

    public PlayerListAdapter(ArrayList<MPPlayer> players)
    {
        this.players = players;
    }

    @Override
    public void onBindViewHolder(PlayerHolder holder, int position)
    {
        final MPPlayer player = players.get(position);

        holder.nameText.setText(player.getName());
        holder.statusText.setText(player.getStatus());
        holder.statusText.setTextColor(statusColor(player.getStatus()));
        MPPlayer.setProfileRoundImageView(holder.avatarImage, player.getPicture(), 50);
    }

    private int statusColor(String status)
    {
        // A case-insensitive match on four status names; any other text gets the waiting color.
        if (status.equalsIgnoreCase("Waiting"))
            return ResourcesHelper.getColor(R.color.status_waiting);
        else if (status.equalsIgnoreCase("In Game"))
            return ResourcesHelper.getColor(R.color.status_in_game);
        else if (status.equalsIgnoreCase("Joined"))
            return ResourcesHelper.getColor(R.color.status_joined);
        else if (status.equalsIgnoreCase("Finished"))
            return ResourcesHelper.getColor(R.color.status_finished);

        return ResourcesHelper.getColor(R.color.status_waiting);
    }

    public class PlayerHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarImage;
        private LTextView nameText;
        private LTextView statusText;

        public PlayerHolder(View itemView)
        {
            super(itemView);
            nameText = (LTextView) itemView.findViewById(R.id.player_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.player_avatar);
            statusText = (LTextView) itemView.findViewById(R.id.info_text);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.players.size();
    }

    @Override
    public PlayerHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
        return new PlayerHolder(view);
    }

    public void mergePlayers(ArrayList<MPPlayer> participants)
    {
        for (MPPlayer temp : participants)
        {
            // Null entries and the current user are skipped, so the user is never merged into the
            // list.
            if (temp == null || temp.getId().equals(User.getInstance().getId()))
                continue;

            boolean found = false;
            // Every row with a matching id takes the new status; the loop does not stop at the
            // first match.
            for (MPPlayer player : this.players)
            {
                if (player.getId().equals(temp.getId()))
                {
                    player.setStatus(temp.getStatus());
                    found = true;
                }
            }

            // a new player takes the first free placeholder slot
            if (!found)
            {
                // If no placeholder is left, the new player is dropped. For example, rows [A,
                // dummy, dummy] merged with [A, B, C, D] become [A, B, C], and D is not shown.
                for (int i = 0; i < this.players.size(); i++)
                {
                    if (this.players.get(i).isDummyPlayer())
                    {
                        this.players.set(i, temp);
                        break;
                    }
                }
            }
        }

        // One full redraw after all participants are merged.
        this.notifyDataSetChanged();
    }
}
