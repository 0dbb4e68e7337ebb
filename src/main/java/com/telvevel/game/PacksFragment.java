/*
 * Shows the packs of the pack type currently selected in the shared Game.packs model, with a type
 * picker chosen by Config.types_layout: a row of tabs, a side drawer, or a plain title bar with
 * progress. The selected type id lives in Game.packs, not in the fragment, so every layout
 * builder, the list and the tab and drawer handlers read and write it there. The fragment observes
 * Game.packs and Game.pack_types: a packs change rebuilds the list, and a types change rebuilds
 * the drawer. Tapping a pack downloads it if needed, then swaps in LogosGridFragment. A first-run
 * tooltip on the drawer button is driven by two delayed handlers and a stored preference flag.
 */
package com.telvevel.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.helpers.MopubHelper;
import com.telvevel.helpers.PackDownloadHelper;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.Locale;
import com.telvevel.models.Pack;
import com.telvevel.models.PackType;
import com.telvevel.models.PackTypesModel;
import com.telvevel.models.PacksModel;
import com.telvevel.utils.CompleteCallback;
import com.telvevel.utils.MyTextView;
import com.telvevel.utils.Res;
import com.telvevel.utils.Utils;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParserException;

public class PacksFragment extends Fragment implements Observer, View.OnClickListener {
	public static final String TAG = "PacksFragment";
	public static final int NONE = 0;
	public static final int TAB_LAYOUT = 1;
	public static final int DRAWER_LAYOUT = 2;
	public static final int TWO_STEP_LAYOUT = 3;
	public static final int TWO_TYPE_LAYOUT = 4;
	private LinearLayout tabsLayout;
	private ArrayList<TextView> tabs;
	private ListView listView;
	private ListView drawerList;
	private DrawerLayout drawerLayout;
	private TextView typeProgress;
	private TextView typeTitle;
	private ImageView drawerToggleBtn;
	private View view;
	private View typeBar;
	private ArrayList<PackType> typesList;

	// Tool tip
	private Handler showToolTipHandler;
	private Runnable showToolTipRunnable;
	private Handler hideToolTipHandler;
	private Runnable hideToolTipRunnable; 
	private ToolTipView mToolTipView;

	public PacksFragment() {

	}

	/**
	 * Writes the type straight into the static model; a fragment the system recreates through the
	 * empty constructor gets its type back from the saved state instead.
	 */
	public PacksFragment(int pack_type_id) {
		// Set new selected type to model
		Game.packs.setType(pack_type_id);
	}

