/*
 * Fills the rows of a scoreboard list, one Friend per row, in list order. Views are inflated once
 * and then reused through a ViewHolder stored in each view's tag. Each time a row is bound, every
 * field and background is set again, so a reused view keeps nothing from the friend it showed
 * before. The current user's row gets a "you" label and its own background.
 */
package com.telvevel.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.models.Friend;
import com.telvevel.models.Game;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ScoresListAdapter extends ArrayAdapter<Friend>
{
	public static final String TAG = "ScoreboardListAdapter";
	private Context context;

	/**
	 * The same list handed to the superclass; getView reads rows from it directly, so it must stay
	 * in step with the adapter's contents.
	 */
	private ArrayList<Friend> friendlist;
	
	public ScoresListAdapter(Context context, ArrayList<Friend> friendlist)
	{
		super(context, R.layout.scoreboard_item, friendlist);
		this.context = context;
		this.friendlist = friendlist;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder
	{
		public View wrapper;
		public ImageView picture;
		public TextView name;
		public TextView level;
		public TextView score;
		public TextView rank;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		
		if (convertView == null)
		{
			LayoutInflater layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = layoutInflater.inflate(R.layout.scoreboard_item, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.wrapper = convertView.findViewById(R.id.scoreboard_item);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.level = (TextView) convertView.findViewById(R.id.level);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Friend friend = (Friend) friendlist.get(position);
		
		// Only ids above 1 get a profile picture. For the rest, any pending load that a reused
		// view started for an earlier row is cancelled before the image is cleared; otherwise that
		// load could still finish into this row.
		if (friend.getFuid() > 1)
		{
			// get a picture from facebook
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.displayImage(Utils.fbProfilePictureUrl(friend.getFuid()), viewHolder.picture);
		}
		else
		{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.picture);
			viewHolder.picture.setImageDrawable(null);
		}
		
		String name = friend.getFirstname();
		
		// if the friend is myself...
		if (friend.getFuid() == Game.user.getUid())
		{
			name = context.getString(R.string.scoreboard_you);
			viewHolder.wrapper.setBackgroundResource(R.drawable.scoreboard_item_you_bg);
		}
		else
		{
			viewHolder.wrapper.setBackgroundResource(R.drawable.scoreboard_item_bg);
		}
		
		// get the rank number
		viewHolder.rank.setText(position + 1 + ""); // position is 0-based, rank is 1-based
		
		viewHolder.level.setText(friend.getLevel() + "");

		viewHolder.name.setText(name);
		
		// display localizable string, replace marker with the actual score number
		String str = context.getString(R.string.scoreboard_points);
		// Example: a score of 350 turns the "[score]" marker in the localized string into "350",
		// wherever the marker sits in the text.
		String str_reformated = str.replace("[score]", friend.getScore() + "");
		viewHolder.score.setText(str_reformated);
		
		return convertView;
	}
}
