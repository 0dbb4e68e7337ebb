/*
 * Wraps AdColony rewarded video for one Activity. The activity calls onCreate to configure the
 * SDK, register the reward listener and create the first ad, and forwards onPause and onResume.
 * showVideoAd plays a ready ad or shows an alert. A successful reward awards one hint on the UI
 * thread and shows a dialog. If the dialog cannot be shown, the point is queued in a static list
 * and a 5-second timer retries once per second, then drops its own entry when it finishes.
 */
package com.telvevel.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.utils.Dialogs;

import java.util.ArrayList;
import java.util.Iterator;

public class AdColonyHelper {
    public String TAG = "AdColony";
    private Context context;

    AdColonyV4VCAd ad;

    /**
     * Static, so queued point counts are shared by every helper instance; each entry stands for
     * one pending hints dialog.
     */
    private static ArrayList<Integer> earn_notifications = new ArrayList<>();

    /**
     * Only reward events reporting success award anything.
     */
    AdColonyV4VCListener listener = new AdColonyV4VCListener() {
        public void onAdColonyV4VCReward( AdColonyV4VCReward rewardedEvent ) {
            if ( rewardedEvent.success()) {
                // award the user
                awardPoint();
            }
        }
    };

    public AdColonyHelper(Context ctx) {
        context = ctx;
    }

    /**
     * Must run before hasVideoAd or showVideoAd, since it creates the ad object they use. The
     * context must be an Activity for the casts here and in onResume and awardPoint.
     */
    public void onCreate() {
        AdColony.configure(((Activity)context), "version:2.2,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        AdColony.addV4VCListener( listener );
        ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID");
    }

    public void onPause() {
        AdColony.pause();
    }

    public void onResume() {
        AdColony.resume((Activity)context);
    }

    public boolean hasVideoAd() {
        return ad.isReady();
    }

    /**
     * After showing, a new ad object replaces the played one, so the next call checks the
     * readiness of a fresh ad. When no ad is ready, the user gets an alert and false is returned.
     */
    public boolean showVideoAd() {
        if (hasVideoAd()) {
            ad.show();

            // get a new ad
            ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID");

            return true;
        }
        else {
            // log not ready
            new AlertDialog.Builder(context)
                    .setTitle(R.string.adcolony_no_video_title)
                    .setMessage(R.string.adcolony_no_video_msg)
                    .setPositiveButton(R.string.adcolony_no_video_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();

            return false;
        }
    }

    /**
     * Posts the award of one hint and its dialog to the UI thread, since the dialog goes through
     * the fragment manager.
     */
    protected void awardPoint() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                // award the hints in backend
                Game.user.awardHints(1);

                // show a notification on the UI
                showPointsNotification(1, true);
            }
        });
    }

    protected void showPointsNotification(int points, boolean queueOnFail) {
        // Shows the dialog at once when an activity is available. An IllegalStateException from
        // the fragment manager falls through to the queue instead.
        if (Game.earn_options.getFragmentActivity() != null) {
            try {
                Dialogs.hintsEarnedDialog(Game.earn_options.getFragmentActivity().getSupportFragmentManager(), points);
                return;
            } catch (IllegalStateException ex) {
                Log.e("", "ILLEGAL STATE - DIALOG WILL NOT SHOW!!");
            }
        }

        // queue the message
        if (queueOnFail) {
            final Integer entry = new Integer(points);
            earn_notifications.add(entry);

            // try to show pending messages after a delay
            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {
                    if (showPendingPointsNotifications()) {
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // drop only this timer's own entry if it is still pending
                    for (Iterator<Integer> it = earn_notifications.iterator(); it.hasNext(); ) {
                        // Compares by identity: new Integer gives each timer its own object, so
                        // with two pending entries both worth 1, only this timer's entry is
                        // removed.
                        if (it.next() == entry) {
                            it.remove();
                            break;
                        }
                    }
                }
            };
            timer.start();
        }
    }

    /**
     * Returns true only when the queue was fully drained, including when it was already empty.
     * Each entry is removed right after its dialog call, so if an exception stops the loop,
     * entries already shown are not repeated and the rest stay queued.
     */
    protected boolean showPendingPointsNotifications() {
        try {
            if (Game.earn_options.getFragmentActivity() != null) {
                Iterator<Integer> it = earn_notifications.iterator();
                while (it.hasNext()) {
                    Integer earned = it.next();
                    Dialogs.hintsEarnedDialog(Game.earn_options.getFragmentActivity().getSupportFragmentManager(), earned);
                    it.remove();
                }
                return true;
            }
            else {
                Log.e("", "FragmentActivity is null!");
            }
        } catch (IllegalStateException ex) {
            // ignore - keep trying
        }

        return false;
    }

    public interface AdColonyActivity {
        AdColonyHelper getAdColonyHelper();
    }
}
