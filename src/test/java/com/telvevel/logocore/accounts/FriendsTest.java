/*
 * Checks that the dashboard's scoreboard drawer lists a Facebook friend. A second player is
 * registered straight through the server's auth endpoint. The test signs in with Facebook and
 * opens the play screen, then taps the info icon. It draws the window repeatedly until the drawer
 * is open, then waits for the friend's name in the list.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.R;
import com.telvevel.logocore.views.AppRun;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.gameserver.GameServer;

/** The friends scoreboard drawer of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** Another player signs in with Facebook on their own device. */
    private static void friendSignsIn(String name, int score) throws Exception {
        // A fresh nanoTime token makes each run register a new Facebook user, with a score of 4200
        // in spStats.
        String body = "{\"via\":\"facebook\",\"token\":\"friend-" + System.nanoTime() + "\",\"user\":{\"name\":\"" + name
                + "\",\"firstName\":\"" + name + "\",\"spStats\":{\"score\":" + score + "}}}";
        // A synchronous call; the response is closed at once, since only the registration matters.
        new OkHttpClient().newCall(new Request.Builder().url(GameServer.get().baseUrl + "v1/auth")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
    }

    @Test
    public void dashboardDrawerListsFacebookFriends() throws Exception {
        FragmentActivity activity = SignInTest.startAsGuest();
        // A name suffix of up to five digits lets the list check pick out this run's friend.
        String name = "Friend" + System.nanoTime() % 100000;
        friendSignsIn(name, 4200);
        // The guest panel disappears once the Facebook sign-in has finished.
        SignInTest.menuView(activity, R.id.left_button).performClick();
        SignInTest.waitFor(() -> SignInTest.menuView(activity, R.id.guest_panel).getVisibility() == View.GONE);

        SignInTest.menuView(activity, R.id.primary_play_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Fragment play = activity.getSupportFragmentManager().findFragmentByTag("PlayFragment");
        DrawerLayout drawer = play.getView().findViewById(R.id.scoreboard_drawer);
        // The drawer must be laid out before it can open.
        SignInTest.waitFor(drawer::isLaidOut);
        play.getChildFragmentManager().findFragmentByTag("DashboardFragment").getView()
                .findViewById(R.id.info_icon).performClick();
        // the drawer slides in as the screen is drawn
        View screen = activity.getWindow().getDecorView();
        // A bitmap canvas the size of the window, so drawing frames drives the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Up to 100 rounds of drawing and 20 ms of looper time, about two seconds, stopping as
        // soon as the drawer is open.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.END); i++) {
            screen.draw(canvas);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        View list = drawer.findViewById(R.id.scoreboard_list);
        SignInTest.waitFor(() -> AppRun.visibleTexts(list).toString().contains(name));
        assertTrue(AppRun.visibleTexts(list).toString(), AppRun.visibleTexts(list).toString().contains(name));
    }
}
