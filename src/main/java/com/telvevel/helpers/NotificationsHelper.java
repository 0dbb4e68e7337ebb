/*
 * Schedules a fixed series of local reminder notifications and handles the launch intent when the
 * user opens one. On each onCreate the helper handles any launch intent, then builds a
 * Notification for every NotificationVariation and hands it to AlarmManager inside a broadcast
 * PendingIntent aimed at NotificationPublisher. Each notification's tap intent relaunches the app
 * with the extras "notif_id" and "notif_day". handleIntent reads those extras back to grant hints,
 * show a dialog and send an analytics event. The variation id serves as notification id,
 * PendingIntent request code and reward selector, so all three stay linked through it.
 */
package com.telvevel.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.telvevel.icongame.R;
import com.telvevel.models.Game;
import com.telvevel.utils.Dialogs;
import com.telvevel.utils.EarnOptions;
import com.telvevel.utils.Res;

import java.util.Calendar;

public class NotificationsHelper {
	public static final String TAG = "NotificationsHelper";
	private Activity mActivity;
	private Context mAppContext;
	
	/**
	 * One reminder: the id picks the title, the message and any reward, and delayInDays says how
	 * many days ahead it is shown.
	 */
	public static class NotificationVariation {
		public static final int NOTIF_1_ID = 20001;
		public static final int NOTIF_2_ID = 20002;
		public static final int NOTIF_3_ID = 20003;
		public static final int NOTIF_4_ID = 20004;
		public static final int NOTIF_5_ID = 20005;
		public static final int NUM_BONUS_HINTS_1 = 25;
		public static final int NUM_BONUS_HINTS_2 = 30;		
		/**
		 * Scheduled in this order, at day offsets 1, 2, 3, 7 and 14; NOTIF_5_ID shares
		 * NOTIF_1_ID's texts and reward but fires on day 2.
		 */
		public static final NotificationVariation[] VARIATIONS = new NotificationVariation[] {
			new NotificationVariation(NOTIF_1_ID, 1),
			new NotificationVariation(NOTIF_5_ID, 2),
			new NotificationVariation(NOTIF_2_ID, 3),
			new NotificationVariation(NOTIF_3_ID, 7),
			new NotificationVariation(NOTIF_4_ID, 14)
		};
		public int id;
		public int delayInDays;
		
		public NotificationVariation(int id, int delayInDays) {
			this.id = id;
			this.delayInDays = delayInDays;
		}
		
		/**
		 * Ids 1 and 5 share one title and ids 2 and 3 share another; an unknown id gives an empty
		 * title. "[app_name]" is replaced with the app name resource.
		 */
		public String getTitle() {
			String game_name = Res.getString(com.telvevel.utils.R.string.app_name);
			String title = "";
			
			if(id == NOTIF_1_ID || id == NOTIF_5_ID) {
				title = Res.getString(R.string.notif_1_title);
			} else if(id == NOTIF_2_ID || id == NOTIF_3_ID) {
				title = Res.getString(R.string.notif_2_title);
			} else if(id == NOTIF_4_ID) {
				title = Res.getString(R.string.notif_4_title);
			}
			
			return title.replace("[app_name]", game_name);
		}
		/**
		 * Uses the "_with_name" message variant only when the user has a usable first name, then
		 * fills the "[name]", "[num_daily_hints]" and "[num_bonus_hints]" placeholders.
		 */
		public String getText() {
			String name = Game.user.getFirst_name();
			
			// A null name, or the literal "You" after trimming, counts as no name, so the message
			// without a name is chosen.
			if(name == null) {
				name = "";
			} else {
				name = name.trim();
				
				if(name.equals("You")) {
					name = "";
				}
			}
			
			String text = "";
			int numBonusHints = 0;
			if(id == NOTIF_1_ID || id == NOTIF_5_ID) {
				text = Res.getString(!name.isEmpty() ? R.string.notif_1_message_with_name : R.string.notif_1_message);
			} else if(id == NOTIF_2_ID || id == NOTIF_3_ID) {				
				text = Res.getString(!name.isEmpty() ? R.string.notif_2_message_with_name : R.string.notif_2_message);
				if(id == NOTIF_2_ID) {
					numBonusHints = NUM_BONUS_HINTS_1;
				} else {
					numBonusHints = NUM_BONUS_HINTS_2;
				}
			} else if(id == NOTIF_4_ID) {
				text = Res.getString(!name.isEmpty() ? R.string.notif_4_message_with_name : R.string.notif_4_message);
			}
			
			// Read for every id, even if that message has no "[num_daily_hints]" placeholder; the
			// same earn option 30 is claimed in handleIntent.
			int numDailyHints = Game.earn_options.getEarnOption(30).getAmount();
			
			text = text
				.replace("[name]", name)
				.replace("[num_daily_hints]", ""+numDailyHints)
				.replace("[num_bonus_hints]", ""+numBonusHints);
			
			return text;
		}
		/**
		 * Sent as the "notif_day" extra and used in the analytics label, for example "Day 7".
		 */
		public String delayToString() {
			return "Day " + delayInDays;
		}
	}
	
