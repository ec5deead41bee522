/*
 * Schedules and cancels a one-shot backup reminder broadcast to BackUpReceiver. setalarm fires the
 * reminder three days after the given date string, or three days from now when no date is given.
 * delete builds an identical PendingIntent, with the same receiver class, action and request code
 * 1, so AlarmManager can find and cancel the alarm set earlier.
 */
package com.obrevio.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obrevio.notification.BackUpReceiver;

/**
 * 备份提醒的定时闹钟
 */

public class BackupAlarm {
	
	public  static void setalarm(Context ccontext,String date){
		 AlarmManager mManager = (AlarmManager)ccontext.getSystemService(Context.ALARM_SERVICE);
		  /* 新建Intent，action为backupnotification，用于唤醒程序 */
		  Intent mIntent = new Intent();
		  // The receiver class, the "backupnotification" action and request code 1 must match in
		  // delete, or cancel will not find this alarm.
		  mIntent.setClass(ccontext, BackUpReceiver.class);
		  mIntent.setAction("backupnotification");
		  /* 指定唤醒时的要执行的操作广播PendingIntent */
		  PendingIntent mPendingIntent = PendingIntent.getBroadcast(ccontext, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  /* 定义时间信息 */
		  long ruletime;

		// A null or empty date counts as "no backup yet", so the reminder is based on the current
		// time.
		if (null==date||date.equals("")){
			// 3*24*60*60*1000 = 259,200,000 ms, which is three days and still fits in an int
			// before widening to long.
			ruletime=System.currentTimeMillis()+3*24*60*60*1000;
		}else{
			// Util.stringToDate22 parses the date string; the reminder is due three days after
			// that moment.
			ruletime=Util.stringToDate22(date).getTime()+3*24*60*60*1000;
		}
		  /* 设置闹钟 */
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			// From API 23, setAndAllowWhileIdle lets the alarm fire during Doze, where a plain
			// set() could be deferred.
			mManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ruletime, mPendingIntent);
		}else{
			mManager.set(AlarmManager.RTC_WAKEUP, ruletime, mPendingIntent);
		}
	}

	public static void delete(Context context){
		AlarmManager mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		  Intent mIntent = new Intent();
		  mIntent.setClass(context, BackUpReceiver.class);
		  mIntent.setAction("backupnotification");
		  // FLAG_UPDATE_CURRENT makes getBroadcast return the PendingIntent already registered for
		  // this intent, which is the one cancel() needs.
		  PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  mManager.cancel(mPendingIntent);

	}
	
}
