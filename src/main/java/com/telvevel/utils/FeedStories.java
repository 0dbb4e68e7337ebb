/*
 * Builds Bundles that describe feed posts about the player's progress: asking friends about a
 * logo, levelling up, unlocking a pack and completing a pack. Each method fills a localized
 * template by replacing bracketed placeholders. It stores the result under the same five keys,
 * name, caption, description, link and picture, with the picture URL taken from the logo, the
 * level or the pack.
 */
package com.telvevel.utils;

import android.os.Bundle;

import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.models.Logo;
import com.telvevel.models.Pack;
import com.telvevel.models.UserLevel;

public class FeedStories
{
	public static Bundle getAskFriendsStory(Logo logo)
	{
		// The logo's pack supplies the [pack] text, and the logo's order number fills [num].
		Pack pack = Game.packs.getPack(logo.getPid());
		String title = Res.getString(R.string.fb_ask_friends_title);
		String caption = Res.getString(R.string.fb_ask_friends_caption);
		caption = caption
					.replace("[pack]", pack.getPromotionName())
					.replace("[num]", "" + logo.getOrder());
		String description = Res.getString(R.string.fb_ask_friends_description);

		Bundle story = new Bundle();
		story.putString("name", title);
		story.putString("caption", caption);
		story.putString("description", description);
		story.putString("link", "https://game.example/");
		story.putString("picture", logo.getFeedImageUrl());

		return story;
	}

	public static Bundle getLevelUpStory(int level)
	{
		// [actor] comes from getActor(), so a player with no first name still gets a readable
		// title.
		String title = Res.getString(R.string.fb_level_up_title).replace("[actor]", getActor());
		String caption = Res.getString(R.string.fb_level_up_caption).replace("[level]", "" + level);

		Bundle story = new Bundle();
		story.putString("name", title);
		story.putString("caption", caption);
		story.putString("description", " ");
		story.putString("link", "https://game.example/");
		story.putString("picture", UserLevel.getImageUrl(level));

		return story;
	}

	public static Bundle getPackUnlockStory(Pack pack)
	{
		// Both placeholders are replaced in one chain; the completion story below has the same
		// shape but uses the completion image.
		String title = Res.getString(R.string.fb_pack_unlock_title).replace("[actor]", getActor())
																   .replace("[pack]", pack.getPromotionName());

		Bundle story = new Bundle();
		story.putString("name", title);
		story.putString("caption", "<b></b>");
		story.putString("description", " ");
		story.putString("link", "https://game.example/");
		story.putString("picture", pack.getLargeImageUrl());

		return story;
	}

	public static Bundle getPackCompleteStory(Pack pack)
	{
		String title = Res.getString(R.string.fb_pack_complete_title).replace("[actor]", getActor())
				   													 .replace("[pack]", pack.getPromotionName());

		Bundle story = new Bundle();
		story.putString("name", title);
		story.putString("caption", "<b></b>");
		story.putString("description", " ");
		story.putString("link", "https://game.example/");
		story.putString("picture", pack.getLargeCompletionImageUrl());

		return story;
	}

	/**
	 * Returns the user's first name, or the localized substitute string when the name is null or
	 * empty.
	 */
	public static String getActor()
	{
		String first_name = Game.user.getFirst_name();
		first_name = first_name == null || first_name.equals("") ? Res.getString(R.string.fb_first_name_substitute) : first_name;
		return first_name;
	}
}
