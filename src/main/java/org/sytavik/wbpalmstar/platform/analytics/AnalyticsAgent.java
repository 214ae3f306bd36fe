/*
 * Collects analytics for the engine and hands it to an AnalyticsThread. start builds the agent,
 * moves errors that onError saved in an earlier run into errorLines, then creates, shows and
 * starts the thread; stop releases it. The static page and event calls write into the running
 * thread's agent and pending reports, and do nothing while there is no thread. getStartupReport
 * and getErrorReport build the startup data.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDataService;

/**
 * 统计代理：引擎启动时由start开启统计线程，退出时由stop释放
 */
public final class AnalyticsAgent {

	/** 各项服务端控制的开关 */
	static boolean checkWidgetStatus = true;
	static boolean patchUpdate = true;
	static boolean appUpdate = true;
	static boolean pushEnabled = true;
	static boolean appParamEnabled = true;
	static boolean strategyEnabled = true;
	static boolean forbidRoot = false;

	/** 上次运行记录的错误，启动时从prefs取出，由启动上报发送 */
	static final List<String> errorLines = new ArrayList<String>();

	/**
	 * The running thread; it is null before start and after stop, which makes the static recording
	 * calls do nothing.
	 */
	static AnalyticsThread thread;

	final List<String> eventLines = new ArrayList<String>();
	final List<String[]> startCalls = new ArrayList<String[]>();
	final List<String[]> finishCalls = new ArrayList<String[]>();

	/** 上报策略，-1为启动时上报 */
	int strategy = -1;
	int interval;
	String appKey;
	private Context context;

	public static void start(Context context, String appKey, boolean authEnabled) {
		AnalyticsAgent agent = new AnalyticsAgent();
		agent.appKey = appKey;
		agent.context = context;
		SharedPreferences sp = context.getSharedPreferences(AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);
		String errors = sp.getString("errorData", "");
		// onError joins errors with \r. Saved text a\rb\r splits into a and b, because split drops
		// the trailing empty piece.
		if (errors.length() > 0) {
			synchronized (errorLines) {
				errorLines.addAll(Arrays.asList(errors.split("\r")));
			}
			// Cleared at once, so each saved error is loaded into errorLines only once.
			sp.edit().putString("errorData", "").commit();
		}
		thread = new AnalyticsThread(context, agent, authEnabled);
		thread.showProgressDialog();
		thread.start();
	}

	public static void stop() {
		if (thread != null) {
			// Released first, then set to null, so later page and event calls are ignored.
			thread.release();
			thread = null;
		}
	}

	/** 页面显示：窗口名、页面，与onPageEnd按页面配对 */
	public static void onPageStart(String windowName, String page) {
		if (thread != null) {
			// Entry layout: window, page, "show", time, then an empty field.
			thread.agent.startCalls.add(new String[] { windowName, page, "show", AnalyticsUtil.getCurrentTime(), "" });
		}
	}

	/** 页面离开 */
	public static void onPageEnd(String page) {
		if (thread != null) {
			thread.agent.finishCalls.add(new String[] { page, AnalyticsUtil.getCurrentTime(), "left" });
		}
	}

	/** 插件或页面的事件：按"name;event"计数，type为上报行的类别 */
	public static void onEvent(String type, String name, String event, String params) {
		if (thread == null) {
			return;
		}
		// Locked on the map itself, so onEvent calls from several threads do not lose counts.
		synchronized (thread.pendingReports) {
			// Calls with the same name and event share one entry. Two onEvent(t, "map", "open", p)
			// calls give key map;open with count 2; type, event and params keep the values from
			// the latest call.
			String key = name + ";" + event;
			ReportEntry entry = (ReportEntry) thread.pendingReports.get(key);
			if (entry == null) {
				entry = new ReportEntry();
				thread.pendingReports.put(key, entry);
			}
			entry.type = type;
			entry.event = event;
			entry.params = params;
			entry.count++;
		}
	}

	/** 错误：存入prefs，下次启动时上报 */
	public static void onError(Context context, String error) {
		SharedPreferences sp = context.getSharedPreferences(AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);
		// Appends the error and a \r separator to what is already saved, so errors pile up until
		// the next start reads them.
		sp.edit().putString("errorData", sp.getString("errorData", "") + error + "\r").commit();
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 启动时上报的应用与设备数据 */
	String getStartupReport() {
		try {
			JSONObject report = new JSONObject();
			report.put("appKey", appKey);
			report.put("appId", WidgetDataService.widgetData.m_appId);
			report.put("package", context.getPackageName());
			report.put("version", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
			report.put("model", Build.MODEL);
			report.put("os", "Android " + Build.VERSION.RELEASE);
			report.put("network", AnalyticsUtil.getNetworkType(context));
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			report.put("screen", dm.widthPixels + "*" + dm.heightPixels);
			return report.toString();
		} catch (Exception e) {
			// Any failure, such as a package lookup error, gives an empty report instead of an
			// exception.
			return "";
		}
	}

	/** 取出待上报的错误，取后清空 */
	String getErrorReport() {
		// Taken under the same lock that start uses and then cleared, so each error goes into one
		// report only.
		synchronized (errorLines) {
			StringBuilder sb = new StringBuilder();
			for (String line : errorLines) {
				sb.append(line);
				sb.append("\r");
			}
			errorLines.clear();
			return sb.toString();
		}
	}
}
