/*
 * Lists the pack types for one play mode and opens PacksFragment for the type the user picks,
 * storing it as the last played type. Config.types_flags chooses the layout: bit 1 or 8 puts a
 * featured type in a separate header view, bit 2 removes that type from the main list, bit 4
 * filters to playable types, and bit 16 shows full-width tabs instead of a list. loadPackTypes
 * records the view the tutorial should target in selectedView and the header state in hasHeader,
 * so onCreateView must run it before startTutorial. PACK_TYPES_UPDATED and ANSWERS_UPDATED events
 * rerun loadPackTypes, throttled the same way as the logos grid.
 */
package com.telvevel.logocore.views;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.TutorialHelper;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.adapters.PackTypeListAdapter;

import com.telvevel.logocore.R;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PackTypesFragment extends BaseFragment {
    LinearLayout tabLayout;
    View headerView;
    TextView titleText;
    ListView listView;
    GridView gridView;
    /**
     * listView when the inflated layout has one, otherwise gridView; it may be null if the layout
     * has neither.
     */
    private AbsListView activeList;
    PackTypeListAdapter typeAdapter;
    private ArrayList<PackType> packTypes;
    private AnimationAdapter animationAdapter;
    private PlayFragment pagerFragment;
    private TutorialHelper tutorial;
    /**
     * The view the tutorial points at. The last setSelectedView call in loadPackTypes decides
     * whether that is the list, the featured header or the tab row.
     */
    private View selectedView = null;
    private boolean animated = false;
    private long firstLoadTime = 0L;
    /**
     * Set from the adapter's scrollable-header state; startTutorial then targets position 1
     * instead of 0.
     */
    private boolean hasHeader = false;
    /**
     * Created when the fragment is constructed, so delayed refreshes run on that thread's looper.
     */
    final Handler handler = new Handler();

    public static PackTypesFragment newInstance(int playMode){
        PackTypesFragment fragment = new PackTypesFragment();
        Bundle args = new Bundle();
        args.putInt("playMode", playMode);
        fragment.setArguments(args);
        return fragment;
    }

    public PackTypesFragment(){
        // Required empty public constructor
    }

    /**
     * Returns without navigating when the fragment has no fragment manager. Otherwise it replaces
     * the container with the packs screen and adds it to the back stack.
     */
    private void openPacks(int typeId){
        if(getFragmentManager() == null) return;
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.enterAnim, R.anim.exitAnim, R.anim.popEnterAnim, R.anim.popExitAnim);
        trans.replace(R.id.fragment_container, PacksFragment.newInstanceForType(typeId), "PacksFragment");
        trans.addToBackStack("PacksFragment");
        trans.commitAllowingStateLoss();
    }

    private void loadPackTypes(int startWithTypeId) {
        updateActiveList();

        setSelectedView(activeList);
        // Rebuilds packTypes from the view model, dropping the one type id that resolveInitialType
        // picks for exclusion.
        filterTypes(resolveInitialType());

        // Featured header: with bit 8 it uses the last played type if the view model still has it.
        // With bit 1 it falls back to the first type in the list.
        if (AppUtils.hasFlag(Config.types_flags, 1) ||
            AppUtils.hasFlag(Config.types_flags, 8)) {
            PackType type = null;

            if(AppUtils.hasFlag(Config.types_flags, 8)){
                int lastTypeId = GamePrefs.getLastPlayedTid();
                if(Game.packTypesViewModel.has(lastTypeId)){
                    type = Game.packTypesViewModel.getByTid(lastTypeId);
                }
            }

            if(type == null && AppUtils.hasFlag(Config.types_flags, 1)) {
                type = packTypes.get(0);
            }

            if(type != null) {
                // Bit 2 takes the featured type out of the main list so it appears only in the
                // header.
                if (AppUtils.hasFlag(Config.types_flags, 2)) {
                    packTypes.remove(type);
                }

                ArrayList<PackType> list = new ArrayList<>();
                list.add(type);

                setSelectedView(headerView);

                // Single-item adapter used only to fill headerView through prepareView at position
                // 0; typeAdapter is replaced right after by the main adapter.
                typeAdapter = new PackTypeListAdapter(getActivity(), 0, list);
                typeAdapter.setScrollableHeader(false);
                typeAdapter.prepareView(0, headerView);

                final PackType finalType = type;
                if (headerView != null) {
                    headerView.setOnClickListener(v -> {
                        GamePrefs.setLastPlayedTid(finalType.getTid());
                        SoundManager.getInstance().playSound(R.raw.buttonClick);
                        openPacks(finalType.getTid());
                    });
                }
            }
        }

        // The main adapter is rebuilt on every load; the grid never uses the scrollable header.
        typeAdapter = new PackTypeListAdapter(getActivity(), R.layout.packTypeItem, packTypes);
        if(activeList instanceof GridView) typeAdapter.setScrollableHeader(false);

        // Tabs need both bit 16 and a tab container in the layout. The weight sum equals the type
        // count and each tab gets weight 1, so four types each take a quarter of the row.
        final boolean fullWidthTabs = tabLayout != null && AppUtils.hasFlag(Config.types_flags, 16);
        if (fullWidthTabs) {
            setSelectedView(tabLayout);

            if(activeList != null) activeList.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setWeightSum(packTypes.size());
            tabLayout.removeAllViewsInLayout();

            if (typeAdapter != null) {
                for (int i = 0; i < typeAdapter.getCount(); i++) {
                    // Each call inflates a new tab because no convertView is passed; the tag keeps
                    // the adapter position for the click handler.
                    View tab = typeAdapter.getView(i, null, tabLayout);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    params.weight = 1;
                    tab.setLayoutParams(params);
                    tab.setTag(i);
                    tab.setOnClickListener(v -> {
                        int index = (Integer) v.getTag();
                        // The tag holds the adapter position; with a scrollable header that
                        // position is one ahead of packTypes, so it is decremented.
                        if (typeAdapter != null && typeAdapter.getScrollableHeader()) {
                            index--;
                        }

                        GamePrefs.setLastPlayedTid(packTypes.get(index).getTid());
                        SoundManager.getInstance().playSound(R.raw.buttonClick);
                        openPacks(packTypes.get(index).getTid());
                    });

                    final View finalTab = tab;
                    ViewTreeObserver vto = tab.getViewTreeObserver();
                    // Runs once, after the tab is measured, then removes itself; the removal
                    // method differs below API 16. For example, a tab 200 wide with a name 120
                    // high gives a limit of 90, so the logo becomes 90 by 90.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            final int width = finalTab.getWidth();
                            finalTab.getHeight();

                            final View logo = finalTab.findViewById(R.id.typeLogo);
                            final View name = finalTab.findViewById(R.id.typeName);

                            // logo is square, sized to the name height but at most 45% of the tab width
                            if (logo != null && name != null) {
                                int newSize = name.getHeight();
                                final int limit = (int) (0.45f * width);
                                if (newSize > limit) newSize = limit;

                                ViewGroup.LayoutParams params = logo.getLayoutParams();
                                params.width = newSize;
                                params.height = newSize;
                                logo.setLayoutParams(params);
                            }

                            if (Build.VERSION.SDK_INT >= 16) {
                                finalTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                finalTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });

                    tabLayout.addView(tab);
                }
            }
        } else if (activeList == null) {
            return;
        } else {
            if(tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }

            activeList.setVisibility(View.VISIBLE);

            // prepare & setup advanced list or grid animation
            if(typeAdapter != null) {
                // A new swing-in wrapper on every load, 250 ms per item. The config delay applies
                // only when it is 0 or more, since -1 means keep the library default.
                animationAdapter = new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(typeAdapter);
            }

            if(animationAdapter != null) {
                animationAdapter.setAbsListView(activeList);
                if(animationAdapter.getViewAnimator() != null) {
                    animationAdapter.getViewAnimator().setAnimationDurationMillis(250);
                }
            }

            if (Config.types_animation_delay > -1) {
                if(animationAdapter != null && animationAdapter.getViewAnimator() != null) {
                    animationAdapter.getViewAnimator().setAnimationDelayMillis(Config.types_animation_delay);
                }
            }

            // As in the logos grid, only the first list load animates and stamps firstLoadTime.
            // The tab branch never sets these, so refreshes in tab mode run without delay.
            if (animated) {
                if(animationAdapter != null && animationAdapter.getViewAnimator() != null) {
                    animationAdapter.getViewAnimator().disableAnimations();
                }
            } else {
                animated = true;
                this.firstLoadTime = System.currentTimeMillis();
            }
            activeList.setAdapter(animationAdapter);

            // set item click listener
            activeList.setOnItemClickListener((parent, v, position, id) -> {
                if (typeAdapter != null) {
                    int index = position;
                    if (typeAdapter.getScrollableHeader()) {
                        index--;
                    }
                    final int viewType = typeAdapter.getItemViewType(position);
                    if (viewType != 2 && viewType != 1) {
                        GamePrefs.setLastPlayedTid(packTypes.get(index).getTid());
                        SoundManager.getInstance().playSound(R.raw.buttonClick);
                        openPacks(packTypes.get(index).getTid());
                    }
                }
            });
        }

        // set the title when the list has no scrollable header
        if (typeAdapter != null) {
            // The title is set only when no scrollable header occupies the list.
            if (!typeAdapter.getScrollableHeader()) {
                updateTitle();
            }

            hasHeader = typeAdapter.getScrollableHeader();
        }
    }

    /**
     * Bit 4 asks the view model for playable types only, and the list is ordered for the system
     * language. Only the first type whose tid equals ignoreTypeId is removed.
     */
    private void filterTypes(int ignoreTypeId){
        final boolean filterPlayable = AppUtils.hasFlag(Config.types_flags, 4);
        packTypes = Game.packTypesViewModel.getPrioritizedTypesList(LocaleHelper.getSystemLanguage(), filterPlayable);

        for(int i = 0; i < packTypes.size(); i++) {
            final PackType t = packTypes.get(i);
            if (t.getTid() == ignoreTypeId) {
                packTypes.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the type id to exclude. In play mode 1 with primary flag 128 it returns the
     * secondary type; in play mode 2 with secondary flag 64 it returns the primary type.
     * Otherwise, including when there are no arguments, it returns 0.
     */
    private int resolveInitialType() {
        if(getArguments() != null) {
            final int playMode = getArguments().getInt("playMode");

            if(playMode == 1 && AppUtils.hasFlag(Config.primary_play_flags, 128)) {
                return Config.secondary_play_type_id;
            }
            else if(playMode == 2 && AppUtils.hasFlag(Config.secondary_play_flags, 64)) {
                return Config.primary_play_type_id;
            }
        }

        return 0;
    }

    private void updateActiveList(){
        activeList = listView != null ? listView : gridView;
    }

    /**
     * Only runs with a parent PlayFragment in multiple-choice mode. It resumes the dashboard and
     * passes it the hint with the plural object name filled into its placeholder.
     */
    private void showMultipleChoiceHint() {
        if(pagerFragment != null && ConfigManager.getInstance().isMultipleChoiceMode()) {
            pagerFragment.resumeDashboard();
            pagerFragment.forwardClickEvent(ResourcesHelper.getString(R.string.multipleChoiceHint).replace("[object_plural_lower]", ResourcesHelper.getString(R.string.objectPluralLower)));
        }
    }

    private void updateTitle(){
        if(titleText != null){
            // Fills the "[pack_type_object]" placeholder of the title string with the type object
            // name.
            titleText.setText(ResourcesHelper.getString(R.string.packTypesTitle).replace("[pack_type_object]", ResourcesHelper.getString(R.string.packTypeObject)));
        }
    }

    private void updateBackground(){
        if(pagerFragment == null) return;

        if(pagerFragment.getView() != null){
            final View bg = pagerFragment.getView().findViewById(R.id.background);
            if(bg != null) bg.setBackgroundColor(ResourcesHelper.getColor(R.color.screenBackground));
        }
    }

    /**
     * Skipped without arguments, or in play mode 2 when the secondary tutorial is disabled. The
     * target comes from selectedView: a list gets a list position, the tab row gets its child at
     * that position with a 500 ms delay, and any other view, such as the featured header, is
     * targeted directly.
     */
    private void startTutorial(){
        final boolean shouldSkip = getArguments() != null && getArguments().getInt("playMode") == 2 && Config.secondary_play_disable_tutorial;

        if(getArguments() != null && !shouldSkip) {
            final TutorialHelper tut = new TutorialHelper(this, "tutorial");
            tut.disableScreenInteractions();
            final int position = hasHeader ? 1 : 0;

            if (selectedView != null) {
                if (selectedView instanceof AbsListView) {
                    tut.setListView((AbsListView) selectedView);
                    tut.setListPosition(position);
                } else if (selectedView instanceof LinearLayout) {
                    tut.setTargetView(((LinearLayout) selectedView).getChildAt(position));
                    tut.setDelay(500);
                } else {
                    tut.setTargetView(selectedView);
                }
            }

            tut.withStyle("pack_types");
            tut.show();
            tutorial = tut;
        }
    }

    private void runThrottledRefresh(){
        runThrottled(new PackTypesRefresher(this));
    }

    private void refreshParent(){
        if(pagerFragment == null) return;
        pagerFragment.startHintTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.packTypesFragment, container, false);
        listView = view.findViewById(R.id.packTypesList);
        gridView = view.findViewById(R.id.packTypesGrid);
        tabLayout = view.findViewById(R.id.packTypesTabs);
        headerView = view.findViewById(R.id.packTypesHeader);
        titleText = view.findViewById(R.id.subheaderTitle);

        EventBus.subscribe(this, GameEvent.class,
                event -> handleEvent(event));

        listView = view.findViewById(R.id.packTypesList);
        gridView = view.findViewById(R.id.packTypesGrid);
        tabLayout = view.findViewById(R.id.packTypesTabs);
        headerView = view.findViewById(R.id.packTypesHeader);
        titleText = view.findViewById(R.id.subheaderTitle);
        pagerFragment = (PlayFragment) getParentFragment();

        // set current type id
        if (savedInstanceState != null) {
            // The type id saved in onSaveInstanceState goes back into Game before loadPackTypes
            // reads it.
            Game.setTypeId(savedInstanceState.getInt("typeId"));
        }

        // loadPackTypes must run before startTutorial, because the tutorial reads selectedView and
        // hasHeader, which only loadPackTypes sets.
        loadPackTypes(Game.getTypeId());
        updateBackground();
        refreshParent();
        showMultipleChoiceHint();
        startTutorial();

        // set analytics screen name
        if(getActivity() != null) {
            ((AnalyticsTracker.TrackerProvider) getActivity()).getTracker().setScreen("PackTypesFragment");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(tutorial != null){
            tutorial.dismiss();
            tutorial.destroy();
        }

        final Fragment pager = getParentFragment();
        if(pager != null && pager.getView() != null) {
            final View bg = pager.getView().findViewById(R.id.background);
            if(bg != null) bg.setBackgroundColor(0);
        }

        // Views the adapter tracks are cleared before it is dropped, and the list is detached from
        // its adapter below.
        if(typeAdapter != null){
            typeAdapter.clearViews();
            typeAdapter = null;
        }

        if(animationAdapter != null){
            animationAdapter = null;
        }

        if(activeList != null){
            activeList.setAdapter(null);
            activeList = null;
        }

        selectedView = null;
        // Removes pending PackTypesRefresher posts, and unsubscribing stops new ones from being
        // queued.
        handler.removeCallbacksAndMessages(null);
        EventBus.unsubscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save current type
        outState.putInt("typeId", Game.getTypeId());
        super.onSaveInstanceState(outState);
    }

    private void setSelectedView(View view){
        selectedView = view;
    }

    /**
     * Same throttle as the logos grid: a refresh requested 1000 ms after the first animated load
     * is posted 1500 ms later, and any later request runs immediately.
     */
    private void runThrottled(Runnable runnable){
        final long timeDiff = System.currentTimeMillis() - firstLoadTime;
        if(animated && timeDiff < 2500L){
            handler.postDelayed(runnable, 2500L - timeDiff);
        }
        else{
            runnable.run();
        }
    }

    /**
     * Both events lead to the same throttled reload; other events are ignored.
     */
    private void handleEvent(GameEvent event){
        if(event == GameEvent.PACK_TYPES_UPDATED){
            runThrottledRefresh();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- PackTypesFragment");
        }
        else if(event == GameEvent.ANSWERS_UPDATED){
            runThrottledRefresh();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- PackTypesFragment");
        }
    }

    /**
     * Weakly holds the fragment and reruns the whole loadPackTypes, including new adapters, only
     * if the fragment is still added and visible. Since animated is already true by then, the
     * reloaded list shows without animation.
     */
    private static class PackTypesRefresher implements Runnable{

        private WeakReference<PackTypesFragment> target;

        public PackTypesRefresher(PackTypesFragment target){
            this.target = new WeakReference<PackTypesFragment>(target);
        }

        @Override
        public void run() {
            PackTypesFragment fragment = target.get();
            if(fragment != null && fragment.isAdded() && fragment.isVisible()){
                fragment.loadPackTypes(Game.getTypeId());
            }
        }
    }

}
