/*
 * Sets the thread's progress dialog to the percentage stored in the private updateInfo
 * preferences, and changes nothing while no positive total size is saved.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 进度框跟随保存的下载进度
 */
final class UpdateSavedRunnable implements Runnable {

	private final AnalyticsThread thread;
	private final Context context;

	UpdateSavedRunnable(AnalyticsThread thread) {
		this.thread = thread;
		this.context = thread.context;
	}

	@Override
	public void run() {
		SharedPreferences sp = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
		int totalSize = sp.getInt("totalSize", 0);
		if (totalSize > 0) {
			// The multiplication uses long to avoid int overflow. For example, 512 downloaded of
			// 2048 gives 51200 / 2048 = 25.
			thread.progressDialog.setProgress((int) (sp.getInt("downloaded", 0) * 100L / totalSize));
		}
	}
}
