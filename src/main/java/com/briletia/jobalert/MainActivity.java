/*
 * Entry screen: on start it calls dbCopy.createDataBase, schedules Service_class with AlarmManager
 * to fire two seconds from now and every two minutes after that, and starts the service at once if
 * no instance is running. The button handler opens the category menu.
 */
package com.briletia.jobalert;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		dbCopy mydb = new dbCopy(this);
		// create the database
		try {
			// Any IOException here is logged and ignored, so the screen still loads.
			mydb.createDataBase();
		} catch (IOException e) {
			Log.d("myLog", "DataBase Exists");
		}
		// schedule service after 2 seconds, repeating every 2 minutes
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 2);
		Intent intent = new Intent(this, Service_class.class);
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 1000 * 60 * 2 = 120000 ms, and RTC_WAKEUP wakes the device when the alarm is due.
		// Setting an alarm for an equal PendingIntent replaces the earlier one, so each onCreate
		// reschedules instead of stacking alarms.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				1000 * 60 * 2, pintent);
		if (!isMyServiceRunning()) {
			 startService(new Intent(getBaseContext(), Service_class.class));	
			 }
	}

	public void Menu(View v) {
		startActivity(new Intent(this, Menu.class));
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Compares the class name against every running service the system reports;
		// Integer.MAX_VALUE asks for all of them.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (Service_class.class.getName().equals(
					service.service.getClassName())) {
				Log.d("myLog", "MyService is running");
				return true;
			}
		}
		Log.d("myLog", "MyService not running yet");
		return false;
	}

}
