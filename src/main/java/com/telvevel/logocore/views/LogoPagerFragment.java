/*
 * Pages horizontally through a pack's logos, or through one logo, in a RecyclerView that snaps one
 * item at a time. onCreateView reads the pack id and start position and loads the list according
 * to the game mode: multiple choice, keyboard sequence or the default buffer. In multiple-choice
 * mode it orders the list by the current attempt, then builds the adapter, layout manager and snap
 * helper and scrolls to the start. Scrolls and refreshes call onLogoShown on the first visible
 * holder. EventBus game events reload the list between onCreateView and onDestroyView, and
 * teardown lets a parent PlayFragment refresh its dashboard.
 */
package com.telvevel.logocore.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.analytics.AnalyticsTracker.TrackerProvider;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ToastHelper;
import com.telvevel.logocore.views.adapters.LogoRecyclerAdapter;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class LogoPagerFragment extends BaseFragment {

    /**
     * Logos in paging order. loadLogos reassigns the list; shuffling and sorting then reorder it
     * in place.
     */
    private ArrayList<Logo> logos;
    public LogoRecyclerAdapter adapter;
    public RecyclerView recyclerView;
    private Logo currentLogo;
    /**
     * True when the fragment was opened with a single Logo argument. In that case no pack is
     * loaded and no attempt sorting or reloading runs.
     */
    boolean isSingleLogo;
    public RecyclerView.OnScrollListener scrollListener;
    public LogoLayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    public View overlay;
    private int startPosition;
    private int packId;
    /**
     * Set only in multiple-choice mode for pack pages whose pack data exists. Otherwise it stays
     * null, and getCurrentAttempt hands that null to callers.
     */
    private CurrentAttempt currentAttempt;

    private void setRecyclerCurrentPosition(int pos) {
        CrashReporter.logBreadcrumb("LogoPagerFragment", "setRecyclerCurrentPosition called before");
        // With infinite scroll the adapter's midpoint counts as logo 0, so pos is placed at
        // itemCount/2 + pos, leaving room to scroll both ways. isLastLogo reverses this offset.
        if (ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            recyclerView.scrollToPosition(adapter.getItemCount() / 2 + pos);
        } else {
            recyclerView.scrollToPosition(pos);
        }
        CrashReporter.logBreadcrumb("LogoPagerFragment", "setRecyclerCurrentPosition called after");
    }

    private boolean canNavigate() {
        // Refuses a new step while a smooth scroll is running or while the layout manager reports
        // that it cannot scroll horizontally.
        return !layoutManager.isSmoothScrolling() && layoutManager.canScrollHorizontally();
    }

    private LogoViewHolder getActiveLogoViewHolder() {
        CrashReporter.logBreadcrumb("LogoPagerFragment", "getActiveLogoViewHolder called before");
        // The first visible position is taken as the active page. Returns null when nothing is
        // visible or the holder there is not a LogoViewHolder.
        int currentHolderPos = layoutManager.findFirstVisibleItemPosition();
        if (currentHolderPos > -1 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(currentHolderPos);
            if (holder instanceof LogoViewHolder) {
                return (LogoViewHolder) holder;
            }
        }
        CrashReporter.logBreadcrumb("LogoPagerFragment", "getActiveLogoViewHolder called after");
        return null;
    }

    private void notifyParentOnDestroy() {
        // Refreshes the dashboard only if the parent is a PlayFragment that still has its view.
        if (getParentFragment() instanceof PlayFragment) {
            PlayFragment parentFragment = (PlayFragment) getParentFragment();
            if (parentFragment.getView() != null) {
                parentFragment.refreshDashboard();
            }
        }
    }

    private void initCurrentAttempt() {
        // Single-logo pages and modes other than multiple choice keep their order and leave
        // currentAttempt unchanged.
        if (isSingleLogo) return;
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            CrashReporter.logBreadcrumb("LogoPagerFragment", "initCurrentAttempt called! Pack Id: " + packId);
            MCPackData packData = MCGameData.getInstance().getPackData(packId);
            if (packData != null) {
                currentAttempt = packData.getCurrentAttempt();
                // Sort logos: solved first
                Collections.sort(logos, (l1, l2) -> {
                    boolean solved1 = currentAttempt.isLogoSolved(l1.getLid());
                    boolean solved2 = currentAttempt.isLogoSolved(l2.getLid());
                    return Boolean.compare(solved2, solved1); // true first
                });
            }
        }
    }

    private void initLogoList() {
        CrashReporter.logBreadcrumb("LogoPagerFragment", "initLogoList called before");
        // A serialized Logo argument selects single-logo mode. Without it the pack list is loaded
        // by packId, which must already have been read from the arguments.
        currentLogo  = (Logo) getArguments().getSerializable("logo");
        isSingleLogo = false;
        if (currentLogo == null) {
            loadLogos();
        } else {
            logos = new ArrayList<>();
            logos.add(currentLogo);
            isSingleLogo = true;
        }
        CrashReporter.logBreadcrumb("LogoPagerFragment", "initLogoList called after");
    }

    private void initRecyclerAdapter() {
        CrashReporter.logBreadcrumb("LogoPagerFragment", "initRecyclerAdapter called before");
        adapter = new LogoRecyclerAdapter(getActivity(), logos, this, isSingleLogo);
        // Snaps each fling to one item, so the horizontal list behaves as a pager.
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll movement notifies the first visible holder again, so onLogoShown
                // can run many times per page change.
                updateLogoViewVisibility();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        layoutManager = new LogoLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        if (getContext() != null) {
            // One reusable scroller; its target is set again before each smooth scroll.
            smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getHorizontalSnapPreference() {
                    return super.getHorizontalSnapPreference();
                }
            };
        }
        CrashReporter.logBreadcrumb("LogoPagerFragment", "initRecyclerAdapter called after");
    }

    private void updateParentPack() {
        // In multiple-choice mode, pauses the parent's dashboard while the pager is open.
        PlayFragment parentFragment = getParentFragment() instanceof PlayFragment ? (PlayFragment) getParentFragment() : null;
        if (parentFragment != null && parentFragment.getView() != null) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                parentFragment.pauseDashboard();
            }
        }
    }

    private void refreshLogos() {
        // Pack pages reload the list from the game model and sort it again by attempt. Single-logo
        // pages only rebind their existing list.
        if (!isSingleLogo) {
            final ArrayList<Logo> shown = logos;
            loadLogos();
            initCurrentAttempt();
            // Multiple choice keeps the order on screen, as logos answered since opening would
            // move under the solved-first sort. Logos not shown before go last.
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                // Example: shown A, B, C and reloaded C, D, A become A, C, D, since D is absent
                // and gets index 3.
                Collections.sort(logos, (l1, l2) -> Integer.compare(shownIndex(shown, l1), shownIndex(shown, l2)));
            }
        }

        adapter.setLogos(logos);

        // Posted so the active holder is looked up after the new items are laid out.
        recyclerView.post(this::updateLogoViewVisibility);
    }

    /**
     * Returns the logo id's index in the previous list, or the list size when the id is absent,
     * which sorts new logos after all known ones.
     */
    private static int shownIndex(ArrayList<Logo> shown, Logo logo) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getLid() == logo.getLid()) return i;
        }
        return shown.size();
    }

    private void updateLogoViewVisibility() {
        CrashReporter.logBreadcrumb("LogoPagerFragment", "updateLogoViewVisibility called before");
        LogoViewHolder viewHolder = getActiveLogoViewHolder();
        if (viewHolder != null) viewHolder.onLogoShown();
        CrashReporter.logBreadcrumb("LogoPagerFragment", "updateLogoViewVisibility called after");
    }

    public boolean isItemPrepared(int position) {
        return adapter.hasNextItem(position);
    }

    public boolean isItemDisplayed(int position) {
        return adapter.hasPrevItem(position);
    }

    public void setOverlayClickable(boolean clickable) {
        if (overlay != null) overlay.setClickable(clickable);
    }

    public void setScrollEnabled(boolean enabled) {
        layoutManager.setScrollingEnabled(enabled);
    }

    public CurrentAttempt getCurrentAttempt() {
        return currentAttempt;
    }

    public boolean isLastLogo(){
        // Maps the adapter position back to a logo index when infinite scroll is on. Example with
        // 1000 items and 7 logos: position 503 gives 3, and position 498 gives ((-2 % 7) + 7) % 7
        // = 5. Adding the size keeps negative remainders in range.
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (pos > -1 && ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            pos = ((pos - adapter.getItemCount() / 2) % logos.size() + logos.size()) % logos.size();
        }
        // When nothing is visible pos stays -1, and the check is then true only for an empty list.
        return (pos + 1 == logos.size());
    }

    public void scrollToNext() {
        if (!canNavigate()) return;
        // Moves one page forward only while the last visible item is not the adapter's final one.
        if (layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1) {
            smoothScroller.setTargetPosition(layoutManager.findFirstVisibleItemPosition() + 1);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    public void scrollToPrevious() {
        if (!canNavigate()) return;
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            smoothScroller.setTargetPosition(layoutManager.findFirstVisibleItemPosition() - 1);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    public void loadLogos() {
        // Multiple choice shuffles with a Random seeded by the retake count, so a given retake
        // always reorders the same input the same way. Count 0 keeps pack order.
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            logos = Game.logos.getPackLogosArray(packId);

            int attempt = MCGameData.getPackRetakes(packId);
            if (attempt > 0) {
                Collections.shuffle(logos, new Random(attempt));
            }
            ToastHelper.showDebugToast("Attempt: " + attempt);

        } else if (ConfigManager.getInstance().isKbSequenceFlow()) {
            // Keyboard sequence flow lists solved logos first.
            logos = Game.logos.getSortedPackLogosArray(packId, "solved_first", false);

        } else {
            // The default flow prefers the pack's buffered list and falls back to the full pack
            // when no buffer exists.
            logos = Game.logos.getLogoBuffer(packId);
            if (logos == null) {
                logos = Game.logos.getPackLogosArray(packId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_logo_pager, container, false);
        CrashReporter.logBreadcrumb("LogoPagerFragment", "onCreateView called before");

        // onDestroyView unsubscribes, so events reach this fragment only while its view exists.
        EventBus.subscribe(this, GameEvent.class, event -> {
            onLogoEvent(event);
        });

        // The single-logo factory stores no packId or logoPos, so Bundle.getInt yields 0 for both.
        if (getArguments() != null) {
            packId = getArguments().getInt("packId");
            startPosition = getArguments().getInt("logoPos");
        }

        // Order matters: the list must exist before the attempt sort, and the recycler view before
        // the adapter. The layout manager, created in initRecyclerAdapter, must exist before
        // scrolling to the start position.
        initLogoList();
        initCurrentAttempt();

        overlay = rootView.findViewById(R.id.logo_pager_overlay);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.logo_pager_recycler);
        initRecyclerAdapter();
        updateParentPack();
        setRecyclerCurrentPosition(startPosition);

        if (getActivity() != null)
            ((TrackerProvider) getActivity()).getTracker().setScreen("LogoPagerFragment");

        CrashReporter.logBreadcrumb("LogoPagerFragment", "onCreateView called after");
        return rootView;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        adapter.unbindAllViewHolders();

        if (ConfigManager.getInstance().isMultipleChoiceMode() ||
            ConfigManager.getInstance().isKbSequenceFlow()) {
            notifyParentOnDestroy();
        }

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (adapter != null) adapter = null;
        EventBus.unsubscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pack pager that starts at logo position pos.
     */
    public static LogoPagerFragment newInstance(int packId, int pos) {
        LogoPagerFragment lpf = new LogoPagerFragment();
        Bundle b = new Bundle();
        b.putInt("packId", packId);
        b.putInt("logoPos", pos);
        lpf.setArguments(b);
        return lpf;
    }

    /**
     * Single-logo pager; isSingleLogo is set when initLogoList reads this argument.
     */
    public static LogoPagerFragment newInstance(Logo logo) {
        LogoPagerFragment lpf = new LogoPagerFragment();
        Bundle b = new Bundle();
        b.putSerializable("logo", logo);
        lpf.setArguments(b);
        return lpf;
    }

    private void onLogoEvent(GameEvent event) {
        // LOGOS_UPDATED always reloads; ANSWERS_UPDATED reloads only outside multiple-choice mode.
        if (event == GameEvent.LOGOS_UPDATED) {
            refreshLogos();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- LogoPagerFragment");

        } else if (event == GameEvent.ANSWERS_UPDATED) {
            if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
                refreshLogos();
            }
        }
    }
}
