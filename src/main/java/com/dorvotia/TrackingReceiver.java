/*
 * Whenever it receives a broadcast, loads the shared globals, re-registers a repeating alarm that
 * starts SyncTrackingData every 30 seconds, and starts that service once right away. The alarm's
 * PendingIntent uses request code 0 and no flags for the same service intent, so AlarmManager
 * replaces the earlier alarm on each call instead of adding another.
 */
package com.dorvotia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorvotia.utils.Global;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrackingReceiver extends BroadcastReceiver
{
	/**
	 * Repeat interval in milliseconds, also used to offset the first trigger.
	 */
	private static final long ScheduleTime = 30000L;
	private static DateFormat frm = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Global.AssignGlobalVariables(context);		
		scheduleAlarms(context);
		context.startService(new Intent(context,SyncTrackingData.class));
	}

	static void scheduleAlarms(Context context)
	{
		// today's date at midnight
		Date currentdate = null;
		try
		{
			// Builds today's date with a zero time from Calendar fields and parses it back; if
			// that parse throws, it tries again with a single space before the time.
			currentdate = frm.parse((Calendar.getInstance()
					.get(Calendar.MONTH) + 1) + "/"
					+ Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH)
					+ "/"
					+ Calendar.getInstance().get(
							Calendar.YEAR)
					+ " "
					+ " 00:00:00");

		}
		catch (ParseException e)
		{
			e.printStackTrace();

			try
			{

				currentdate = frm.parse((Calendar.getInstance()
						.get(Calendar.MONTH) + 1) + "/"
						+ Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH)
						+ "/"
						+ Calendar.getInstance().get(
								Calendar.YEAR)
						+ " 00:00:00");
			}
			catch (ParseException e2)
			{
				e2.printStackTrace();
			}

		}

		long differnce = 0;

		// Today's midnight is normally not later than now, so the else branch runs. At 00:00:10
		// the delay is 30000 - 10000 = 20000 ms. Later in the day the delay is negative, the first
		// trigger lies in the past, and AlarmManager delivers it at once.
		if (currentdate.getTime() > Calendar.getInstance()
				.getTimeInMillis())
		{
			differnce = currentdate.getTime()
					- Calendar.getInstance().getTimeInMillis();
		}
		else
		{
			differnce = ScheduleTime
					- ((Calendar.getInstance().getTimeInMillis()) - currentdate
							.getTime());
		}

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SyncTrackingData.class);
		PendingIntent pendingIntent = PendingIntent
				.getService(context, 0, intent, 0);
		// repeat every ScheduleTime milliseconds
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + differnce, ScheduleTime,
				pendingIntent);
	}

}
