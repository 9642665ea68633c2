/*
 * Schedules a daily repeating wake-up alarm that broadcasts to ReminderReceiver, first firing
 * tomorrow at 08:00 local time, and can cancel it. Both methods build the same PendingIntent (same
 * request code and target), so cancelReminder matches the alarm that setEveryDayRepeatAlarm
 * registered.
 */
package com.dorletro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class ReminderHelper {
	/**
	 * Shared request code that makes both methods' PendingIntents match.
	 */
	private final int ALARM_ID = 505;

	private Context mContext;

	public ReminderHelper(Context context) {
		this.mContext = context;
	}

	public void cancelReminder() {
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, ReminderReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
				ALARM_ID,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		Log.e("log_tag", "EveryDayRepeatAlarm is canceled.");
	}

	public void setEveryDayRepeatAlarm() {

		// The Date constructor takes year minus 1900, the same form getYear returns, and rolls an
		// overflowing day into the next month, so Jan 31 becomes Feb 1 08:00.
		Date today = new Date();

		// Tomorrow at 08:00
		Date alarmDate = new Date(today.getYear(), today.getMonth(), today.getDate() + 1, 8, 00, 00);

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, ReminderReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
													mContext

													, ALARM_ID,
													intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Cancelling first clears any earlier alarm, so repeated calls leave a single daily alarm.
		alarmManager.cancel(pendingIntent);

		pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_ID, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), AlarmManager.INTERVAL_DAY, pendingIntent);

		Log.e("log_tag", "alarmDate: " + alarmDate.toString());

	}

}