	@Override
	public void onSaveInstanceState(Bundle p_outState) {
		// The type is kept in a static model, so it is saved here and put back in onCreateView
		// when the fragment is rebuilt.
		p_outState.putInt("selected_type", Game.packs.getTid());
		super.onSaveInstanceState(p_outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view must be inflated first: each layout builder below looks up its widgets in it.
		view = inflater.inflate(R.layout.packs_fragment, container, false);
		tabsLayout = (LinearLayout) view.findViewById(R.id.tabs);
		listView = (ListView) view.findViewById(R.id.packs_list);

		// Set type if is restored from destroyed instance
		if (savedInstanceState != null) {
			Game.packs.setType(savedInstanceState.getInt("selected_type"));
		}

		if (Config.types_layout == PacksFragment.TAB_LAYOUT) {
			setTabsLayout();
		}
		// Every layout except DRAWER_LAYOUT locks the drawer closed, so TWO_TYPE_LAYOUT gets only
		// the locked drawer and the list.
		if (Config.types_layout == PacksFragment.DRAWER_LAYOUT) {
			setDrawerLayout();
		} else {
			disableDrawerLayout();
		}
		if (Config.types_layout == PacksFragment.TWO_STEP_LAYOUT) {
			setTwoStepLayout();
		}
		if (Config.types_layout == PacksFragment.NONE) {
			setNormalLayout();
		}
		setPacksList();

		// Registered after the first list is built; onDestroyView removes both, so the models
		// don't call back into a dead view.
		Game.packs.addObserver(this);
		Game.pack_types.addObserver(this);
		return view;
	}


	/**
	 * Shows the title bar without the drawer button. With several types the title is the selected
	 * type's name, otherwise the "all packs" string. Progress reads "answered/total", for example
	 * 12 of 40 gives "12/40".
	 */
	private void setTypeBar(boolean showShadow) {
		typeBar = (RelativeLayout) view.findViewById(R.id.type_bar);
		typeBar.setVisibility(View.VISIBLE);
		drawerToggleBtn = (ImageView) view.findViewById(R.id.type_nav_btn);
		drawerToggleBtn.setVisibility(View.GONE);
		typeTitle = (TextView) view.findViewById(R.id.type_bar_title);
		int tid = Game.packs.getTid();
		if (Game.pack_types.hasMultiple()) {
			typeTitle.setText(PackTypesModel.getNameById(tid));
		} else {
			typeTitle.setText(R.string.packs_list_all_packs);
		}
		typeProgress = (TextView) view.findViewById(R.id.type_bar_progress);
		String progress = Game.answers.getTypeAnswersCount(tid)
				+ "/" + Game.packs.getTypeLogoCount(tid);
		typeProgress.setText(progress);
		
		// Tints the parent's top area to match the bar; onDestroyView sets it back to transparent.
		Fragment playFragment = getParentFragment();
		if (playFragment != null) {
			View topView = playFragment.getView().findViewById(R.id.top_fragment);
			if (topView != null) {
				topView.setBackgroundColor(Res.getColor(R.color.pack_types_header_background));
			}
		}
	}
	
	private void setNormalLayout() {
		setTypeBar(false);
	}
	private void setTwoStepLayout() {
		setTypeBar(false);
	}
	@SuppressLint({ "InlinedApi", "RtlHardcoded" })
	private void setDrawerLayout() {
		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		drawerList = (ListView) view.findViewById(R.id.pack_types_list);
		typeTitle = (TextView) view.findViewById(R.id.type_bar_title);
		typeProgress = (TextView) view.findViewById(R.id.type_bar_progress);
		drawerToggleBtn = (ImageView) view.findViewById(R.id.type_nav_btn);
		typeBar = (RelativeLayout) view.findViewById(R.id.type_bar);
		typeBar.setVisibility(View.VISIBLE);
		ViewCompat.setElevation(typeBar, Utils.convertDpToPixel(4, this.getActivity()));
		// A transparent scrim leaves the list undimmed while the drawer is open; the shadow is
		// drawn on the start edge only.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		drawerLayout.setDrawerShadow(R.drawable.shadow_ltr, GravityCompat.START);

		int tid = Game.packs.getTid();
		typeTitle.setText(PackTypesModel.getNameById(tid));
		setTypeDrawerAdapter(tid);

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		drawerToggleBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({ "InlinedApi", "RtlHardcoded" })
			public void onClick(View v) {
				// The button toggles the drawer either way, and any press marks the tooltip as
				// done, so the hint is not shown again.
				if(!drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.openDrawer(Gravity.START);
				} else {
					drawerLayout.closeDrawer(Gravity.START);
				}
				setPackTypesToolTipDone();
			}
		});
		Fragment playFragment = getParentFragment();
		if (playFragment != null) {
			View topView = playFragment.getView().findViewById(R.id.top_fragment);
			if (topView != null) {
				topView.setBackgroundColor(Res.getColor(R.color.pack_types_header_background));
			}
		}
		// Called last, so the tooltip can anchor to drawerToggleBtn, which is set above.
		triggerPackTypesToolTip();
	}
	
	/**
	 * Rebuilds typesList and the drawer adapter together, so positions passed to
	 * DrawerItemClickListener index the same list the drawer shows. The entry whose tid matches is
	 * checked; if none matches, nothing is checked.
	 */
	private void setTypeDrawerAdapter(int tid) {
		typesList = Game.pack_types.getPrioritizedTypesList(Locale.getUserLocale()); 
		drawerList.setAdapter(new PackTypesListAdapter(this, typesList));
		Game.pack_types.getTypeList();
		int pos = -1;
		for (int i = 0; i < typesList.size(); i++) {
			if (typesList.get(i).getTid() == tid) {
				pos = i;
				break;
			}
		}
		if (pos > -1) {
			drawerList.setItemChecked(pos, true);
		}
		String progress = Game.answers.getTypeAnswersCount(tid)
				+ "/" + Game.packs.getTypeLogoCount(tid);
		typeProgress.setText(progress);
	}

	/**
	 * Maps a drawer position back to typesList, switches the model to that type and refreshes the
	 * title, the checked row and the "answered/total" progress.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@SuppressLint({ "InlinedApi", "RtlHardcoded" })
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			drawerLayout.closeDrawer(Gravity.START);
			PackType type = typesList.get(position);
			Game.packs.setType(type.getTid());
			typeTitle.setText(type.getName());
			drawerList.setItemChecked(position, true);
			String progress = Game.answers.getTypeAnswersCount(type.getTid())
					+ "/" + Game.packs.getTypeLogoCount(type.getTid());
			typeProgress.setText(progress);
		}
	}

	/**
	 * Returns true only when it closed a drawer that was open; it returns false when no drawer
	 * exists or it is already closed.
	 */
	public boolean closeDrawer() {
		boolean res = false;
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			res = true;
		}
		return res;
	}
	
	private void disableDrawerLayout() {
		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Builds one equal-width tab per type. The loop looks up types by keys 1 to size, so it
	 * expects type ids numbered 1 to n. Each tab's view id is its type id, which is how onClick
	 * gets the type. With one type or none, the tab row is hidden.
	 */
	private void setTabsLayout() {
		int sel_type = Game.packs.getTid();
		LinkedHashMap<Integer, PackType> typelist = Game.pack_types
				.getTypeList();

		tabs = new ArrayList<TextView>();
		if (typelist.size() <= 1) {
			tabsLayout.setVisibility(View.GONE);
		} else {
			tabsLayout.setVisibility(View.VISIBLE);
			Context context = getActivity();
			PackType type;
			for (int i = 1; i <= typelist.size(); i++) {
				TextView tab = new MyTextView(context);
				tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				type = typelist.get(i);
				// The background is found by name, "btn_tab_" plus the type's color; getIdentifier
				// returns 0 when no such drawable exists, and the tab keeps its default
				// background.
				if (!type.getColor().isEmpty()) {
					int imageId = getResources().getIdentifier(
							"btn_tab_" + type.getColor(), "drawable",
							context.getPackageName());
					if (imageId > 0) {
						tab.setBackgroundResource(imageId);
					}
				}
				tab.setId(i);
				SpannableString spanString = new SpannableString(type.getName());
				tab.setText(spanString);
				tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				ColorStateList colors = null;
			    // The text colors are parsed from an XML color resource for each tab. If parsing
			    // throws, colors stays null; the parser is closed either way.
			    XmlResourceParser parser = getResources().getXml(R.color.regular_text_color); 
			    try {
			    	colors = ColorStateList.createFromXml(getResources(), parser);
			    }
			    catch(XmlPullParserException e) { 
			      e.printStackTrace();
			    }
			    catch(IOException e) { 
			      e.printStackTrace();
			    }
			    finally {
			      parser.close();
			    }
			    tab.setTextColor(colors);
				tabsLayout.addView(tab);
				// Unselected tabs get a dark shadow. The selected tab gets none and is shown
				// selected and pressed; onClick keeps the same styling rules.
				if (i != sel_type) {
					tab.setShadowLayer(1, 1, -1, Color.DKGRAY);
				}
				tab.setGravity(17);
				((TextView) view.findViewById(i)).setOnClickListener(this);
				if (i == sel_type) {
					tab.setSelected(true);
					tab.setPressed(true);
				}

				tabs.add(tab);
			}
		}
	}

	/**
	 * Waits 2 seconds before showing, and checks the flag again when the wait ends, because the
	 * drawer button may have been pressed in between.
	 */
	public void triggerPackTypesToolTip() {
		if (shouldShowPackTypesToolTip()) {
			showToolTipRunnable = new Runnable() {
				public void run() {
					if (shouldShowPackTypesToolTip()) {
						showPackTypesToolTip();
					}
				}
			};
			showToolTipHandler = new Handler();
			showToolTipHandler.postDelayed(showToolTipRunnable, 2000);
		}
	}

	/**
	 * Skipped while the parent's daily tooltip is showing. The -14dp offset lifts the tooltip
	 * toward the drawer button it sits below. Tapping the tooltip presses that button, which also
	 * marks it done. Otherwise it is removed after 30 seconds.
	 */
	protected void showPackTypesToolTip() {
		PlayFragment playFragment = ((PlayFragment) getParentFragment());
		if (playFragment != null && playFragment.getView() != null && !playFragment.isDailyToolTipShown()) {
			String text = Res.getString(R.string.pack_types_tooltip);
			int offsetY = (int) Utils.convertDpToPixel(-14, getActivity());
			ToolTip toolTip = new ToolTip().withText(text)
					.withTextColor(Res.getColor(R.color.pack_types_tooltip_text))
					.withColor(Res.getColor(R.color.pack_types_tooltip_background))
					.withPlacement(ToolTip.Placement.BELOW).withOffset(new Point(0, offsetY))
					.withAnimationType(ToolTip.AnimationType.FROM_TOP);
			ToolTipRelativeLayout toolTipLayout = (ToolTipRelativeLayout) playFragment.getView().findViewById(R.id.tooltip);
			mToolTipView = toolTipLayout.showToolTipForView(toolTip, drawerToggleBtn);
			mToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
				@Override
				public void onToolTipViewClicked(ToolTipView toolTipView) {
					drawerToggleBtn.performClick();
				}
			});
			hideToolTipRunnable = new Runnable() {
				public void run() {
					mToolTipView.remove();
				}
			};
			hideToolTipHandler = new Handler();
			hideToolTipHandler.postDelayed(hideToolTipRunnable, 30000);
		}
	}

	protected boolean shouldShowPackTypesToolTip() {
		return !Game.pref.getBoolean("pack_types_tooltip_done", false);
	}
	
	/**
	 * The flag is stored in preferences, so the tooltip stays off across launches; commit writes
	 * it synchronously before any pending tooltip is cleared.
	 */
	protected void setPackTypesToolTipDone() {
		Game.pref_editor.putBoolean("pack_types_tooltip_done", true);
		Game.pref_editor.commit();
		clearTooltip();
	}

	private void setPacksList() {
		// Packs list
		int selTid = Game.packs.getTid();
		ArrayList<Pack> packsArray = Game.packs.getPacksListArray();
		if (Config.packs_more_soon_message_enabled) {
			// A trailing null entry stands for the "more coming soon" row; PacksListAdapter
			// renders and disables the last position when the same flag is on.
			packsArray.add(null);
		}
		Game.pack_types.clearNotificationsCount(selTid);
		ArrayAdapter<Pack> mAdapter = new PacksListAdapter(this, packsArray, selTid);
		listView.setAdapter(mAdapter);
		// Position of the last pack opened in this type, stored by PacksListAdapter on click; it
		// defaults to 0, the top. Posting delays setSelection until the list has taken its new
		// adapter.
		final int pid = Game.pref.getInt("last_packed_opened_" + selTid, 0);
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(pid);
			}
		});
		

		// Both false arguments keep image loading running while the list scrolls or flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
		listView.setOnScrollListener(listener);
	}
	
	/**
	 * Removes a visible tooltip and cancels both pending runnables, so nothing fires after the
	 * tooltip is marked done or the view is gone.
	 */
	private void clearTooltip() {
		if (mToolTipView != null) {
			mToolTipView.remove();
			if (hideToolTipHandler != null) {
				hideToolTipHandler.removeCallbacks(hideToolTipRunnable);
			}
		}
		if (showToolTipHandler != null) {
			showToolTipHandler.removeCallbacks(showToolTipRunnable);
		}
	}

	/**
	 * Opens a downloaded pack at once. Otherwise it first asks Utils.requireNetwork for a
	 * connection, then downloads the pack, and opens it from the completion callback.
	 */
	public void loadPackLogosFragment(final int pid) {
		final PackDownloadHelper packDownloadHelper = ((MainActivity) getActivity()).getPackDownloadHelper();
		if (packDownloadHelper.isPackDownloaded(pid)) {
			openPackLogosFragment(pid);
		} else {
			Utils.requireNetwork(getFragmentManager(), getActivity(), new Utils.NetworkCallback() {
				@Override
				public void call() {
					packDownloadHelper.startPackDownload(new CompleteCallback() {
						@Override
						public void onComplete() {
							openPackLogosFragment(pid);
						}
					}, false, pid);
				}
			});
		}
	}
	
	/**
	 * Allows state loss because this can run from a download callback after the activity has saved
	 * its state. The back-stack entry lets back return to this list.
	 */
	private void openPackLogosFragment(int pid) {
		getFragmentManager().beginTransaction()
				.replace(R.id.bottom_fragment, LogosGridFragment.newInstance(pid), "LogosGridFragment")
				.addToBackStack(null).commitAllowingStateLoss();
		((MopubHelper.MopubActivity) getActivity()).getMopubHelper().showPackOpenInterstitialAd();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Game.packs.deleteObserver(this);
		Game.pack_types.deleteObserver(this);
		// The background reset covers the layouts whose builders tinted the parent's top area;
		// clearTooltip then cancels pending tooltip runnables.
		Utils.unbindDrawables(view);
		if (Config.types_layout == PacksFragment.DRAWER_LAYOUT || Config.types_layout == PacksFragment.TWO_STEP_LAYOUT
				|| Config.types_layout == PacksFragment.NONE) {
			// Restore parent background
			Fragment playFragment = getParentFragment();
			if (playFragment != null) {
				View topView = playFragment.getView().findViewById(R.id.top_fragment);
				if (topView != null) {
					topView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		clearTooltip();
	}

	/**
	 * Used only by the tabs. The tapped tab loses its shadow and becomes unclickable, so it can't
	 * be chosen twice; every other tab gets its shadow back and becomes clickable. The tab's view
	 * id is its type id.
	 */
	public void onClick(View view) {
		for (TextView tempbtn : tabs) {
			if (view.getId() != tempbtn.getId()) {
				tempbtn.setShadowLayer(1, 1, -1, Color.DKGRAY);
				tempbtn.setClickable(true);
				tempbtn.setSelected(false);
			} else {
				((TextView) view).setShadowLayer(0, 0, 0, 0);
				view.setClickable(false);
				view.setSelected(true);
			}
		}
		Game.packs.setType(view.getId());
	}

	/**
	 * Only the drawer layout has a type list here, so PackTypesModel changes are ignored for the
	 * other layouts.
	 */
	public void update(Observable o, Object obj) {
		if (o instanceof PacksModel) {
			setPacksList();
		} else if (o instanceof PackTypesModel) {
			if (Config.types_layout == PacksFragment.DRAWER_LAYOUT) {
				setTypeDrawerAdapter(Game.packs.getTid());
			}
		}
	}
	
	public static PacksFragment newInstance() {
		PacksFragment fragment = new PacksFragment();
		return fragment;
	}
	
	public static PacksFragment newInstance(int pack_type_id) {
		PacksFragment fragment = new PacksFragment(pack_type_id);
		return fragment;
	}

}
