/*
 * Checks that a friend's match link opens the invite to that match. A second player's socket
 * creates a challenge, and DynamicLinkHelper builds a share link from its match and creator ids.
 * The link is resolved through the package manager and started in SplashActivity. Each activity
 * started from there is followed until the chain ends, and the last activity must show
 * MatchInviteDialog with the friend's match id.
 */
package com.telvevel.logocore.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.DynamicLinkHelper;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.multiplayer.InviteTest;
import com.telvevel.logocore.views.SplashActivity;
import com.telvevel.logocore.views.multiplayer.dialogs.MatchInviteDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;


/** A friend's match link opens the app on the friend's match. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Another player, on their own device, opens a match for a friend; returns its match id and creator. */
    private static JSONObject friendOpensAMatch() throws Exception {
        // A separate socket signed in as a guest, acting as the friend's device.
        Socket socket = InviteTest.secondPlayer("{via:'guest'}");
        AtomicReference<JSONObject> created = new AtomicReference<>();
        // The listener is registered before connecting, so the server's reply cannot arrive
        // unheard.
        socket.on("challengeRequestCreated", args -> created.set((JSONObject) args[0]));
        JSONObject create = new JSONObject().put("event", "createChallengeRequest");
        // The create request goes out only once the connection is up.
        socket.on("connect", args -> socket.emit("userEvent", create));
        socket.connect();
        SignInTest.waitFor(() -> created.get() != null);
        return created.get();
    }

    @Test
    public void aMatchLinkOpensTheInviteToTheFriendsMatch() throws Exception {
        SignInTest.newProcess(true);
        JSONObject match = friendOpensAMatch();
        AtomicReference<String> link = new AtomicReference<>();
        // The link arrives through the callback, so the test polls for it below.
        DynamicLinkHelper.createShareLink(match.getString("matchId"), match.getString("creatorId"), link::set);
        SignInTest.waitFor(() -> link.get() != null);

        // the link, tapped in another app, reaches the activity the manifest names for it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.get())).addCategory(Intent.CATEGORY_BROWSABLE);
        // A browsable VIEW intent is resolved the way another app's tap would be.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next;
        // Each started intent is built into its activity and given 500 ms on the main looper. The
        // loop ends when an activity starts no other, and that last one holds the invite.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }

        FragmentActivity main = (FragmentActivity) activity;
        // The dialog is looked up under its class's simple name as the fragment tag.
        String tag = MatchInviteDialog.class.getSimpleName();
        SignInTest.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no invite shown", invite);
        // The invite travels in the fragment's arguments under "invite_object".
        MatchInviteObject shown = (MatchInviteObject) invite.getArguments().getSerializable("invite_object");
        assertEquals(match.getString("matchId"), shown.getOpponentMatch().getId());
    }
}
