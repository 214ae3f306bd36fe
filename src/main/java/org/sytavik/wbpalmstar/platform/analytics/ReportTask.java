/*
 * Downloads the update package on a background thread, resuming from the saved byte count with a
 * Range request when info.resume is set. Progress is written to info and saved after every chunk,
 * so an interrupted download can continue.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包，从保存的进度续传，边下载边保存进度；失败时显示失败状态
 */
final class ReportTask extends AsyncTask<Void, Void, Boolean> {

	private final AnalyticsThread thread;
	private final UpdateInfo info;

	ReportTask(AnalyticsThread thread, UpdateInfo info) {
		this.thread = thread;
		this.info = info;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
			int done = info.resume ? info.downloaded : 0;
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			// A 200 response means the whole package is coming, so writing restarts at 0; any
			// status other than 200 or 206 fails. Example: 4096 saved plus a 206 of 6000 gives
			// total 10096.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				done = 0; // 服务器发来整个包
			} else if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			}
			int total = done + conn.getContentLength();
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(AnalyticsThread.getDownloadPath(info.url), "rw");
			// Truncating to done drops any stale bytes beyond the resume point; after a 200 it
			// empties the file.
			out.setLength(done);
			out.seek(done);
			byte[] buffer = new byte[8192];
			int n;
			while (!isCancelled() && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				info.resume = true;
				info.downloaded = done;
				info.totalSize = total;
				AnalyticsThread.saveUpdateInfo(thread, info.url, total, done);
			}
			out.close();
			in.close();
			return done == total;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			thread.progressDialog.dismiss();
		} else {
			AnalyticsThread.showUpdateState(thread, 2);
			thread.alertDialog.show();
		}
	}
}
