package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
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

	/** 上次运行留下的待上报错误 */
	static final List<String> errorLines = new ArrayList<String>();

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
		thread = new AnalyticsThread(context, agent, authEnabled);
		thread.showProgressDialog();
		thread.start();
	}

	public static void stop() {
		if (thread != null) {
			thread.release();
			thread = null;
		}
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
			return "";
		}
	}

	/** 取出待上报的错误，取后清空 */
	String getErrorReport() {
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
