/*
 * Turns a list of packs into rows showing image, name, answer progress, a new flag and, for locked
 * packs, an unlock message built from string templates. One null entry at the end, added by
 * PacksFragment when Config.packs_more_soon_message_enabled is set, becomes a static, disabled
 * "coming soon" row. A locked pack counts as open if it sits at or before the last pack with any
 * answers. Clicking an open row saves its position for scroll restore, then asks PacksFragment to
 * load the pack.
 */
package com.telvevel.game;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.Pack;
import com.telvevel.models.PackTypesModel;
import com.telvevel.models.UserLevelsModel;
import com.telvevel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PacksListAdapter extends ArrayAdapter<Pack> {
	private ArrayList<Pack> packsList;
	private Context context;
	private Fragment fragment;
	/**
	 * Index of the last pack with at least one answer, or -1 if none; for example, answers in
	 * packs 0 and 3 give 3, so a locked pack at 2 still opens while one at 4 stays locked.
	 */
	private int unlockPacksToPostion;
	private int tid;
	private String color;

	public PacksListAdapter(Fragment fr, ArrayList<Pack> packsList, int tid) {

		super(fr.getActivity(), R.layout.packs_list_item, packsList);
		this.fragment = fr;
		this.context = fr.getActivity();
		this.packsList = packsList;
		this.tid = tid;
		color = Game.pack_types.getColor(tid);
		unlockPacksToPostion = -1;
		for (int i = 0; i < packsList.size(); i++) {
			// The null check skips the trailing "coming soon" entry.
			if (packsList.get(i) != null && packsList.get(i).getAnswersCount() > 0) {
				unlockPacksToPostion = i;
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// The placeholder row is always the last one, so only that position is disabled when the
		// message is enabled.
		return !Config.packs_more_soon_message_enabled || position != getCount() - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		View result;
		
		// The placeholder is inflated fresh and never tagged. The tag check below therefore keeps
		// a recycled placeholder from being used as a pack row.
		if (Config.packs_more_soon_message_enabled && position == getCount() - 1) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.packs_list_coming_soon, parent, false);
		} else {
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
				result = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				result = inflater.inflate(R.layout.packs_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.item   = (RelativeLayout) result.findViewById(R.id.packageitembutton);
				viewHolder.name   = (TextView) result.findViewById(R.id.packagename);
				viewHolder.new_flag   = (TextView) result.findViewById(R.id.pack_new_flag);
				viewHolder.count  = (TextView) result.findViewById(R.id.pack_logos_count);
				viewHolder.progress  = (View) result.findViewById(R.id.pack_progress);
				viewHolder.progress_indicater  = (View) result.findViewById(R.id.pack_progress_indicator);
				viewHolder.progress_value = (TextView) result.findViewById(R.id.pack_progress_value);
				viewHolder.image  = (ImageView) result.findViewById(R.id.packageimageView);
				viewHolder.shadow = (RelativeLayout) result.findViewById(R.id.shadow);
				viewHolder.playBtn = (TextView) result.findViewById(R.id.packageplaybuttonimage);
				viewHolder.message = (TextView) result.findViewById(R.id.unlocktextview);
				result.setTag(viewHolder);
			}
			
			renderItem(position, viewHolder);
		}
		return result;
	}
	private void renderItem(final int pos, ViewHolder viewHolder) {
		
		// Get the data item
		final Pack pack = packsList.get(pos);
		
		// Set image
		ImageLoader.getInstance().displayImage(pack.getSmallImageUrl(), viewHolder.image);
		
		// Set name
		viewHolder.name.setText(pack.getName());
		
		// Count answers
		int answersCount = pack.getAnswersCount();
		int totalCount = pack.getLogosCount();
		// Float division before scaling: 7 of 20 answers gives 35. With 0 logos and 0 answers the
		// NaN result casts to 0.
		int progress = (int) ((float) answersCount / totalCount * 100);
		viewHolder.progress_value.setText(progress + "%");
		viewHolder.count.setText(answersCount + "/" + totalCount);
		
		// Set progress indicator
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                progress);
		viewHolder.progress_indicater.setLayoutParams(param);
		if (answersCount >= totalCount) {
			viewHolder.progress_indicater.setBackgroundResource(R.drawable.bg_pack_progress_indicator_full);
		} else {
			viewHolder.progress_indicater.setBackgroundResource(R.drawable.bg_pack_progress_indicator);
			
		}

		// Set new flag
		viewHolder.new_flag.setVisibility(pack.hasNewFlag() && answersCount == 0 ? View.VISIBLE : View.GONE);
		
		
		if (pack.isLocked() && pos > unlockPacksToPostion) {
			// Disable click
			viewHolder.shadow.setVisibility(View.VISIBLE);
			String unlock_message = getUnlockMessage(pack);
			viewHolder.message.setText(Html.fromHtml(unlock_message));
			viewHolder.playBtn.setVisibility(View.INVISIBLE);
			viewHolder.progress.setVisibility(View.INVISIBLE);
			viewHolder.progress_value.setVisibility(View.INVISIBLE);
			// Rows are recycled: every field is set in both branches. setOnClickListener below
			// also makes the item clickable again, which undoes this line on a row reused for an
			// open pack.
			viewHolder.item.setClickable(false);
		} else {
			viewHolder.shadow.setVisibility(View.GONE);
			viewHolder.message.setText("");
			viewHolder.playBtn.setVisibility(View.VISIBLE);
			viewHolder.progress.setVisibility(View.VISIBLE);
			viewHolder.progress_value.setVisibility(View.VISIBLE);
			
			// Add OnClickListener
			viewHolder.item.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Save last opened pack position
        			Game.pref_editor.putInt("last_packed_opened_" + Game.packs.getTid(), pos);
					Game.pref_editor.commit();
	                Utils.playSound(v.getContext(), R.raw.clickbtn);
	                ((PacksFragment) fragment).loadPackLogosFragment(pack.getPid());
	            }
	        });
		}
	}
	
	/**
	 * Fills a string template for the pack's unlock method, swapping placeholders such as
	 * [remaining_answers] for values. Numbers and level names go in bold tags, which is why the
	 * caller passes the result through Html.fromHtml. Any other method gives an empty message.
	 */
	private String getUnlockMessage(Pack pack) {
		String unlock_message = "";
		switch (pack.getUnlockMethod()) {
		// 153 combines remaining answers and a level. Its type name comes from the adapter's tid,
		// while 151 takes it from the pack's own tid.
		case 153: {
			int remaining_answers = pack.getUnlockRemainingAnswersCount();
			String type_name = PackTypesModel.getNameById(tid);
			String unlock_level = UserLevelsModel.getNameById(pack.getUnlockLevel());
			// Singular noun for exactly one remaining answer, plural otherwise, including zero.
			String logos_noun = context.getResources().getString(remaining_answers == 1 ? R.string.object : R.string.object_plural);
			unlock_message = context.getString(R.string.unlock_by_answers_or_level)
					.replace("[remaining_answers]", "<b>" + remaining_answers + "</b>")
					.replace("[type_name]", "" + type_name)
					.replace("[logos_noun]", "" + logos_noun)
					.replace("[unlock_level]", "<b>" + unlock_level + "</b>");
			break;
		}
		case 151: {
			int remaining_answers = pack.getUnlockRemainingAnswersCount();
			String type_name = PackTypesModel.getNameById(pack.getTid());
			String logos_noun = context.getResources().getString(remaining_answers == 1 ? R.string.object : R.string.object_plural);
			unlock_message = context.getString(R.string.unlock_by_answers)
					.replace("[remaining_answers]", "<b>" + remaining_answers + "</b>")
					.replace("[type_name]", "" + type_name)
					.replace("[logos_noun]", "" + logos_noun);
			break;
		}
		case 152: {
			String unlock_level = UserLevelsModel.getNameById(pack.getUnlockLevel());
			unlock_message = context.getString(R.string.unlock_by_level)
					.replace("[unlock_level]", "<b>" + unlock_level + "</b>");
			break;
		}
		default:
			break;
		}
		return unlock_message;
	}
	
	/**
	 * Holds the row's child views, looked up once when the row is inflated and stored as its tag,
	 * so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout item;
		public TextView name;
		public TextView count;
		public TextView new_flag;
		public ImageView image;
		public TextView playBtn;
		public ImageView unlockBtn;
		public View progress;
		public View progress_indicater;
		public TextView progress_value;
		public TextView message;
		public RelativeLayout shadow;
	}

}
