/*
 * Asks in a dialog, which the back key cannot dismiss, whether to retry after the server gave no
 * answer. Both answers clear the thread's updating state.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 启动上报无应答：重试则重新上报，取消则统计线程继续
 */
final class CancelUpdateRunnable implements Runnable {

	private final AnalyticsThread thread;
	private final Context context;

	CancelUpdateRunnable(AnalyticsThread thread) {
		this.thread = thread;
		this.context = thread.context;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(context).setMessage("连接服务器失败，是否重试？")
				.setCancelable(false)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry resets the strategy to -1 (report at start), marks the thread
						// running and shows progress again, all before clearing the updating
						// state.
						thread.agent.strategy = -1;
						AnalyticsThread.setRunning(thread);
						thread.showProgressDialog();
						AnalyticsThread.clearUpdating(thread);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsThread.clearUpdating(thread);
					}
				}).show();
	}
}
