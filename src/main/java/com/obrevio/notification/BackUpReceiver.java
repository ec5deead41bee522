/*
 * Posts a backup reminder notification when a broadcast with the action "backupnotification"
 * arrives, unless the stored backup settings rule it out. onReceive reads those settings through
 * SPHelper, records that an alarm fired, and then calls shownotification. shownotification builds
 * a notification whose tap opens Backup_Detail_Actiivty, with Activity_Main placed beneath it in
 * the back stack.
 */
package com.obrevio.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.obrevio.AutoUpload.Backup_Detail_Actiivty;
import com.obrevio.milton.R;
import com.obrevio.tinyscanfree.Activity_Main;
import com.obrevio.tools.SPHelper;

public class BackUpReceiver extends BroadcastReceiver {

	/**
	 * Set in onReceive just before shownotification runs, because createNotificationChannel uses
	 * it and it is null until then.
	 */
	private NotificationManager mNM;

	private SPHelper spHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The settings helper is fetched on every broadcast, so each check reads the values stored
		// at that moment.
		spHelper = SPHelper.getInstance(context);

		if (action.equals("backupnotification")) {
			// The notification is shown only when the backup type is 0, or when it is 1 and the
			// auto-backup flag is false; any other type is ignored.
			if (spHelper.getBackuptype() == 0
					|| (spHelper.getBackuptype() == 1 && !spHelper
							.isIs_autobackup())) {
				mNM = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Records that a reminder fired before the notification is posted.
				spHelper.setHasalarm(true);
				shownotification(context);
			}

		}
	}

	/**
	 * Creates or updates a notification channel; it relies on mNM already being set.
	 */
	private void createNotificationChannel(String channelId, String channelName, int importance) {
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		mNM.createNotificationChannel(channel);
	}

	private void shownotification(Context context) {

		// Channels exist only from Android O on, so the builder's channel id "TinyScanPro" is
		// registered only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel("TinyScanPro", "Backup service notification", NotificationManager.IMPORTANCE_HIGH);
		}

		Intent intentResult = new Intent(context,
				Backup_Detail_Actiivty.class);
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
		// Puts the parent chain of Activity_Main under the detail screen, so going back from it
		// leads into the main screen instead of leaving the app.
		taskStackBuilder.addParentStack(Activity_Main.class);
		taskStackBuilder.addNextIntent(intentResult);
		intentResult.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

		intentResult.setAction(Intent.ACTION_MAIN);
		intentResult.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses any earlier pending intent and refreshes
		// its extras.
		PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(1,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager exportnotity = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context, "TinyScanPro")
				.setTicker(context.getResources().getString(top.zibin.luban.R.string.app_name))
				.setContentText(context.getResources().getString(com.obrevio.tinyscan.R.string.backuptipnotification))
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.logo)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent).build();
		// The fixed id 99 makes each new reminder replace the previous one instead of stacking.
		exportnotity.notify(99, notification);

	}

}
