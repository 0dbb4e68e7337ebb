/*
 * Drives an end-edge drawer that shows a friends scoreboard. attachDrawer stores the drawer,
 * subscribes to GameEvent, initializes the views and adds a listener. Opening the drawer may
 * request Facebook friend access, refresh friend stats and load scores into the RecyclerView
 * adapter. The AuthHelper reports login changes through onAuthChanged, which switches between the
 * list and the Facebook and Google login buttons. lastScore and lastLogosSolved remember the user
 * stats of the last load so that a Google-ready callback can skip reloading. release undoes the
 * listener, adapter, drawer and EventBus registrations.
 */
package com.telvevel.logocore.views;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.AuthHelper;
import com.telvevel.logocore.helpers.engagement.ActionHost;
import com.telvevel.logocore.helpers.engagement.MatchFlowController;
import com.telvevel.logocore.helpers.network.AuthManager;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.ScoreboardModel;
import com.telvevel.logocore.models.types.Friend;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.views.adapters.ScoresListAdapter;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class ScoreboardViewManager
        implements AuthHelper.AuthHelperListener {

  private DrawerLayout drawerLayout;
  private DrawerLayout.DrawerListener drawerListener;
  private Fragment fragment;
  private View leftButton;
  private View rightButton;
  private ProgressBar progressBar;
  private TextView emptyText;
  private AuthHelper authManager;
  private Button scoreboardButton;

  private RecyclerView recyclerView;
  private ScoresListAdapter scoreboardAdapter;
  private String logTag = "Scoreboard";
  private ScoreboardModel scoreboardModel;
  /**
   * One list shared with the adapter from construction on; refreshScoreboard clears and refills it
   * in place.
   */
  private ArrayList<Friend> friends = new ArrayList<>();

  /**
   * Guards initViews so it runs once; it is set only at the end of initViews.
   */
  private boolean initialized = false;
  /**
   * Both start at -1, before any scores have loaded.
   */
  private int lastScore = -1;
  private int lastLogosSolved = -1;
  /**
   * Prevents overlapping friend fetches. It is set before fetchFriendStats and cleared when
   * fetchFriendStats completes or fetchFriends succeeds.
   */
  private boolean isFetchingFriends = false;

  public ScoreboardViewManager(Fragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Skipped once GamePrefs counts more than one permission request. It asks the Facebook login for
   * user_friends, fetches friends on success and shows a permissions dialog on cancel; errors go
   * to Crashlytics and the log.
   */
  private void requestFriendsPermission() {
    if (GamePrefs.getTotalRequestFbPermission() > 1) {
      return;
    }

    if (fragment == null) {
      return;
    }

    FragmentActivity activity = fragment.getActivity();
    final ArrayList<String> permissions = new ArrayList<>();
    permissions.add("user_friends");

    if (authManager != null && activity != null)
      authManager.getFacebookManager().logIn(activity, permissions, new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
          fetchFriends();
        }

        @Override
        public void onCancel() {
          // User did not approve, so show confirmation dialog.
          if (fragment != null && fragment.getFragmentManager() != null) {
            DialogHelper.showPermissionsDialog(fragment.getFragmentManager(), permissions);
          }
        }

        @Override
        public void onError(FacebookException exception) {
          FirebaseCrashlytics.getInstance().recordException(exception);
          LogHelper.logErrorMessage(logTag, exception.getMessage());
        }
      });
  }

  /**
   * Loads only with an auth helper, a logged-in user, an attached drawer and
   * drawerLayout.isDrawerOpen(GravityCompat.END) true.
   */
  private void refreshScoreboard() {
    if (authManager == null) {
      return;
    }

    if (!AuthHelper.isAnyLoggedIn()) {
      return;
    }

    if (drawerLayout == null) {
      return;
    }

    // The progress bar is shown before loading and hidden first thing in the callback, whatever
    // the outcome.
    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
      progressBar.setVisibility(View.VISIBLE);
      scoreboardModel.loadScores(fragment.getActivity(), friendList -> {
        progressBar.setVisibility(View.GONE);

        if (friendList == null) {
          LogHelper.logErrorMessage(logTag, "Friend List is NULL");
          return;
        }

        if (fragment != null && fragment.getActivity() == null) {
          LogHelper.logErrorMessage(logTag, "NULL Context");
          return;
        }

        // Refills the shared list rather than replacing it, so the adapter keeps holding the same
        // object.
        friends.clear();
        friends.addAll(friendList);

        // The adapter is updated only once it is set on the RecyclerView, which initViews does
        // last.
        if (recyclerView.getAdapter() != null) {
          scoreboardAdapter.updateFriends(friends);
        }

        // Saved for the comparison in the Google-ready callback of onDrawerOpened.
        lastScore = User.getInstance().getSpStats().getScore();
        lastLogosSolved = User.getInstance().getSpStats().getLogosSolved();
      });
    }
  }

  /**
   * Sends the access token from MatchFlowController. Success clears isFetchingFriends, while an
   * error changes nothing.
   */
  private void fetchFriends() {
    if (fragment == null) {
      return;
    }

    AuthManager.updateFacebookFriends(fragment.getActivity(), MatchFlowController.getAccessToken(), new AuthManager.ResultCallback<Void>() {
      @Override
      public void onSuccess(Void data) {
        isFetchingFriends = false;
      }

      @Override
      public void onError(String error) {
      }
    });
  }

  /**
   * Skips the fetch without an auth token, while a fetch is in flight, or when offline. On success
   * the model is told that friends changed and the scoreboard reloads; both outcomes clear the
   * flag.
   */
  public void refreshFriendsData() {
    if (TextUtils.isEmpty(GamePrefs.getAuthToken())) {
      return;
    }

    if (isFetchingFriends) {
      return;
    }

    if (!AppUtils.isNetworkAvailable()) {
      return;
    }

    isFetchingFriends = true;
    AuthManager.fetchFriendStats(fragment.getActivity(), new AuthManager.ResultCallback<ArrayList<Friend>>() {
      @Override
      public void onSuccess(ArrayList<Friend> data) {
        isFetchingFriends = false;
        if (scoreboardModel != null) {
          scoreboardModel.onFriendsDataUpdated();
        }

        refreshScoreboard();
      }

      @Override
      public void onError(String error) {
        isFetchingFriends = false;
        LogHelper.logErrorMessage(logTag, error);
      }
    });
  }

  /**
   * Binds the drawer's views, gets the AuthHelper from the activity (which must implement
   * AuthHelperProvider) and registers as its listener. It then wires the store button through
   * MainActivity and the two login buttons, applies the current auth state, and attaches the
   * adapter. onAuthChanged runs before the adapter is set, so a load it starts updates the list
   * only if the adapter is in place when the results arrive.
   */
  public void initViews() {
    if (drawerLayout == null) {
      return;
    }

    // With the scrim disabled in LayoutConfig, a transparent color leaves the content behind the
    // drawer undimmed.
    final int backgroundScrim = LayoutConfig.scoreboard_scrim_enabled ? ResourcesHelper.getColor(R.color.scoreboard_scrim) : Color.TRANSPARENT;
    drawerLayout.setScrimColor(backgroundScrim);

    // Making the panel clickable keeps touches on it from reaching the views beneath.
    drawerLayout.findViewById(R.id.scoreboard_panel).setClickable(true);
    emptyText = drawerLayout.findViewById(R.id.scoreboard_empty_text);
    leftButton = drawerLayout.findViewById(R.id.scoreboard_left_button);
    rightButton = drawerLayout.findViewById(R.id.scoreboard_right_button);
    scoreboardButton = drawerLayout.findViewById(R.id.scoreboard_button);
    recyclerView = drawerLayout.findViewById(R.id.scoreboard_list);
    progressBar = drawerLayout.findViewById(R.id.scoreboard_progress);

    if (fragment != null && fragment.getActivity() != null) {
      authManager = ((AuthHelper.AuthHelperProvider) fragment.getActivity()).getAuthHelper();
      authManager.addListener(this);
    }

    scoreboardModel = new ScoreboardModel();

    if (fragment != null && fragment.getActivity() != null) {
      scoreboardButton.setOnClickListener(v -> ((MainActivity) fragment.getActivity()).getBillingHelper().openStore());
    }

    // Login listeners.
    if (leftButton != null && authManager != null) {
      if (fragment != null && fragment.getActivity() != null) {
        AppUtils.setButtonIcon(fragment.getActivity().getApplicationContext(), R.drawable.scoreboard_left_icon, "left", (LButton) leftButton);
      }

      leftButton.setOnClickListener(view -> authManager.loginWithFacebook("leaderboard"));
    }

    if (rightButton != null && authManager != null) {
      if (fragment != null && fragment.getActivity() != null) {
        AppUtils.setButtonIcon(fragment.getActivity().getApplicationContext(), R.drawable.scoreboard_right_icon, "left", (LButton) rightButton);
      }

      rightButton.setOnClickListener(view -> authManager.loginWithGoogle("leaderboard"));
    }

    // Shows progress up front for a logged-in user; refreshScoreboard hides it when the scores
    // return.
    if (AuthHelper.isAnyLoggedIn()) {
      progressBar.setVisibility(View.VISIBLE);
    }

    onAuthChanged(authManager);
    scoreboardAdapter = new ScoresListAdapter(fragment.getActivity(), friends);
    LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(scoreboardAdapter);
    initialized = true;
  }

  public void release() {
    if (authManager != null) {
      authManager.removeListener(this);
    }

    if (recyclerView != null) {
      recyclerView.setAdapter(null);
    }

    if (drawerLayout != null) {
      drawerLayout.removeDrawerListener(drawerListener);
      drawerListener = null;
      drawerLayout = null;
    }

    EventBus.unsubscribe(this);
  }

  /**
   * Initializes the views lazily before the first open.
   */
  public void toggleDrawer() {
    if (drawerLayout == null) {
      return;
    }

    if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
      if (!initialized) {
        initViews();
      }
      drawerLayout.openDrawer(GravityCompat.END);
    }
    else {
      drawerLayout.closeDrawer(GravityCompat.END);
    }
  }

  /**
   * Any drawer state change also initializes the views if needed. On open, a Facebook login
   * triggers the permission request and a friend refresh. A Google login waits for the Google
   * helper and reloads when the score or solved count changed since the last load, or on error.
   * Without a Google login the scoreboard reloads directly.
   */
  public View attachDrawer(DrawerLayout drawer) {
    drawerLayout = drawer;
    drawerListener = new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);

        if (!initialized) {
          initViews();
        }
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (AuthHelper.isFacebookLoggedIn()) {
          requestFriendsPermission();
          refreshFriendsData();
        }

        if (AuthHelper.isGoogleLoggedIn()) {
          // With a Google login but no auth helper, opening the drawer loads nothing.
          if (authManager == null) {
            return;
          }

          authManager.getGoogleHelper().runWhenReady(new ActionHost.Callback() {
            @Override
            public void onSuccess() {
              if (lastScore != User.getInstance().getSpStats().getScore() || lastLogosSolved != User.getInstance().getSpStats().getLogosSolved()) {
                refreshScoreboard();
              }
            }

            @Override
            public void onError() {
              refreshScoreboard();
            }
          });
        }
        else {
          refreshScoreboard();
        }
      }
    };

    EventBus.subscribe(this, GameEvent.class, this::onEvent);
    if (!initialized)
      initViews();

    drawerLayout.addDrawerListener(drawerListener);
    return drawerLayout;
  }

  /**
   * Logged in: hides the empty text and the login buttons, loads scores and shows the list. Logged
   * out: hides the list and progress and shows the empty text and login buttons. The buttons, list
   * and progress bar must already be bound, which initViews does before it calls this.
   */
  @Override
  public void onAuthChanged(AuthHelper helper) {
    if (AuthHelper.isAnyLoggedIn()) {
      if (emptyText != null) {
        emptyText.setVisibility(View.GONE);
      }
      leftButton.setVisibility(View.GONE);
      rightButton.setVisibility(View.GONE);
      refreshScoreboard();
      recyclerView.setVisibility(View.VISIBLE);
    }
    else {
      recyclerView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);

      if (emptyText != null) {
        emptyText.setVisibility(View.VISIBLE);
      }
      leftButton.setVisibility(View.VISIBLE);
      rightButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only USER_UPDATED is handled, and only after initViews has created the model.
   */
  private void onEvent(GameEvent event) {
    if (event == GameEvent.USER_UPDATED) {
      if (scoreboardModel != null) {
        scoreboardModel.onUserDataUpdated();
        refreshScoreboard();
        LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- ScoreboardViewManager");
      }
    }
  }

  /**
   * Returns false when no drawer is attached or drawerLayout.isDrawerOpen(GravityCompat.END) is false.
   * Otherwise it asks to close and returns true.
   */
  public boolean closeDrawer() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
      drawerLayout.closeDrawer(GravityCompat.END);
      return true;
    }
    else {
      return false;
    }
  }
}
