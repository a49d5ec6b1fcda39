/*
 * Runs one feed sync through SyncWebData for every start command and returns the base Service's
 * restart mode; binding is refused by returning null.
 */
package com.briletia.jobalert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity and its 2-minute alarm; each start reads all feeds once.
 */
public class Service_class extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new SyncWebData(this).Load();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
