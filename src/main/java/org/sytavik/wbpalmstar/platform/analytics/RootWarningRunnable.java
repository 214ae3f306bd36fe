/*
 * Shows a long toast telling the user the network is unavailable; Toast needs a looper, so this
 * runs on the main thread.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Context;
import android.widget.Toast;

/**
 * 没有网络时的提示
 */
final class RootWarningRunnable implements Runnable {

	private final Context context;

	RootWarningRunnable(AnalyticsThread thread, Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
	}
}
