/*
 * Runs the right-hand (END) scoreboard drawer that lists friends' scores and offers login and
 * invite buttons. onCreateView must be called first, because it binds the view fields every other
 * method uses and registers this helper as an observer of the shared Game.scoreboard model. After
 * that, each change reported by a ScoreboardModel rebuilds the friend list adapter, and
 * onDestroyView removes the registration. Both buttons pass their work to the FbHelper of the host
 * activity, which must implement FbHelper.FbActivity.
 */
package com.telvevel.helpers;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.models.Friend;
import com.telvevel.models.Game;
import com.telvevel.models.ScoreboardModel;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.ScoresListAdapter;
import com.telvevel.utils.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ScoreboardHelper implements Observer{

	private String TAG = "Scoreboard";
    private DrawerLayout drawer_layout;
    private TextView login_message;
    private TextView login_button;
    private Button invite_button;

    private ListView friend_list_view;
    private ArrayList<Friend> friend_list;

    private Fragment fragment;
    
    /**
     * Lets a host activity hand out its single helper, so other components can reach the drawer
     * without holding their own reference.
     */
    public interface ScoreboardActivity {
        ScoreboardHelper getScoreboardHelper();
    }
    
    /**
     * Only the fragment is kept, and its activity is looked up on each use, because getActivity
     * returns null while the fragment is detached.
     */
    public ScoreboardHelper(Fragment mainGameFragment) {
        super();
        this.fragment = mainGameFragment;
    }

    /**
     * Returns the same drawer it was given, now with its child views bound and its listeners
     * attached.
     */
    public View onCreateView(DrawerLayout scoreboardDrawer) {
        drawer_layout = scoreboardDrawer;

        //remove the dimming scrim over the main game view
        drawer_layout.setScrimColor(Color.TRANSPARENT);

        //setup the shadow for the scoreboard view
        drawer_layout.setDrawerShadow(R.drawable.shadow_rtl, GravityCompat.END);

        //get the view elements
        login_message = (TextView)drawer_layout.findViewById(R.id.login_message);
        login_button = (TextView) drawer_layout.findViewById(R.id.login);
        invite_button = (Button)drawer_layout.findViewById(R.id.invite_button);
        friend_list_view = (ListView)drawer_layout.findViewById(R.id.friend_list);

        // Paired with deleteObserver in onDestroyView. Without that removal, the shared model
        // would keep this helper alive and keep calling update on views that are already gone.
        Game.scoreboard.addObserver(this);

        //prepare the request friends button
        invite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FbHelper.FbActivity) fragment.getActivity()).getFbHelper().requireLogin(new FbHelper.LoginCallback() {
					
					@Override
					public void call() {
						Dialogs.sendRequestDialog(fragment.getActivity());						
					}
				});
            }
        });

        //prepare the login button
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				((FbHelper.FbActivity) fragment.getActivity()).getFbHelper().login();
            }
        });

        return drawer_layout;
    }

    public void onDestroyView() {
        Game.scoreboard.deleteObserver(this);
        Utils.unbindDrawables(drawer_layout);
    }

    public void toggleDrawer() {
        // Only the END-gravity drawer is checked and moved, matching where the shadow was
        // attached.
        if (!drawer_layout.isDrawerOpen(GravityCompat.END)) {
            drawer_layout.openDrawer(GravityCompat.END);
        } else {
            drawer_layout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Only a true value changes anything. With false, whatever visibility the layout already has
     * is left unchanged.
     */
    public void setSessionView(boolean isLoggedIn) {

        if (isLoggedIn) {
            login_message.setVisibility(View.GONE);
            login_button.setVisibility(View.GONE);

            //show the friend list
            setFriendListView();
            friend_list_view.setVisibility(View.VISIBLE);

            //show the Request button
            invite_button.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Reads the list fresh from the model on every call. If the list is null or the fragment has
     * no activity, it only logs, and the previous adapter stays in place.
     */
    private void setFriendListView() {
        //setup the list of friends
        friend_list = Game.scoreboard.getFriendList();
        if (friend_list == null) {
            Log.e(TAG, "Friend List is NULL");
        }
        else if (fragment.getActivity() == null) {
            Log.e(TAG, "NULL Context");
        }
        else {
            ArrayAdapter<Friend> adapter = new ScoresListAdapter(fragment.getActivity(), friend_list);
            friend_list_view.setAdapter(adapter);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from a ScoreboardModel rebuild the list; the argument is ignored.
        if ((o instanceof ScoreboardModel)) {
            setFriendListView();
        }
    }

	/**
	 * Returns true only when an open drawer was actually closed. Called before onCreateView,
	 * drawer_layout is still null, so it returns false and does nothing else.
	 */
	public boolean closeDrawer() {
        boolean result = false;
        if (drawer_layout != null) {
            if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                drawer_layout.closeDrawer(GravityCompat.END);
                result = true;
            }
        }
        return result;
	}
}
