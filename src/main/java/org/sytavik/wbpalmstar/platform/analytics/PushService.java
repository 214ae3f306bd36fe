/*
 * Keeps running, as START_STICKY, only when started with extra type 1; any other type, or a null
 * intent, stops it and returns START_NOT_STICKY.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务：type为1时开启推送，为0时停止
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getIntExtra("type", 0) != 1) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}
}
