/*
 * Shows the version update text. The Update button opens newAppUrl with ACTION_VIEW, and either
 * answer notifies the AnalyticsThread object.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 新版本提示：更新时打开新包地址；两种回答都唤醒等待的统计线程
 */
final class ShowReportRunnable implements Runnable {

	private final AnalyticsThread thread;
	private final Context context;
	private final String info;
	private final String newAppUrl;

	ShowReportRunnable(AnalyticsThread thread, String info, String newAppUrl) {
		this.thread = thread;
		this.context = thread.context;
		this.info = info;
		this.newAppUrl = newAppUrl;
	}

	@Override
	public void run() {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newAppUrl)));
				}
				// notify needs the thread's monitor; calling it without the lock throws
				// IllegalMonitorStateException.
				synchronized (thread) {
					thread.notify();
				}
			}
		};
		// Not cancelable, so only a button press sends the notify; the back key cannot close the
		// dialog without it.
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage(info)
				.setCancelable(false).setPositiveButton("更新", answer)
				.setNegativeButton("取消", answer).show();
	}
}
