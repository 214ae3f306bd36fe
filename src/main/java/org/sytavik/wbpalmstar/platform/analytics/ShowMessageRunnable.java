/*
 * Shows the message in a dialog that the back key cannot dismiss; its only button finishes the
 * activity.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示消息，确定后关闭应用
 */
final class ShowMessageRunnable implements Runnable {

	private final Context context;
	private final String message;

	ShowMessageRunnable(AnalyticsThread thread, String message) {
		this.context = thread.context;
		this.message = message;
	}

	@Override
	public void run() {
		// thread.context must be an Activity, because the button casts it to one in order to
		// finish it.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).show();
	}
}
