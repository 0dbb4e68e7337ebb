/*
 * Shows the logos of one pack, chosen by the "packId" argument, in a grid under a header that
 * shows the pack name, its answered/total count and a sort toggle. onCreateView binds the views
 * and subscribes to game events. It then calls updateHeader before updateGrid, and updateGrid
 * rebuilds the logo list and its adapters from Game.logos on every call. Item animations play only
 * on the first build, or on the first build after the sort is toggled. Later LOGOS_UPDATED or
 * ANSWERS_UPDATED refreshes are held back until 2500 ms after that build. A tapped cell opens
 * LogoPagerFragment, and onDestroyView releases the adapters, pending posts, the event
 * subscription and the parent background colour.
 */
package com.telvevel.logocore.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.TutorialHelper;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.ScrollableHost;
import com.telvevel.logocore.views.adapters.LogoListAdapter;
import com.telvevel.logocore.views.dialogs.WrappedAdapter;

import com.telvevel.logocore.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LogosFragment extends BaseFragment {
    View subheader;
    TextView progressText;
    TextView packNameText;
    ImageView sortToggle;
    GridView logosGrid;
    LogoListAdapter logoAdapter;
    com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter animationAdapter;
    /**
     * False until updateGrid first runs; once true, later grid rebuilds disable item animations.
     * The sort toggle sets it back to false so the re-sorted grid animates again.
     */
    private boolean animated = false;
    /**
     * Time of the last grid build that kept its animations, measured by runThrottled to hold back
     * refreshes.
     */
    private long firstLoadTime = 0L;
    /**
     * The list the adapter was built from; openLogo indexes into it, so it is replaced together
     * with the adapter in updateGrid.
     */
    private ArrayList<Logo> logos;
    Handler handler;
    /**
     * Guards against adding the scrollable subheader twice to the same grid; onCreateView resets
     * it for each new view.
     */
    private boolean subheaderAdded;
    private TutorialHelper tutorial;

    /**
     * updateHeader and updateGrid read "packId" from the arguments on every call, so the fragment
     * needs arguments set as done here.
     */
    public static LogosFragment newInstance(int packId){
        LogosFragment fragment = new LogosFragment();
        Bundle args = new Bundle();
        args.putInt("packId", packId);
        fragment.setArguments(args);
        return fragment;
    }

    public LogosFragment(){
        // Required empty public constructor
    }

    /**
     * Inflates a standalone subheader and points the header fields at its views, replacing the
     * ones found in the fragment layout. It fills them through updateHeader and hands the view to
     * the grid. The cast is safe only because updateGrid checks instanceof ScrollableHost first.
     */
    private void inflateSubheader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.logosSubheader, null, false);

        progressText = v.findViewById(R.id.subheaderProgress);
        packNameText = v.findViewById(R.id.subheaderTitle);
        sortToggle = v.findViewById(R.id.sortToggle);
        subheader = v.findViewById(R.id.subheader);

        updateHeader();
        ((ScrollableHost)logosGrid).addSubheader(v, null, false);
        subheaderAdded = true;
    }

    /**
     * Called from every updateHeader, so the click listener is re-attached each time. The icon
     * always mirrors GamePrefs.isFilterSorted(), and a click flips that preference, resets
     * animated and rebuilds header and grid.
     */
    private void bindSortToggle(){
        if(sortToggle != null){
            sortToggle.setImageResource(GamePrefs.isFilterSorted() ? R.drawable.sortSolvedLastIcon : R.drawable.sortDefaultIcon);

            sortToggle.setOnClickListener(v -> {
                GamePrefs.toggleFilterSorted();

                if(sortToggle != null) {
                    sortToggle.setSelected(GamePrefs.isFilterSorted());
                    sortToggle.setImageResource(GamePrefs.isFilterSorted() ? R.drawable.sortSolvedLastIcon : R.drawable.sortDefaultIcon);
                }

                animated = false;
                updateHeader();
                updateGrid();
            });
        }
    }

    private void refreshDelayed(){
        runThrottled(new LogosRefresher(this));
    }

    /**
     * position must already be an index into logos, with any subheader offset removed by the
     * caller. The pager receives both the logo's pid and that position, and the transaction goes
     * on the back stack so back returns to this grid.
     */
    public void openLogo(int position){
        final Logo logo = logos.get(position);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.enterAnim, R.anim.exitAnim, R.anim.popEnterAnim, R.anim.popExitAnim);
        trans.replace(R.id.fragment_container, LogoPagerFragment.newInstance(logo.getPid(), position), "LogoPagerFragment");
        trans.addToBackStack("LogoPagerFragment");
        trans.commitAllowingStateLoss();
    }

    /**
     * Each text view is optional and only set when present; progress reads answers over total,
     * e.g. 12 answered of 40 gives "12/40".
     */
    public void updateHeader(){
        final int packId = getArguments().getInt("packId");
        Pack pack = Game.packs.getPack(packId);
        if(subheader != null) {
            subheader.setVisibility(View.VISIBLE);
        }
        if(packNameText != null) {
            packNameText.setText(pack.getName());
        }
        if(progressText != null){
            progressText.setText(pack.getAnswersCount() + "/" + pack.getLogosCount());
        }
        bindSortToggle();
    }

    public void updateGrid(){
        final int packId = getArguments().getInt("packId");
        // Sort key handed to getSortedPackLogosArray: "solved_last" when the sorted filter is on,
        // otherwise "default".
        final String sort = GamePrefs.isFilterSorted() ? "solved_last" : "default";
        logos = Game.logos.getSortedPackLogosArray(packId, sort, true);
        logoAdapter = new LogoListAdapter(getActivity(), logos);
        animationAdapter = new WrappedAdapter(logoAdapter);

        // The wrapper is attached to the grid before its animator is configured: 40 ms between
        // items, 350 ms per item.
        animationAdapter.setAbsListView(logosGrid);
        if(animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDelayMillis(40);
            animationAdapter.getViewAnimator().setAnimationDurationMillis(350);
        }

        // The first build keeps animations and stamps firstLoadTime. Every build after that shows
        // the grid at once, because animated is already true.
        if(animated){
            if(animationAdapter.getViewAnimator() != null) {
                animationAdapter.getViewAnimator().disableAnimations();
            }
        }
        else{
            animated = true;
            this.firstLoadTime = System.currentTimeMillis();
        }

        // The subheader is added to the grid only when config enables it, it has not been added
        // yet, and the grid supports ScrollableHost.
        if(Config.scrollable_subheader && !subheaderAdded && (logosGrid instanceof ScrollableHost)) {
            inflateSubheader();
        }

        logosGrid.setAdapter(animationAdapter);
        // Both flags false means image loading continues while the grid scrolls or flings.
        logosGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logBreadcrumb("LogosFragment", "OnCreateView");

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.logosFragment, container, false);
        logosGrid = view.findViewById(R.id.logosGrid);
        subheader = view.findViewById(R.id.subheader);
        sortToggle = view.findViewById(R.id.sortToggle);
        progressText = view.findViewById(R.id.subheaderProgress);
        packNameText = view.findViewById(R.id.subheaderTitle);

        // Bound to the main thread's looper here, so runThrottled posts its delayed refreshes on
        // the UI thread.
        handler = new Handler();

        // Undone by EventBus.unsubscribe in onDestroyView.
        EventBus.subscribe(this, GameEvent.class,
                event -> handleEvent(event));

        // A fresh view starts with no subheader, so updateGrid adds one again to the new grid.
        subheaderAdded = false;
        updateHeader();
        updateGrid();

        logosGrid.setOnItemClickListener((parent, v, position, id) -> {
            SoundManager.getInstance().playSound(R.raw.buttonClick);

            if (Config.scrollable_subheader) {
                // With the scrollable subheader, grid positions 0 to 2 belong to the header row,
                // so a tap at position 5 opens logos index 2.
                position = position - 3;
            }

            openLogo(position);
        });

        // The parent is expected to be a PlayFragment; its hint timer starts and its background
        // takes the screen colour, which onDestroyView clears to 0.
        final PlayFragment pager = (PlayFragment) getParentFragment();
        if(pager != null && pager.getView() != null) pager.startHintTimer();
        if(pager != null){
            final View bg = pager.getView().findViewById(R.id.background);
            if(bg != null) bg.setBackgroundColor(ResourcesHelper.getColor(R.color.screenBackground));
        }

        // The tutorial points at the first logo cell: list position 3 when the subheader occupies
        // the first three positions, otherwise 0. It is kept so onDestroyView can dismiss it.
        final TutorialHelper tut = new TutorialHelper(this, "tutorial");
        tut.disableScreenInteractions();
        tut.setListView(logosGrid);
        tut.setListPosition(Config.scrollable_subheader ? 3 : 0);
        tut.withStyle("logos");
        tut.show();
        tutorial = tut;

        // set analytics screen name
        if(getActivity() != null) {
            ((AnalyticsTracker.TrackerProvider) getActivity()).getTracker().setScreen("LogosFragment");
        }

        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        CrashReporter.logBreadcrumb("LogosFragment", "OnDestroyView");

        AppUtils.noOp(logosGrid);

        final Fragment pager = getParentFragment();
        if(pager != null){
            final View bg = pager.getView().findViewById(R.id.background);
            if(bg != null) bg.setBackgroundColor(0);
        }

        if(tutorial != null){
            tutorial.dismiss();
            tutorial.destroy();
        }

        // Detaching the adapter before dropping the grid reference lets the adapters and their
        // views be released with this view.
        if(logosGrid != null){
            logosGrid.setAdapter(null);
            logosGrid = null;
        }

        if(animationAdapter != null){
            animationAdapter = null;
        }

        if(logoAdapter != null){
            logoAdapter = null;
        }

        if(handler != null){
            // Removes any LogosRefresher still waiting in runThrottled so it cannot fire after the
            // view is gone.
            handler.removeCallbacksAndMessages(null);
        }

        EventBus.unsubscribe(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs at once unless an animated build happened under 2500 ms ago. For example, 1000 ms after
     * the first load the runnable is posted with a 1500 ms delay.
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
     * Both events take the same throttled refresh path; other events are ignored.
     */
    private void handleEvent(GameEvent event){
        if(event == GameEvent.LOGOS_UPDATED){
            refreshDelayed();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- LogosFragment");
        }
        else if(event == GameEvent.ANSWERS_UPDATED){
            refreshDelayed();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- LogosFragment");
        }
    }

    /**
     * Holds the fragment weakly so a delayed post does not keep it alive. On run it updates header
     * and grid only if the fragment is still added and visible.
     */
    private static class LogosRefresher implements Runnable{

        private WeakReference<LogosFragment> target;

        public LogosRefresher(LogosFragment target){
            this.target = new WeakReference<LogosFragment>(target);
        }

        @Override
        public void run() {
            LogosFragment fragment = target.get();
            if(fragment != null && fragment.isAdded() && fragment.isVisible()){
                fragment.updateHeader();
                fragment.updateGrid();
            }
        }
    }

}
