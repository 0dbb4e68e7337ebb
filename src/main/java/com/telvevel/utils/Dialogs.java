/*
 * Builds and shows the game's modal dialogs: static factory methods create a dialog fragment, pass
 * it its inputs through setters, and show it under a fixed tag on a FragmentManager, mostly
 * through showSuppressStateLoss. Each nested dialog inflates its own layout in onCreateView and
 * wires buttons that close it with dismissAllowingStateLoss. Buttons also call back into
 * LogoFragment, into listeners, or into helpers fetched by casting the host activity. Plain values
 * such as a level, clue number or amount are written in onSaveInstanceState and read back from the
 * saved Bundle, while activities, fragments and listeners live only in fields. Sharing goes
 * through publishStory, which asks FbHelper for a login and then opens a Facebook feed dialog, and
 * sendRequestDialog records the friends who were invited.
 */
package com.telvevel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ca.lanrator.crosspromote.CrossPromoteHelper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.telvevel.billing.BillingHelper;
import com.telvevel.billing.ProductDetails;
import com.telvevel.game.LogoFragment;
import com.telvevel.game.StatsListAdapter;
import com.telvevel.helpers.AnalyticsHelper;
import com.telvevel.helpers.FbHelper;
import com.telvevel.helpers.FyberHelper;
import com.telvevel.helpers.GameResetHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.Locale;
import com.telvevel.models.Pack;
import com.telvevel.models.PackType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Groups static factory methods and nested dialog fragment classes; all of its members are reached
 * statically.
 */
public class Dialogs {
	public static final String TAG = "Dialogs";

	/**
	 * A null activity is logged and ignored, because the dialog needs its fragment manager and
	 * keeps the activity for sharing. The level goes in through setLevel and is also saved, so a
	 * recreated dialog shows the same number.
	 */
	public static void levelUpDialog(FragmentActivity frag_act, int level) {
		if (frag_act == null) {
			Log.e(TAG, "levelUpDialog: FragmentActivity null");
			return;
		}

		LevelUpDialog dialog = new LevelUpDialog();
		dialog.setLevel(level);
		dialog.setFragmentActivity(frag_act);
		dialog.showSuppressStateLoss(frag_act.getSupportFragmentManager(), "level");
	}

	/**
	 * Same flow as levelUpDialog for a newly unlocked pack. The pack must not be null unless a
	 * saved pid can restore it, because PackUnlockDialog reads its name and image URL while
	 * building its view.
	 */
	public static void packUnlockDialog(FragmentActivity frag_act, Pack pack) {
		if (frag_act == null) {
			Log.e(TAG, "packUnlockDialog: FragmentActivity null");
			return;
		}

		PackUnlockDialog dialog = new PackUnlockDialog();
		dialog.setPack(pack);
		dialog.setFragmentActivity(frag_act);
		dialog.showSuppressStateLoss(frag_act.getSupportFragmentManager(), "pack_unlock");
	}

	/**
	 * Same flow for a completed pack, shown under the tag "pack_complete".
	 */
	public static void packCompleteDialog(FragmentActivity frag_act, Pack pack) {
		if (frag_act == null) {
			Log.e(TAG, "packCompleteDialog: FragmentActivity null");
			return;
		}

		PackCompleteDialog dialog = new PackCompleteDialog();
		dialog.setPack(pack);
		dialog.setFragmentActivity(frag_act);
		dialog.showSuppressStateLoss(frag_act.getSupportFragmentManager(), "pack_complete");
	}

	/**
	 * Shared base for the three achievement dialogs: it inflates one layout, looks up the common
	 * views into protected fields, wires Close, and plays the achievement sound on start.
	 * Subclasses call super.onCreateView first and only then fill header, message and the image
	 * views, so those fields are set before they are touched.
	 */
	public abstract static class AchievementDialog extends FifoDialog {
		/**
		 * Set only by the factory methods and not saved, so after the dialog is recreated it stays
		 * null and the share buttons skip publishing.
		 */
		protected FragmentActivity frag_act;
		protected TextView header;
		protected TextView message;
		protected TextView level_image;
		protected ImageView pack_image;
		protected TextView share_btn;
		protected TextView close_btn;
		protected View view;
		/**
		 * Passed to publishStory so the dialog is dismissed once the feed dialog reports any
		 * outcome; dismissAllowingStateLoss lets this run even after the host state was saved.
		 */
		protected CompleteCallback complete_cb = new CompleteCallback() {
			public void onComplete() {
				AchievementDialog.this.dismissAllowingStateLoss();
			}
		};

