/*
 * Builds the update prompt from an inflated layout and stores its views, the alert dialog and a
 * new progress dialog in fields of the owning AnalyticsThread, so later code can change the same
 * prompt through them. The positive button moves the shown state to 1 and starts a ReportTask for
 * the update info, kept on the thread. The negative button is hidden when forced; otherwise it
 * only dismisses the prompt.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * 强制增量更新的提示框：更新后开始下载
 */
class UpdatePromptRunnable implements Runnable {

	private final AnalyticsThread thread;
	private final Context context;
	private final UpdateInfo info;
	/** 强制更新时不可稍后 */
	boolean forced = true;

	UpdatePromptRunnable(AnalyticsThread thread, String newAppUrl, UpdateInfo info) {
		this.thread = thread;
		this.context = thread.context;
		this.info = info;
	}

	@Override
	public void run() {
		View layout = LayoutInflater.from(context).inflate(
				EUExUtil.getResLayoutID("platform_update_alert_layout"), null);
		// Each run overwrites these thread fields, so they always refer to the most recently built
		// prompt.
		thread.titleView = (TextView) layout.findViewById(EUExUtil
				.getResIdID("platform_update_alert_title_textview"));
		thread.messageView = (TextView) layout.findViewById(EUExUtil
				.getResIdID("platform_update_alert_content_textview"));
		thread.buttonLayout = (RelativeLayout) layout.findViewById(EUExUtil
				.getResIdID("platform_update_alert_button_relativelayout"));
		thread.positiveButton = (Button) layout.findViewById(EUExUtil
				.getResIdID("platform_update_alert_left_button"));
		thread.negativeButton = (Button) layout.findViewById(EUExUtil
				.getResIdID("platform_update_alert_right_button"));
		// The progress dialog is only created here, not shown. UpdateSavedRunnable later sets its
		// progress through the same thread field.
		thread.progressDialog = new ProgressDialog(context);
		thread.alertDialog = new AlertDialog.Builder(context)
				.setView(layout).setCancelable(false).create();
		thread.positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state switches to 1 before the task starts, so the prompt changes as soon as
				// it is tapped.
				AnalyticsThread.showUpdateState(thread, 1);
				thread.reportTask = new ReportTask(thread, info);
				thread.reportTask.execute();
			}
		});
		// forced is read only when run executes, so a caller must set it before posting this
		// runnable. It defaults to true.
		if (forced) {
			thread.negativeButton.setVisibility(View.GONE);
		} else {
			thread.negativeButton.setText("以后再说");
			thread.negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					thread.alertDialog.dismiss();
				}
			});
		}
		// The starting state is applied before show: 3 when info.resume is true, otherwise 0.
		AnalyticsThread.showUpdateState(thread, info.resume ? 3 : 0);
		thread.alertDialog.show();
	}
}