	/**
	 * Lets code holding only an activity reach that activity's helper.
	 */
	public interface NotificationsActivity {
		public com.telvevel.helpers.NotificationsHelper getNotificationsHelper();
	}
	
	public NotificationsHelper(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Needs the activity from the constructor; it stores the application context that
	 * buildNotification and scheduleNotification rely on, so it must run before either.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Intent intent) {
		mAppContext = mActivity.getApplicationContext();
		
		if(intent != null) {
			handleIntent(intent);
		}
		
		for(NotificationVariation notifVariation : NotificationVariation.VARIATIONS) {
			Notification notification = buildNotification(notifVariation);
			scheduleNotification(notifVariation, notification);
		}
	}
	
	/**
	 * Does nothing unless "notif_id" is positive. Ids 1 and 5 claim earn option 30 and show its
	 * amount; ids 2 and 3 award 25 or 30 hints; id 4 only logs. The activity must be a
	 * FragmentActivity and implement AnalyticsHelper.AnalyticsActivity, or the casts throw.
	 */
	private void handleIntent(Intent intent) {
		int notifId = intent.getIntExtra("notif_id", 0);
		String notifDay = intent.getStringExtra("notif_day");
		if(notifId > 0) {
			// Notification opened
			if(notifId == NotificationVariation.NOTIF_1_ID ||
			   notifId == NotificationVariation.NOTIF_5_ID) {
				EarnOptions.EarnOption option = Game.earn_options.getEarnOption(30);
				option.setClaimed();
				FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
				Dialogs.hintsEarnedDialog(fm, option.getAmount());
			} else if(notifId == NotificationVariation.NOTIF_2_ID ||
					  notifId == NotificationVariation.NOTIF_3_ID) {
				int hintsToAward = 0;
				if(notifId == NotificationVariation.NOTIF_2_ID) {
					hintsToAward = NotificationVariation.NUM_BONUS_HINTS_1;
				} else {
					hintsToAward = NotificationVariation.NUM_BONUS_HINTS_2;
				}
				FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
				Game.user.awardHints(hintsToAward);
				Dialogs.hintsEarnedDialog(fm, hintsToAward);
			}
			
			AnalyticsHelper helper = ((AnalyticsHelper.AnalyticsActivity) mActivity).getAnalyticsHelper();
			// Example label for the day-7 reminder: "20003 - Day 7".
			helper.sendEvent("Notification", "Open Local", notifId + " - " + notifDay);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The PendingIntent's request code is the variation id with FLAG_UPDATE_CURRENT, so a later
	 * call for the same id swaps in the new notification and replaces the earlier alarm.
	 */
	@SuppressWarnings("deprecation")
	private void scheduleNotification(NotificationVariation notifVariation, Notification notification) {
		Intent notificationIntent = new Intent(mAppContext, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notifVariation.id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext, notifVariation.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar cal = Calendar.getInstance();
		
		// Moves to 20:00:00.000 today, then adds the delay: called at 09:15 with a delay of 3, it
		// fires at 20:00 three days later. The time set is absolute wall-clock milliseconds,
		// despite the variable name.
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 20);
		cal.add(Calendar.DAY_OF_MONTH, notifVariation.delayInDays);
		
		long delay = cal.getTimeInMillis();
		
		AlarmManager sender = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device, so the notification may show once the device next
		// wakes.
		sender.set(AlarmManager.RTC, delay, pendingIntent);		
	}
	
	/**
	 * Tapping opens the app's launcher activity with the variation's extras; auto-cancel removes
	 * the notification after the tap.
	 */
	@SuppressWarnings("deprecation")
	private Notification buildNotification(NotificationVariation notifVariation) {
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(mAppContext)
		                .setContentTitle(notifVariation.getTitle())
		                .setContentText(notifVariation.getText())
		                .setTicker(notifVariation.getText())
		                .setSmallIcon(R.drawable.notification_ic)
		                .setColor(Res.getColor(R.color.notifications_color))
		                .setShowWhen(false)
		                .setSound(alarmSound)
		                .setAutoCancel(true);
		        
		Context applicationContext = mAppContext;
		
		// Carries the extras that handleIntent reads when the app starts from this notification.
		Intent notifyIntent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
	    notifyIntent.putExtra("notif_id", notifVariation.id);
		notifyIntent.putExtra("notif_day", notifVariation.delayToString());
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(applicationContext);
	    stackBuilder.addNextIntent(notifyIntent);
	    // The variation id as request code keeps one content intent per variation, so their extras
	    // do not overwrite each other.
	    PendingIntent resultPendingIntent =
	            stackBuilder.getPendingIntent(notifVariation.id, PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(resultPendingIntent);
	    
	    return mBuilder.build();
	}	
}
