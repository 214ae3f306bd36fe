/*
 * Shows a dialog that cannot be cancelled when the authorization server cannot be reached. The
 * retry button calls the owning thread's authorize again, on a new background thread, with the
 * token and types saved at construction. The exit button finishes the hosting activity.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 连不上授权服务器：重试或退出
 */
final class StartAuthRunnable implements Runnable {

	private final AnalyticsThread thread;
	private final Context context;
	private final String softToken;
	private final String auditType;
	private final String authType;

	StartAuthRunnable(AnalyticsThread thread, String softToken,
			String auditType, String authType) {
		this.thread = thread;
		// The context comes from the thread. The exit button casts it to Activity, so it must be
		// an Activity.
		this.context = thread.context;
		this.softToken = softToken;
		this.auditType = auditType;
		this.authType = authType;
	}

	@Override
	public void run() {
		// Dialogs have to be built and shown on a looper thread such as the UI thread, so this
		// runnable is only fit to be posted there.
		new AlertDialog.Builder(context).setMessage("无法连接授权服务器，请重试")
				.setCancelable(false)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// authorize runs on a fresh thread so it does not block the UI thread that
						// delivers the click.
						new Thread() {
							@Override
							public void run() {
								thread.authorize(softToken, auditType, authType);
							}
						}.start();
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).show();
	}
}
