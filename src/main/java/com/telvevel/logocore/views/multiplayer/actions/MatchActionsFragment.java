/*
 * Builds its view in code: a RecyclerView of matches over the screen background, with a centred
 * spinner for the first page. refresh starts from offset 0 and replaces the list; the scroll
 * listener asks for later pages, which are appended. Each request carries the generation it was
 * sent in, and answers from an older generation are dropped, so a refresh supersedes any page
 * still in flight. The rows report started matches through onMatchAction, which closes the dialog.
 */
package com.telvevel.logocore.views.multiplayer.actions;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.R;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.helpers.network.MultiplayerService;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.dialogs.BaseDialog;
import com.telvevel.logocore.views.multiplayer.matches.MatchesAdapter;

import java.util.ArrayList;

/**
 * All matches of one group ("view more" under a group of the match list), loaded a page at a time
 * as the list is scrolled to its end. Show it under MatchActionsHost.FRAGMENT_TAG, so dialogs
 * opened from its rows can find it and call refresh.
 */
public class MatchActionsFragment extends BaseDialog implements MatchActionsHost.MatchActionListener {

    /**
     * A page shorter than this marks the end of the group.
     */
    private static final int PAGE_SIZE = 20;

    private String group;
    private MultiplayerService service;
    private MatchesAdapter adapter;
    private RecyclerView matchesRecycler;
    private ProgressBar progressBar;
    /**
     * Matches received so far, and so the offset of the next page.
     */
    private int loadedCount;
    /**
     * Set while a request is out, so scrolling sends no second one.
     */
    private boolean loading;
    private boolean hasMore = true;
    /**
     * Raised by each refresh; a response is applied only if its captured value still matches.
     */
    private int loadGeneration;

    public static MatchActionsFragment newInstance(String group) {
        MatchActionsFragment fragment = new MatchActionsFragment();
        Bundle args = new Bundle();
        // Read back in onCreateView, so instances need to come from here.
        args.putString("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MPDialogTheme);
        setWindowAnimations(R.style.MPDialogAnimation);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(true);

        group = getArguments().getString("group");
        service = new MultiplayerService(getActivity());

        FrameLayout rootView = new FrameLayout(inflater.getContext());
        rootView.setBackgroundColor(ResourcesHelper.getColor(R.color.screenBackground));

        matchesRecycler = new RecyclerView(inflater.getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        matchesRecycler.setLayoutManager(layoutManager);
        // Rows open their dialogs in this dialog's fragment manager, where refresh can find it.
        adapter = new MatchesAdapter(getActivity(), getFragmentManager(),
                MatchesAdapter.MatchesMode.VIEW_MORE_MATCHES, new ArrayList<OpponentMatch>());
        adapter.setListener(this);
        matchesRecycler.setAdapter(adapter);
        matchesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row is on screen.
                if (dy > 0 && !loading && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    // The row spinner goes up before the request; onError takes it down again.
                    adapter.showLoadingSpinner();
                    loadMatches();
                }
            }
        });
        rootView.addView(matchesRecycler, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(inflater.getContext());
        rootView.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Runs after the spinner exists, so refresh can show it for the first page.
        refresh();

        return rootView;
    }

    /**
     * Loads the group again from its first page.
     */
    public void refresh() {
        // Answers to requests sent before this point now fail the generation check and are
        // ignored.
        loadGeneration++;
        loadedCount = 0;
        hasMore = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadMatches();
    }

    private void loadMatches() {
        loading = true;
        // Captured together with the generation; the answer is checked and placed against these,
        // not the current fields.
        final int offset = loadedCount;
        final int generation = loadGeneration;
        service.fetchOpponentMatches(offset, PAGE_SIZE, group, new AuthManager.ResultCallback<ArrayList<OpponentMatch>>() {
            @Override
            public void onSuccess(ArrayList<OpponentMatch> matches) {
                if (generation != loadGeneration) {
                    return;
                }
                // Cleared before the view check, so loading shows no request is out even when the
                // view is gone.
                loading = false;
                // adapter is null once the view is destroyed, and views are not touched then.
                if (adapter == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // With PAGE_SIZE 20, a full page of 20 keeps paging on, while a page of 7 at
                // offset 20 ends it and sets loadedCount to 27.
                hasMore = matches.size() >= PAGE_SIZE;
                loadedCount = offset + matches.size();
                // The first page replaces the list; later ones are appended.
                if (offset == 0) {
                    adapter.updateMatches(null, matches);
                } else {
                    adapter.paginateMatches(matches);
                }
            }

            @Override
            public void onError(String message) {
                // The error itself has already been shown by NetworkErrorHandler.
                if (generation != loadGeneration) {
                    return;
                }
                loading = false;
                if (adapter == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // hasMore and loadedCount stay as they were, so scrolling to the end again retries
                // the same page.
                adapter.hideLoadingSpinner();
            }
        });
    }

    /**
     * A row started a match (accepted invite or rematch), whose dialog takes over: this list closes.
     */
    @Override
    public void onMatchAction() {
        // Allows dismissing even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Stops the adapter's timer before the reference is dropped; pending callbacks then
            // stop at their null check.
            adapter.cancelRefreshTimer();
            adapter = null;
        }
        matchesRecycler = null;
        progressBar = null;
    }
}
