/*
 * Shows a leaderboard of friends in a RecyclerView. onCreateViewHolder inflates a score row whose
 * views ScoreHolder caches, and onBindViewHolder fills in the name, avatar, rank, level and score
 * of the friend at that position and highlights the current user. updateFriends swaps in a new
 * list and redraws every row, and both callbacks leave a crash-report breadcrumb.
 */
package com.telvevel.logocore.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class ScoresListAdapter extends RecyclerView.Adapter<ScoresListAdapter.ScoreHolder> {
    private ArrayList<Friend> friends;
    public Context context;

    public ScoresListAdapter(Context context, ArrayList<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    public static class ScoreHolder extends RecyclerView.ViewHolder {
        public TextView rankText, levelText, scoreText, nameText;
        public ImageView avatarImage;
        public View rowView;

        public ScoreHolder(View view) {
            super(view);

            rowView = view.findViewById(R.id.score_row);
            avatarImage = view.findViewById(R.id.player_picture);
            nameText = view.findViewById(R.id.player_name);
            levelText = view.findViewById(R.id.player_level);
            scoreText = view.findViewById(R.id.player_score);
            rankText = view.findViewById(R.id.player_rank);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ScoreHolder holder, int i) {
        CrashReporter.logBreadcrumb("ScoresListAdapter", "OnBindViewHolder");
        Friend friend = friends.get(i);

        AppUtils.loadPlayerImage(friend.getPicture(), holder.avatarImage);

        String name = friend.getName();
        holder.nameText.setText(name);

        if (holder.rowView != null) {
            // Highlighting needs more than one entry, so a list holding only the current user uses
            // the normal background.
            if (friends.size() > 1 && friend.getId().equals(User.getInstance().getId())) {
                holder.rowView.setBackgroundResource(R.drawable.bg_score_row_current_user);
            } else {
                holder.rowView.setBackgroundResource(R.drawable.bg_score_row);
            }
        }

        if (holder.rankText != null) {
            // Made visible on every bind, because a recycled row may have been hidden for a
            // previous friend.
            holder.rankText.setVisibility(View.VISIBLE);

            // The default rank is the 1-based position, e.g. index 0 shows "#1".
            String rank = String.valueOf(i + 1);

            if (AuthHelper.isGoogleLoggedIn()) {
                // When signed in with Google, the current user's row at index 25 or later shows
                // the friend's stored rank instead of the position, e.g. index 30 with rank 412
                // shows "#412".
                if (i >= 25 && friend.getId().equals(User.getInstance().getId())) {
                    rank = String.valueOf(friend.getRank());
                }

                // A rank of zero or less hides the text but keeps its space, since an INVISIBLE
                // view still takes part in layout.
                if (friend.getRank() <= 0) {
                    holder.rankText.setVisibility(View.INVISIBLE);
                }
            }

            holder.rankText.setText("#" + rank);
        }

        if (holder.levelText != null) {
            holder.levelText.setText("" + friend.getLevel());
        }

        // A config value of 2 selects the solved-count text and any other value shows points; each
        // fills [score] in its string.
        if (Config.user_significant_value == 2) {
            holder.scoreText.setText(context.getString(R.string.solved_count_score).replace("[score]", "" + friend.getSolvedCount()));
        } else {
            holder.scoreText.setText(context.getString(R.string.points_score).replace("[score]", "" + friend.getScore()));
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @NonNull
    @Override
    public ScoreHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        CrashReporter.logBreadcrumb("ScoresListAdapter", "OnCreateViewHolder");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.scores_list_item, viewGroup, false);

        return new ScoreHolder(view);
    }

    public void updateFriends(ArrayList<Friend> friends) {
        this.friends = friends;
        // The whole list is rebound, since no finer change is reported.
        this.notifyDataSetChanged();
    }
}