		public void setFragmentActivity(FragmentActivity frag) {
			frag_act = frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			// The view is returned instead of attached (false), because the dialog fragment adds
			// the returned view to its dialog itself.
			view = inflater.inflate(R.layout.dialog_achievement, container, false);
			header = (TextView) view.findViewById(R.id.top);
			message = (TextView) view.findViewById(R.id.message);
			level_image = (TextView) view.findViewById(R.id.dialog_img);
			pack_image = (ImageView) view.findViewById(R.id.pack_img);
			share_btn = (TextView) view.findViewById(R.id.share_btn);
			close_btn = (TextView) view.findViewById(R.id.close_btn);

			close_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AchievementDialog.this.dismissAllowingStateLoss();
				}
			});
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Runs on every onStart, so the sound plays again if the dialog comes back to the
			// foreground.
			Utils.playSound(getContext(), R.raw.achievement);
		}
	}

	public static class LevelUpDialog extends AchievementDialog {
		/**
		 * -1 marks a level that was never given; it stays -1 only when setLevel was skipped and
		 * there is no saved state.
		 */
		public int level = -1;

		public void setLevel(int level) {
			this.level = level;
		}

		@Override
		public void onSaveInstanceState(Bundle state) {
			// Written into the same Bundle the framework later hands back to onCreateView as
			// savedInstanceState.
			state.putInt("level", level);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			// A recreated fragment starts again at -1, so the saved value replaces it; on first
			// creation the Bundle is null and the value from setLevel is kept.
			if (savedInstanceState != null) {
				level = savedInstanceState.getInt("level");
			}

			header.setText(R.string.level_up_title);
			// The template carries a [level] placeholder; for level 7 the message gets "7" in its
			// place, and the same number is drawn in level_image.
			message.setText(Res.getString(R.string.level_up_msg).replace("[level]", level + ""));
			level_image.setText(level + "");
			level_image.setVisibility(View.VISIBLE);
			pack_image.setVisibility(View.GONE);
			// The image loads asynchronously and becomes the background of the level TextView, so
			// the number is drawn on top of it.
			ImageLoader.getInstance().loadImage("drawable://2130837812", new SimpleImageLoadingListener() {
				@SuppressLint("NewApi")
				public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
					// The load can finish after the fragment has left its activity; getResources
					// would then throw, so the result is dropped.
					if (getActivity() == null) {
						return;
					}
					BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
					// setBackground exists only from API 16, so older versions use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						level_image.setBackgroundDrawable(drawable);
					}
					else {
						level_image.setBackground(drawable);
					}
				}
			});

			share_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an activity there is no FbHelper to ask, so only the dismissal below
					// runs.
					if (frag_act != null) {
						Bundle story = FeedStories.getLevelUpStory(level);
						Dialogs.publishStory(frag_act, story, complete_cb);
					}
					LevelUpDialog.this.dismissAllowingStateLoss();
				}
			});

			return view;
		}
	}

	public static class PackUnlockDialog extends AchievementDialog {
		/**
		 * Set by the factory; after recreation it is looked up again in Game.packs by the pid
		 * saved below.
		 */
		private Pack pack;

		public void setPack(Pack pack) {
			this.pack = pack;
		}

		@Override
		public void onSaveInstanceState(Bundle state) {
			// A null pack writes no pid, so a recreated dialog finds no key and the pack stays
			// null.
			if (pack != null) {
				state.putInt("pid", pack.getPid());
			}
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			// The lookup runs only while the field is empty, so a pack set before showing takes
			// precedence over saved state.
			if (pack == null && savedInstanceState != null && savedInstanceState.containsKey("pid")) {
				pack = Game.packs.getPack(savedInstanceState.getInt("pid"));
			}

			header.setText(R.string.pack_unlock_title);
			// [pack_name] is replaced by the pack's promotion name; this line and the image call
			// both dereference pack, so it must be set or restorable by this point.
			message.setText(Res.getString(R.string.pack_unlock_msg).replace("[pack_name]", pack.getPromotionName()));
			level_image.setVisibility(View.GONE);
			pack_image.setVisibility(View.VISIBLE);
			// Universal Image Loader fetches the large image and puts it into pack_image once it
			// has loaded.
			ImageLoader.getInstance().displayImage(pack.getLargeImageUrl(), pack_image);

			share_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (frag_act != null) {
						Bundle story = FeedStories.getPackUnlockStory(pack);
						Dialogs.publishStory(frag_act, story, complete_cb);
					}
					PackUnlockDialog.this.dismissAllowingStateLoss();
				}
			});

			return view;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
	}

	/**
	 * Same flow as PackUnlockDialog, with the completion title and message and the pack's large
	 * completion image.
	 */
	public static class PackCompleteDialog extends AchievementDialog {
		private Pack pack;
		private Bitmap bm_image;

		public void setPack(Pack pack) {
			this.pack = pack;
		}

		@Override
		public void onSaveInstanceState(Bundle state) {
			if (pack != null) {
				state.putInt("pid", pack.getPid());
			}
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (pack == null && savedInstanceState != null && savedInstanceState.containsKey("pid")) {
				pack = Game.packs.getPack(savedInstanceState.getInt("pid"));
			}

			header.setText(R.string.pack_complete_title);
			message.setText(Res.getString(R.string.pack_complete_msg).replace("[pack_name]", pack.getPromotionName()));
			level_image.setVisibility(View.GONE);
			pack_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(pack.getLargeCompletionImageUrl(), pack_image);

			share_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (frag_act != null) {
						Bundle story = FeedStories.getPackCompleteStory(pack);
						Dialogs.publishStory(frag_act, story, complete_cb);
					}
					PackCompleteDialog.this.dismissAllowingStateLoss();
				}
			});

			return view;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (bm_image != null && !bm_image.isRecycled()) {
				bm_image.recycle();
				bm_image = null;
			}
		}
	}

	/**
	 * The confirmation dialogs are shown on the LogoFragment's own fragment manager, and the
	 * fragment is handed over so Yes can call back into it.
	 */
	public static void confirmRevealAnswer(LogoFragment logo_frag) {
		if (logo_frag == null) {
			Log.e(TAG, "confirmRevealAnswer: LogoFragment null");
			return;
		}

		ConfirmRevealDialog dialog = new ConfirmRevealDialog();
		dialog.setLogoFragment(logo_frag);
		dialog.showSuppressStateLoss(logo_frag.getFragmentManager(), "reveal_answer");
	}

	public static void confirmUseHint(LogoFragment logo_frag) {
		if (logo_frag == null) {
			Log.e(TAG, "confirmUseHint: LogoFragment null");
			return;
		}

		ConfirmHintDialog dialog = new ConfirmHintDialog();
		dialog.setLogoFragment(logo_frag);
		dialog.showSuppressStateLoss(logo_frag.getFragmentManager(), "use_hint");
	}

	/**
	 * num is the clue used if the player confirms; it is saved with the dialog state, unlike the
	 * fragment reference.
	 */
	public static void confirmUseClue(LogoFragment logo_frag, int num) {
		if (logo_frag == null) {
			Log.e(TAG, "confirmUseClue: LogoFragment null");
			return;
		}

		ConfirmClueDialog dialog = new ConfirmClueDialog();
		dialog.setClueNum(num);
		dialog.setLogoFragment(logo_frag);
		dialog.showSuppressStateLoss(logo_frag.getFragmentManager(), "use_clue");
	}

	/**
	 * Uses the given manager directly with no null check; the clue number and text are both saved,
	 * so a recreated dialog shows the same clue.
	 */
	public static void showLogoClue(FragmentManager fm, int clue_num, String clue) {
		LogoClueDialog dialog = new LogoClueDialog();
		dialog.setClueNum(clue_num);
		dialog.setClue(clue);
		dialog.showSuppressStateLoss(fm, "logo_clue");
	}

	public static void showFullLogoImage(FragmentManager fm, String imageUrl) {
		FullLogoImageDialog dialog = new FullLogoImageDialog();
		dialog.setImageUrl(imageUrl);
		dialog.showSuppressStateLoss(fm, "logo_image");
	}

	/**
	 * The activity is kept so that Yes can open the earn-hints dialog on its fragment manager.
	 */
	public static void noHints(FragmentActivity frag_act) {
		if (frag_act == null) {
			Log.e(TAG, "NoHints: LogoFragment null");
			return;
		}

		NoHintDialog dialog = new NoHintDialog();
		dialog.setFragmentActivity(frag_act);
		dialog.showSuppressStateLoss(frag_act.getSupportFragmentManager(), "no_hints");
	}

	public static void settingsDialog(FragmentManager fm) {
		SettingsDialog dialog = new SettingsDialog();
		dialog.showSuppressStateLoss(fm, "settings");
	}

	public static void hintsDialog(FragmentManager fm) {
		HintsDialog dialog = new HintsDialog();
		dialog.showSuppressStateLoss(fm, "hints");
	}

	public static void earnHintsDialog(FragmentManager fm) {
		EarnHintsDialog dialog = new EarnHintsDialog();
		dialog.showSuppressStateLoss(fm, "earn_hints");
	}

	public static void hintsEarnedDialog(FragmentManager fm, int amount) {
		HintsEarnedDialog dialog = new HintsEarnedDialog();
		dialog.setAmount(amount);
		dialog.showSuppressStateLoss(fm, "hints_earned");
	}

	public static void hintsPurchasedDialog(FragmentManager fm, int amount) {
		HintsPurchasedDialog dialog = new HintsPurchasedDialog();
		dialog.setAmount(amount);
		dialog.showSuppressStateLoss(fm, "hints_purchased");
	}

	public static void adsRemovedDialog(FragmentManager fm) {
		AdsRemovedDialog dialog = new AdsRemovedDialog();
		dialog.showSuppressStateLoss(fm, "ads_removed");
	}

	public static void ratingDialog(FragmentManager fm) {
		RateAppDialog dialog = new RateAppDialog();
		dialog.showSuppressStateLoss(fm, "rating");
	}

	public static void networkDialog(FragmentManager fm) {
		NoNetworkDialog dialog = new NoNetworkDialog();
		dialog.showSuppressStateLoss(fm, "network");
	}

	/**
	 * try_again selects the retry message instead of the plain one; the one-argument overload
	 * leaves it false. Both overloads use the same "network" tag.
	 */
	public static void networkDialog(FragmentManager fm, boolean try_again) {
		NoNetworkDialog dialog = new NoNetworkDialog();
		dialog.tryAgain(try_again);
		dialog.showSuppressStateLoss(fm, "network");
	}

	/**
	 * Returns the shown instance to the caller; the listener is not saved with the dialog state.
	 */
	public static LoginDialog loginDialog(FragmentManager fm, LoginDialog.Listener lst) {
		LoginDialog dialog = new LoginDialog();
		dialog.setListener(lst);
		dialog.showSuppressStateLoss(fm, "login");
		return dialog;
	}

	public static LogoutDialog logoutDialog(FragmentManager fm, LogoutDialog.Listener lst) {
		LogoutDialog dialog = new LogoutDialog();
		dialog.setListener(lst);
		dialog.showSuppressStateLoss(fm, "logout");
		return dialog;
	}

	public static void loginSuccessDialog(FragmentManager fm) {
		LoginSuccessDialog dialog = new LoginSuccessDialog();
		dialog.showSuppressStateLoss(fm, "login_success");
	}

	public static void statsDialog(FragmentManager fm) {
		StatsDialog dialog = new StatsDialog();
		dialog.show(fm, "stats");
	}

	public static void copyrightDialog(FragmentManager fm) {
		CopyrightDialog dialog = new CopyrightDialog();
		dialog.show(fm, "copyright");
	}

	/**
	 * Convenience overload with no completion callback.
	 */
	public static void publishStory(FragmentActivity frag_act, Bundle story) {
		publishStory(frag_act, story, null);
	}

	/**
	 * The host activity must implement FbHelper.FbActivity, or the cast throws ClassCastException.
	 * The feed dialog is built inside the LoginCallback given to requireLogin, so it uses whatever
	 * Facebook session is active when that callback runs.
	 */
	public static void publishStory(FragmentActivity frag_act, final Bundle story, final CompleteCallback cb) {
		// Captured before the null check so the anonymous listeners can reach it; it is only used
		// once the check has passed.
		final Context context = frag_act;

		if (frag_act == null) {
			Log.e(TAG, "publishStory: FragmentActivity null");
			return;
		}

		FbHelper fb_helper = ((FbHelper.FbActivity) frag_act).getFbHelper();
		fb_helper.requireLogin(new FbHelper.LoginCallback() {
			@Override
			public void call() {
				WebDialog feedDialog = (
					new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), story))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// A null error can still carry no post_id; that case gets the same
								// cancelled message as an explicit cancel.
								if (error == null) {
									final String postId = values.getString("post_id");
									if (postId != null) {
										Toast.makeText(context, R.string.fb_story_posted, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context.getApplicationContext(), R.string.fb_publish_cancelled, Toast.LENGTH_SHORT).show();
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(context.getApplicationContext(), R.string.fb_publish_cancelled, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, R.string.fb_error_posting, Toast.LENGTH_SHORT).show();
								}
								// Runs on every outcome (posted, cancelled or failed), so an
								// achievement dialog waiting on cb is dismissed however sharing
								// ends.
								if (cb != null) {
									cb.onComplete();
								}
							}
						})
						.build();
				feedDialog.show();
			}
		});
	}

	/**
	 * Opens a Facebook requests dialog on the active session directly; unlike publishStory it does
	 * not go through FbHelper.requireLogin.
	 */
	public static void sendRequestDialog(final Context context) {
		Bundle params = new Bundle();
		// The [name] placeholder in the request message is replaced by a fixed app name.
		params.putString("message", Res.getString(R.string.fb_request_msg).replace("[name]", "Icon Game"));

		WebDialog.OnCompleteListener callback = new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						Toast.makeText(context.getApplicationContext(), R.string.fb_request_cancelled, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context.getApplicationContext(), R.string.fb_network_error, Toast.LENGTH_SHORT).show();
					}
					return;
				} else {
					// A result with no error and no request id is reported as cancelled, like the
					// explicit cancel exception.
					final String requestId = values.getString("request");
					if (requestId != null) {
						Toast.makeText(context.getApplicationContext(), R.string.fb_request_sent, Toast.LENGTH_SHORT).show();
						
						ArrayList<String> to_list = new ArrayList<String>();
						// Recipients come back as keys to[0], to[1], and so on. The loop reads
						// indices 0 through 49 and skips missing keys, so three chosen friends
						// give three ids, and any index above 49 is not read.
						for (int i = 0; i < 50; ++i) {
							String tmp = values.getString("to[" + i + "]");
							if (tmp != null) {
								to_list.add(tmp);
							}
						}
						// Nothing is stored when no recipient keys were found.
						if (to_list.size() > 0) {
							FriendInvitesLimiter limiter = new FriendInvitesLimiter(context);
							// The new ids are saved first so countInvited includes them. If it
							// then returns 4, nothing more happens; at 5 or more, earn option 56
							// is marked complete.
							limiter.saveInvited(to_list);
							int invited_count = limiter.countInvited();
							if (invited_count >= 5) {
								Game.earn_options.setComplete(56);
							}
						}
						
					} else {
						Toast.makeText(context.getApplicationContext(), R.string.fb_request_cancelled, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params))
			.setOnCompleteListener(callback)
			.build();
		requestsDialog.show();
	}

	/**
	 * Shows a logo image across the full screen width; tapping the image or outside the dialog
	 * closes it.
	 */
	public static class FullLogoImageDialog extends BasicDialog {
		private String imageUrl;

		@Override
		public void onSaveInstanceState(Bundle state) {
			// Saved so a recreated dialog can load the same URL again.
			state.putString("image_url", imageUrl);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (savedInstanceState != null) {
				imageUrl = savedInstanceState.getString("image_url");
			}

			dialog = getDialog();
			// requestWindowFeature must run before the dialog's content view is set, which is why
			// it is called here while the view is still being created.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);

			View layout = inflater.inflate(R.layout.dialog_full_logo, container, false);
			ImageView logo_image = (ImageView) layout.findViewById(R.id.logo_image);
			ImageLoader.getInstance().displayImage(imageUrl, logo_image, LogoImageSize.XLARGE);
			int screen_w = Config.getScreenWidth();
			ViewGroup.LayoutParams ip = logo_image.getLayoutParams();
			ip.width = screen_w;
			// The height keeps the aspect ratio of Config.logo_image_size_large: for a 400 by 300
			// size on a 1080-pixel-wide screen, 300f / 400 * 1080 = 810. The float cast avoids
			// integer division, which would give 0 for that ratio.
			ip.height = (int) ((float) Config.logo_image_size_large.y / Config.logo_image_size_large.x * ip.width);
			logo_image.setLayoutParams(ip);

			logo_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FullLogoImageDialog.this.dismissAllowingStateLoss();
				}
			});

			return layout;
		}

		@Override
		@SuppressLint("NewApi")
		public void onStart() {
			super.onStart();
			dialog = getDialog();
			if (dialog != null) {
				// The window gets the full width here, once the dialog exists, matching the image
				// width set to the screen width in onCreateView.
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (android.os.Build.VERSION.SDK_INT >= 14) {
					dialog.getWindow().setDimAmount(.751f);
				}
				// Animation resource 0 means the window appears and disappears with no transition.
				dialog.getWindow().setWindowAnimations(0);
			}
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * Explains how hints are earned, filling the how-to text with the award rate from Config.
	 */
	public static class HintsDialog extends BasicDialog {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_hints, container, false);
			Context context = getActivity();
			TextView content = (TextView) root.findViewById(R.id.hints_content);

			String hints_text = context.getResources().getString(R.string.hints_how_content);
			// num is fixed at 1, so both ternaries pick the singular hint and object strings. With
			// award_hint_every at 10, the placeholders become "1 <hint>" and "10 <object>".
			int num = 1;
			int every = Config.award_hint_every;
			String hint = context.getResources().getString(num == 1 ? R.string.hint : R.string.hint_plural);
			String object = context.getResources().getString(num == 1 ? R.string.object : R.string.object_plural);
			hints_text = hints_text.replace("[hints_amount]", num+" "+hint)
								   .replace("[hints_every]", every+" "+object);
			content.setText(hints_text);

			TextView close = (TextView) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HintsDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}
	}

	/**
	 * Its options are built by EarnOptionsViewManager. The host activity must implement both
	 * FyberHelper.FyberActivity and AnalyticsHelper.AnalyticsActivity for the casts below.
	 */
	public static class EarnHintsDialog extends BasicDialog {
		private EarnOptionsViewManager view_manager;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			dialog = getDialog();
			// Touches outside are ignored, but Back still cancels because setCancelable is true.
			dialog.setCanceledOnTouchOutside(false);
			setCancelable(true);

			View layout = inflater.inflate(R.layout.earn_hints_dialog, container, false);
			// init here is paired with deinit in onDestroyView, so each created view is set up and
			// torn down once.
			view_manager = new EarnOptionsViewManager(getActivity(), layout);
			view_manager.init();

			FyberHelper fyber = ((FyberHelper.FyberActivity) getActivity()).getFyberHelper();
			// Points are requested when the dialog opens and again when its view is destroyed.
			fyber.getPoints();

			TextView close = (TextView) layout.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EarnHintsDialog.this.dismissAllowingStateLoss();
				}
			});

			if (getActivity() != null) {
				((AnalyticsHelper.AnalyticsActivity) getActivity())
					.getAnalyticsHelper().sendEvent("Dialogs", "Open Store");
			}

			return layout;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// onDestroyView comes before the fragment detaches, so getActivity is still set and
			// the cast can reach the helper.
			view_manager.deinit();
			FyberHelper fyber = ((FyberHelper.FyberActivity) getActivity()).getFyberHelper();
			fyber.getPoints();
		}
	}

	/**
	 * Reports hints gained; amount is saved with the dialog state so it survives recreation.
	 */
	public static class HintsEarnedDialog extends BasicDialog {
		private int amount;

		@Override
		public void onSaveInstanceState(Bundle state) {
			state.putInt("amount", amount);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (savedInstanceState != null) {
				amount = savedInstanceState.getInt("amount");
			}

			dialog = getDialog();
			// With the window background removed, only the inflated layout is drawn, without the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(null);
			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);

			View root = inflater.inflate(R.layout.dialog_hints_earned, container, false);
			TextView amount_view = (TextView) root.findViewById(R.id.amount);
			// The singular string is used only for exactly 1; an amount of 0 or 3 takes the plural
			// template, with "3" put into [amount] in the latter case.
			String amount_text = Res.getString(amount == 1 ? R.string.earn_hint : R.string.earn_hint_plural)
									.replace("[amount]", amount+"");
			amount_view.setText(amount_text);

			TextView close = (TextView) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HintsEarnedDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}
	}

	/**
	 * Reuses the earned-hints layout and swaps only its title, so both dialogs share the amount
	 * wording.
	 */
	public static class HintsPurchasedDialog extends BasicDialog {
		private int amount;

		@Override
		public void onSaveInstanceState(Bundle state) {
			state.putInt("amount", amount);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (savedInstanceState != null) {
				amount = savedInstanceState.getInt("amount");
			}

			dialog = getDialog();
			dialog.getWindow().setBackgroundDrawable(null);
			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);

			View root = inflater.inflate(R.layout.dialog_hints_earned, container, false);
			
			((TextView) root.findViewById(R.id.title)).setText(R.string.purchase_hints_title);

			TextView amount_view = (TextView) root.findViewById(R.id.amount);
			String amount_text = Res.getString(amount == 1 ? R.string.earn_hint : R.string.earn_hint_plural)
									.replace("[amount]", amount+"");
			amount_view.setText(amount_text);

			TextView close = (TextView) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HintsPurchasedDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}
	}

	/**
	 * Shows overall progress plus per-type pack counts; the totals are fields because
	 * getTypesStats fills them while it walks the types.
	 */
	public static class StatsDialog extends BasicDialog {
		/**
		 * Reset and recomputed on each getTypesStats call.
		 */
		public int total_hints_used = 0;
		public int total_items_count = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);

			View root = inflater.inflate(R.layout.dialog_stats, container, false);

			TextView total_solved = (TextView) root.findViewById(R.id.stats_total_solved);
			TextView total_solved_percent = (TextView) root.findViewById(R.id.stats_total_solved_percent);
			TextView user_level = (TextView) root.findViewById(R.id.stats_user_level);
			TextView user_score = (TextView) root.findViewById(R.id.stats_user_score);
			TextView hints_used = (TextView) root.findViewById(R.id.stats_total_hints_used);
			TextView stats_subtitle_types = (TextView) root.findViewById(R.id.stats_subtitle_types);
			ListView listView = (ListView) root.findViewById(R.id.stats_types_list);

			// Must run before the totals are written below, because it resets and refills
			// total_items_count and total_hints_used.
			ArrayList<TypesStats> statsArray = getTypesStats();
			// With a single pack type, the list is hidden and the first entry's numbers go into
			// two table rows; an empty result leaves those rows as the layout defines them.
			if (!Game.pack_types.hasMultiple()) {
				stats_subtitle_types.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				if (!statsArray.isEmpty()) {
					TypesStats stats = statsArray.get(0);

					TableRow stats_packs_unlocked_row = (TableRow) root.findViewById(R.id.stats_packs_unlocked_row);
					stats_packs_unlocked_row.setVisibility(View.VISIBLE);
					TableRow stats_packs_complete_row = (TableRow) root.findViewById(R.id.stats_packs_complete_row);
					stats_packs_complete_row.setVisibility(View.VISIBLE);

					TextView stats_packs_unlocked = (TextView) root.findViewById(R.id.stats_packs_unlocked);
					stats_packs_unlocked.setText(stats.packs_unlocked_count + "/" + stats.packs_count);

					TextView stats_packs_complete = (TextView) root.findViewById(R.id.stats_packs_complete);
					stats_packs_complete.setText(stats.packs_completed_count + "/" + stats.packs_count);
				}
			}
			else {
				ArrayAdapter<TypesStats> mAdapter = new StatsListAdapter(this, statsArray);
				listView.setAdapter(mAdapter);
			}

			total_solved.setText(Game.user.getSolvedCount() + "/" + total_items_count);
			// Rounds to two decimals: 37 solved of 120 gives 0.30833 * 10000 = 3083.3, rounded to
			// 3083, then divided by 100f to give 30.83, shown as "30.83%". With 0 items and 0
			// solved, 0f/0 is NaN, Math.round returns 0, and the text reads "0.0%".
			total_solved_percent.setText(Math.round(((float) Game.user.getSolvedCount() / total_items_count) * 10000) / 100f + "%");
			user_level.setText(Game.user.getLevel() + "");
			user_score.setText(Game.user.getScore() + "");
			hints_used.setText(total_hints_used + "");

			TextView close = (TextView) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StatsDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}

		/**
		 * Walks the pack types in the order getPrioritizedTypesList gives for the user's locale.
		 * It keeps an entry for the first type and for any other type with solved answers or used
		 * hints. Hints are added to the total for every type, kept or not, while item counts are
		 * added only for kept types. An empty type list returns an empty list and leaves both
		 * totals at 0.
		 */
		private ArrayList<TypesStats> getTypesStats() {
			ArrayList<TypesStats> stats = new ArrayList<>();
			ArrayList<PackType> pack_types = Game.pack_types.getPrioritizedTypesList(Locale.getUserLocale());
			total_hints_used = 0;
			total_items_count = 0;
			for (PackType pack_type : pack_types) {
				int tid = pack_type.getTid();
				ArrayList<Pack> packs = Game.packs.getPacksListArray(tid);
				TypesStats type_stats = new TypesStats();

				type_stats.solved = Game.answers.getTypeAnswersCount(tid);
				// Assigns hints_used and adds it to the running total in one step, before the
				// filter below.
				total_hints_used += type_stats.hints_used = Game.hints.getHintsUsedByTid(tid);

				if (
					tid == pack_types.get(0).getTid()
					|| type_stats.solved != 0
					|| type_stats.hints_used != 0
				) {
					type_stats.region = pack_type.getName();

					// A pack counts as unlocked when isLocked is false and as completed when
					// isCompleted is true; the two counts are kept independently.
					for (Pack pack : packs) {
						++type_stats.packs_count;
						type_stats.items_count += pack.getLogosCount();
						if (!pack.isLocked()) {
							++type_stats.packs_unlocked_count;
						}
						if (pack.isCompleted()) {
							++type_stats.packs_completed_count;
						}
					}
					total_items_count += type_stats.items_count;
					type_stats.solved = Game.answers.getTypeAnswersCount(tid);

					stats.add(type_stats);
				}
			}
			return stats;
		}

		/**
		 * A non-static inner class, so each instance is tied to a StatsDialog, as when
		 * getTypesStats creates one.
		 */
		public class TypesStats {
			public int items_count;
			public int packs_count;
			public int packs_unlocked_count;
			public int packs_completed_count;
			public int solved;
			public int hints_used;
			public String region;
		}
	}

	public static class CopyrightDialog extends BasicDialog {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_copyright, container, false);
			View close = root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CopyrightDialog.this.dismissAllowingStateLoss();
				}
			});

			View feedback = root.findViewById(R.id.feedback_btn);
			feedback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.contactSupport(getActivity(), "Copyright Inquiry");
				}
			});
			return root;
		}
	}

	public static class SettingsDialog extends BasicDialog {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			dialog = getDialog();
			dialog.setCanceledOnTouchOutside(true);
			// Only the Menu key is consumed, so it closes the dialog; other keys return false and
			// get default handling, such as Back cancelling it.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						SettingsDialog.this.dismissAllowingStateLoss();
						handled = true;
					}
					return handled;
				}
			});
			setCancelable(true);

			View layout = inflater.inflate(R.layout.dialog_settings, container, false);
			TextView close = (TextView) layout.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsDialog.this.dismissAllowingStateLoss();
				}
			});

			final Button sound_fx = (Button) layout.findViewById(R.id.sound_fx_settings);
			sound_fx.setText(Config.hasSoundFX() ? R.string.sound_fx_on_settings : R.string.sound_fx_off_settings);
			int drawable = Config.hasSoundFX() ? R.drawable.ic_volume_up_black_36dp : R.drawable.ic_volume_off_black_36dp;
			sound_fx.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			// The setting is flipped and then read back from Config, so the label and icon show
			// the stored value.
			sound_fx.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Config.setSoundFX(v.getContext(), !Config.hasSoundFX());
					sound_fx.setText(Config.hasSoundFX() ? R.string.sound_fx_on_settings : R.string.sound_fx_off_settings);
					int drawable = Config.hasSoundFX() ? R.drawable.ic_volume_up_black_36dp : R.drawable.ic_volume_off_black_36dp;
					sound_fx.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
				}
			});

			Button no_ads_button = (Button) layout.findViewById(R.id.remove_ads_settings);
			// Shown only while ads are not yet removed and in-app billing is enabled.
			no_ads_button.setVisibility(!Config.hasRemoveAds() && Config.iap_enabled ? View.VISIBLE : View.GONE);
			no_ads_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A product that is not found makes the click do nothing. A found one is
					// bought through the host's BillingHelper, which needs the activity to
					// implement BillingHelper.BillingActivity.
					ProductDetails item = BillingHelper.getProduct("remove_ads");
					if (item != null) {
						((BillingHelper.BillingActivity) getActivity())
							.getBillingHelper().purchase(item);
					}
				}
			});

			// The host activity must implement CrossPromoteHelper.CrossPromoteActivity; the helper
			// is final so the click listener can use it.
			final CrossPromoteHelper crossPromoteHelper = ((CrossPromoteHelper.CrossPromoteActivity) getActivity()).getCrossPromoteHelper();
			Button our_games_button = (Button) layout.findViewById(R.id.our_games_settings);
			our_games_button.setVisibility(!crossPromoteHelper.hasOurApps() ? View.GONE : View.VISIBLE);
			our_games_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					crossPromoteHelper.launchOurAppsDialog(getActivity());
				}
			});

			Button reset_account_button = (Button) layout.findViewById(R.id.reset_account_settings);
			reset_account_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GameResetHelper.reset(getActivity());
				}
			});

			Button menu_rate_us_button = (Button) layout.findViewById(R.id.about_settings);
			// This button, with id about_settings, is shown or hidden by
			// Config.settings_rate_us_enabled and opens the market rating page.
			menu_rate_us_button.setVisibility(Config.settings_rate_us_enabled ? View.VISIBLE : View.GONE);
			menu_rate_us_button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Utils.openMarketPageRateApp(view.getContext());
				}
			});

			Button menu_like_us_button = (Button) layout.findViewById(R.id.like_us_settings);
			menu_like_us_button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Utils.openFacebookPage(view.getContext());
				}
			});

			Button menu_image_credits_button = (Button) layout.findViewById(R.id.image_credits_settings);
			// The image credits button, like the locale spinner further down, is always hidden in
			// this dialog.
			menu_image_credits_button.setVisibility(View.GONE);

			Button menu_copyright_button = (Button) layout.findViewById(R.id.copyright_settings);
			// findViewById returns null when the inflated layout lacks this id, so the listener is
			// attached only when the button exists.
			if (menu_copyright_button != null) {
				menu_copyright_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Dialogs.copyrightDialog(getActivity().getSupportFragmentManager());
					}
				});
			}

			Button menu_feedback_support_button = (Button) layout.findViewById(R.id.feedback_settings);
			menu_feedback_support_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.contactSupport(getActivity(), "Problem Report");
				}
			});

			Button twitter_follow_button = (Button) layout.findViewById(R.id.twitter_follow_settings);
			twitter_follow_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Utils.requireNetwork gets the fragment manager and activity and receives the
					// follow action as its NetworkCallback.
					Utils.requireNetwork(getFragmentManager(), getActivity(), new Utils.NetworkCallback() {
						@Override
						public void call() {
							Utils.openTwitterFollow(getActivity());
						}
					});
				}
			});

			Spinner locale_spinner = (Spinner) layout.findViewById(R.id.locale_settings);
			locale_spinner.setVisibility(View.GONE);
			return layout;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
	}

	/**
	 * Asks before spending a hint; Yes calls LogoFragment.useHint and then dismisses.
	 */
	public static class ConfirmHintDialog extends BasicDialog {
		/**
		 * Not saved with the dialog state; after recreation it is null, so Yes only dismisses.
		 */
		private LogoFragment logo_frag;

		public void setLogoFragment(LogoFragment frag) {
			logo_frag = frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_confirm_hint, container, false);
			TextView btn_yes = (TextView) root.findViewById(R.id.btn_yes);
			TextView btn_no = (TextView) root.findViewById(R.id.btn_no);
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmHintDialog.this.dismissAllowingStateLoss();
				}
			});
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != logo_frag) {
						logo_frag.useHint();
					}
					ConfirmHintDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}
	}

	public static class ConfirmRevealDialog extends BasicDialog {
		private LogoFragment logo_frag;

		public void setLogoFragment(LogoFragment frag) {
			logo_frag = frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_confirm_reveal, container, false);
			TextView message_view = (TextView) root.findViewById(R.id.message);
			TextView btn_yes = (TextView) root.findViewById(R.id.btn_yes);
			TextView btn_no = (TextView) root.findViewById(R.id.btn_no);

			Context context = getActivity();
			String message = context.getResources().getString(R.string.confirm_reveal_message);
			// Fixed at 3, so the plural hint string is picked and [hints_amount] becomes "3
			// <hint_plural>".
			int reveal_cost = 3;
			String hint = context.getResources().getString(reveal_cost == 1 ? R.string.hint : R.string.hint_plural);
			message = message.replace("[hints_amount]", reveal_cost + " " + hint);
			message_view.setText(message);

			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmRevealDialog.this.dismissAllowingStateLoss();
				}
			});
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != logo_frag) {
						logo_frag.revealAnswer();
					}
					ConfirmRevealDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}
	}

	/**
	 * Like ConfirmHintDialog, but passes the saved clue number to useClue.
	 */
	public static class ConfirmClueDialog extends BasicDialog {
		private LogoFragment logo_frag;
		private int clue_num;

		public void setLogoFragment(LogoFragment frag) {
			logo_frag = frag;
		}

		public void setClueNum(int num) {
			clue_num = num;
		}

		@Override
		public void onSaveInstanceState(Bundle state) {
			state.putInt("clue_num", clue_num);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (savedInstanceState != null) {
				clue_num = savedInstanceState.getInt("clue_num");
			}

			View root = inflater.inflate(R.layout.dialog_confirm_clue, container, false);
			TextView btn_yes = (TextView) root.findViewById(R.id.btn_yes);
			TextView btn_no = (TextView) root.findViewById(R.id.btn_no);
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmClueDialog.this.dismissAllowingStateLoss();
				}
			});
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != logo_frag) {
						logo_frag.useClue(clue_num);
					}
					ConfirmClueDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}
	}

	/**
	 * Shows a clue's text under a title whose [num] is replaced by clue_num; clue 2 puts "2" into
	 * the title.
	 */
	public static class LogoClueDialog extends BasicDialog {
		private String clue;
		private int clue_num;

		public void setClueNum(int num) {
			clue_num = num;
		}

		public void setClue(String clue) {
			this.clue = clue;
		}

		@Override
		public void onSaveInstanceState(Bundle state) {
			state.putInt("clue_num", clue_num);
			state.putString("clue", clue);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (savedInstanceState != null) {
				clue_num = savedInstanceState.getInt("clue_num");
				clue = savedInstanceState.getString("clue");
			}

			// Touching outside or pressing Back closes this dialog.
			getDialog().setCanceledOnTouchOutside(true);
			setCancelable(true);

			View root = inflater.inflate(R.layout.dialog_logo_clue, container, false);
			TextView title = (TextView) root.findViewById(R.id.title);
			TextView message = (TextView) root.findViewById(R.id.message);
			TextView close_btn = (TextView) root.findViewById(R.id.close_btn);

			String clue_title = getActivity().getString(R.string.logo_clue_title).replace("[num]", clue_num+"");
			title.setText(clue_title);
			message.setText(clue);
			close_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogoClueDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}
	}

	/**
	 * Offered when hints run out; Yes opens EarnHintsDialog and records the activity in
	 * Game.earn_options.
	 */
	public static class NoHintDialog extends BasicDialog {
		private FragmentActivity frag_act;

		public void setFragmentActivity(FragmentActivity frag) {
			frag_act = frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_no_hints, container, false);
			TextView btn_yes = (TextView) root.findViewById(R.id.btn_yes);
			TextView btn_no = (TextView) root.findViewById(R.id.btn_no);

			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NoHintDialog.this.dismissAllowingStateLoss();
				}
			});
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (frag_act != null) {
						// The earn-hints dialog is requested before earn_options gets the
						// activity, and both happen before this dialog is dismissed; after
						// recreation frag_act is null and Yes only dismisses.
						Dialogs.earnHintsDialog(frag_act.getSupportFragmentManager());
						Game.earn_options.setFragmentActivity(frag_act);
					}
					NoHintDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}
	}

	/**
	 * Exactly one of the two messages is visible, chosen by try_again.
	 */
	public static class NoNetworkDialog extends BasicDialog {
		private ImageView no_network_img;
		protected TextView no_network_msg;
		protected TextView no_network_msg_retry;
		protected boolean try_again = false;

		public void tryAgain(boolean retry) {
			try_again = retry;
		}

		@Override
		public void onSaveInstanceState(Bundle state) {
			state.putBoolean("try_again", try_again);
			super.onSaveInstanceState(state);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			if (savedInstanceState != null) {
				try_again = savedInstanceState.getBoolean("try_again");
			}

			View root = inflater.inflate(R.layout.dialog_no_network, container, false);
			TextView close = (TextView) root.findViewById(R.id.close_btn);
			no_network_img = (ImageView) root.findViewById(R.id.no_network_img);
			no_network_msg = (TextView) root.findViewById(R.id.no_network_msg);
			no_network_msg_retry = (TextView) root.findViewById(R.id.no_network_msg_retry);
			no_network_msg.setVisibility(try_again ? View.GONE : View.VISIBLE);
			no_network_msg_retry.setVisibility(try_again ? View.VISIBLE : View.GONE);
			ImageLoader.getInstance().displayImage("drawable://2130837828", no_network_img);

			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NoNetworkDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}
	}

	public static class LoginDialog extends BasicDialog {
		protected Listener listener;
		protected TextView login_btn;

		public void setListener(Listener listener) {
			this.listener = listener;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_login, container, false);
			TextView close = (TextView) root.findViewById(R.id.close_btn);
			login_btn = (TextView) root.findViewById(R.id.login_btn);

			login_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener is called; after recreation the
					// listener is null, so Login only dismisses.
					LoginDialog.this.dismissAllowingStateLoss();
					if (listener != null) {
						listener.onClickLogin();
					}
				}
			});
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}

		public interface Listener {
			public void onClickLogin();
		}
	}

	public static class LoginSuccessDialog extends BasicDialog {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View root = inflater.inflate(R.layout.dialog_login_success, container, false);
			TextView close = (TextView) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginSuccessDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}
	}

	public static class LogoutDialog extends BasicDialog {
		private Listener listener;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);

			View root = inflater.inflate(R.layout.dialog_logout, container, false);
			TextView logout_btn = (TextView) root.findViewById(R.id.logout_btn);

			logout_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike LoginDialog, the listener runs before the dismissal.
					if (listener != null) {
						listener.onClickLogout();
					}
					LogoutDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}

		public void setListener(Listener listener) {
			this.listener = listener;
		}

		public interface Listener {
			public void onClickLogout();
		}
	}

	public static class RateAppDialog extends BasicDialog {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Final so the rate click can take its context after the dialog has been dismissed.
			final View root = inflater.inflate(R.layout.dialog_rating, container, false);
			TextView rate_btn = (TextView) root.findViewById(R.id.rate_btn);
			TextView later_btn = (TextView) root.findViewById(R.id.later_btn);

			rate_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RateAppDialog.this.dismissAllowingStateLoss();
					Utils.openMarketPageRateApp(root.getContext());
				}
			});

			later_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RateAppDialog.this.dismissAllowingStateLoss();
				}
			});

			return root;
		}
	}

	public static class AdsRemovedDialog extends BasicDialog {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			dialog = getDialog();
			dialog.getWindow().setBackgroundDrawable(null);
			dialog.setCanceledOnTouchOutside(true);
			setCancelable(true);

			View root = inflater.inflate(R.layout.dialog_ads_removed, container, false);
			TextView close = (TextView) root.findViewById(R.id.close_btn);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP: if that
					// activity is already in the task, the activities above it are finished and it
					// comes to the front. The dialog is then dismissed.
					Context context = v.getContext();
					Intent i = context.getPackageManager()
							.getLaunchIntentForPackage(context.getPackageName())
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
					AdsRemovedDialog.this.dismissAllowingStateLoss();
				}
			});
			return root;
		}
	}
}
