/*
 * Runs a background loop that sends app startup data, error logs and usage events to report
 * servers, applies the server's startup reply and, when asked, drives authorization and update
 * prompts. The constructor builds the endpoint URLs from resources. The first pass of run follows
 * the agent's strategy -1 startup branch: it posts the startup report, applies plugin and window
 * blocks, push and space settings, update offers and authorization, then switches agent.strategy
 * to the server's report method. Later passes merge in-memory events from the agent, plugin
 * reports held in pendingReports and data parked in the reportData preference, then either post
 * them to the event URL or append them back to that preference. UI work goes to the main thread
 * through runOnUiThread runnables, while shared state lives in SharedPreferences files and in the
 * running, updating and authBlocked fields.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EUtil;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.platform.mam.MAMFormActivity;
import org.sytavik.wbpalmstar.platform.mam.MamCallback;
import org.sytavik.wbpalmstar.platform.mam.ShieldDialog;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDataService;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDatabase;

/**
 * Implements MamCallback so the MAM form can call dismissShield; authorize registers this instance
 * as that callback right after launching the form.
 */
public final class AnalyticsThread extends Thread implements MamCallback {

	/**
	 * Held until release sets it to null; many paths cast it to Activity or EBrowserActivity for
	 * UI work, so it is expected to be the hosting activity.
	 */
	public Context context = null;// 上下文对象

	/**
	 * Base of the startup report URL; run appends the soft token before posting.
	 */
	private String reportUrl = null;// 启动时上报数据请求网络地址

	/**
	 * Receives the agent's error report once per startup pass, with the soft token appended.
	 */
	private String errorUrl = null;

	/**
	 * Target of event batches in strategies 0 to 3, with the soft token appended.
	 */
	private String eventUrl = null;

	/**
	 * Set once strategy 0 has posted the batch left in reportData, so that stored batch is sent on
	 * the first cycle only.
	 */
	public boolean sentOnce = false;

	/**
	 * 上报的插件事件数据列表
	 */
	Map pendingReports = null;

	/**
	 * Source of the startup and error reports, the event lines and call records, the app key and
	 * the current strategy, which run both reads and rewrites.
	 */
	AnalyticsAgent agent = null;

	/**
	 * Comes from the constructor and is cleared when the server marks the widget status 000; when
	 * false, showProgressDialog returns early and startup skips authorize.
	 */
	private boolean authEnabled = true;

	/**
	 * Set when authorization gives up after repeated failures, or while the thread waits after
	 * offering a full upgrade; it keeps showProgressDialog from showing the shield.
	 */
	private boolean authBlocked = false;

	/**
	 * Bound to the main looper, so messages it handles run on the UI thread.
	 */
	Handler handler = new MainHandler(this, Looper.getMainLooper());

	/**
	 * Views of the update alert; showUpdateState writes to them, so they must be set before any
	 * state is shown.
	 */
	TextView titleView = null;
	TextView messageView = null;
	RelativeLayout buttonLayout = null;
	Button positiveButton = null;
	Button negativeButton = null;

	AlertDialog alertDialog = null;

	/**
	 * Cancelled and cleared by release.
	 */
	ReportTask reportTask = null;
	
	/**
	 * Built lazily in showProgressDialog and reused; it is dismissed whenever authorization
	 * settles or is skipped.
	 */
	Dialog shieldDialog;
	ProgressDialog progressDialog;
	

	/**
	 * Last state given to showUpdateState, -1 until the first call.
	 */
	int updateState = -1;

	/**
	 * Update UI states and authorization results share one int space: STATE_FAILED is also what
	 * checkAuthStatus returns for a settled non-audit status, and STATUS_ERROR equals STATE_RESUME
	 * (both 3), so an error result compares equal to STATE_RESUME in authorize.
	 */
	private final int STATE_PROMPT = 0;
	private final int STATE_PROGRESS = 1;
	private final int STATE_FAILED = 2;
	private final int STATE_RESUME = 3;
	int STATUS_ERROR = 3;
	/**
	 * Returned by checkAuthStatus when the follow-up authSid POST gets an empty reply.
	 */
	int STATUS_PENDING = 4;

	/**
	 * Only stores arguments and builds URLs; no network work happens until start() runs run on
	 * this thread.
	 */
	public AnalyticsThread(Context context, AnalyticsAgent agent,
			boolean authEnabled) {
		super();
		this.context = context;
		this.authEnabled = authEnabled;
		this.agent = agent;
		pendingReports = new HashMap();
		reportUrl = ResoureFinder.getInstance().getString(context,
				"widget_startup_report_host")
				+ "/widgetStartup/postData/";
		// The error and event URLs share the analytics_host base and differ only in their path.
		errorUrl = ResoureFinder.getInstance().getString(context,
				"analytics_host")
				+ "/anError/byFile/";

		eventUrl = ResoureFinder.getInstance().getString(context,
				"analytics_host")
				+ "/anEvent/byFile/";

		setName("SoTowerMobile-Analytics");
	}

	/**
	 * Returns the status field when resp is non-empty JSON, else null; unless that status is
	 * success, the body is appended back to reportData for a later retry. Passing null for resp is
	 * how callers park data: parseStatus("a\r", null) appends "a\r" and returns null.
	 */
	private String parseStatus(String bodyData, String resp) {
		try {
			String status = null;
			if (resp != null && resp.length() > 0) {
				JSONObject obj = new JSONObject(resp);
				status = obj.getString("status");
				if (!"success".equals(status)) {
					saveReportData(bodyData);
				}
				return status;
			}
			saveReportData(bodyData);
		} catch (JSONException e) {
			e.printStackTrace();
			saveReportData(bodyData);
		}
		return null;
	}


	/**
	 * 启动授权
	 */
	final void authorize(final String softToken, String auditType,
			String authType) {

		// The saveDate auth flag tells showProgressDialog whether to show the shield; the prompt
		// and settled branches below clear it, the give-up branch leaves it.
		SharedPreferences sp = context.getSharedPreferences(
				"saveDate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		SharedPreferences spm = context.getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		// A stored MAM status of 2 clears the auth flag and dismisses the shield before polling
		// starts.
		switch (spm.getInt("status", 0)) {
		case 2:
			editor.putBoolean("auth", false);
			editor.commit();
			if (shieldDialog != null) {
				shieldDialog.dismiss();
			}
			break;

		default:
			break;
		}

		int checkState = 0;

		int statusErrorCount = 0;
		int statusPendingCount = 0;

		// Polls up to six times; each error or pending result is counted and any other result ends
		// the loop. Every pass that does not break adds to one of two counters, so one reaches 3
		// by the fifth pass: error, pending, error, pending, error stops there with checkState set
		// to STATE_RESUME.
		for (int i = 0; i < 6; i++) {
			checkState = checkAuthStatus(softToken);

			if (checkState == STATUS_ERROR) {
				statusErrorCount++;
			} else if (checkState == STATUS_PENDING) {
				statusPendingCount++;
			} else {
				break;
			}

			if (statusErrorCount == 3 || statusPendingCount == 3) {
				checkState = STATE_RESUME;
				break;
			}
		}

		// Giving up blocks further shield display and hands StartAuthRunnable to the UI thread.
		if (checkState == STATE_RESUME) {
			authBlocked = true;
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new StartAuthRunnable(this,
						softToken, auditType, authType));
			}

		} else if (checkState == STATE_PROMPT) {
			// Result 0 (audit status, a non-ok reply or a parse failure) resets the stored MAM
			// status and opens MAMFormActivity with request code 100001; context is cast to
			// Activity here without a check.
			SharedPreferences spx = context.getSharedPreferences("mamStatus",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = spx.edit();
			edit.putInt("status", 0);
			edit.commit();
			Intent intent = new Intent(context, MAMFormActivity.class);
			intent.putExtra("SoftToken", softToken);
			intent.putExtra("auditType", auditType);
			intent.putExtra("authType", authType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("Orientation", ((Activity) context).getRequestedOrientation());
			((Activity)context).startActivityForResult(intent, 100001);
			MAMFormActivity.setCallback(this);
			editor.putBoolean("auth", false);
			editor.commit();

			if (shieldDialog != null) {
				shieldDialog.dismiss();
			}
		} else {
			// The only remaining result is STATE_FAILED, after which checkAuthStatus has saved an
			// AuthSid; that id is handed to the browser activity.
			if (context instanceof EBrowserActivity) {
				((EBrowserActivity) context).onAuthorized(getAuthorizeId());
			}

			editor.putBoolean("auth", false);
			editor.commit();

			if (shieldDialog != null) {
				shieldDialog.dismiss();
			}
		}
	}

	/**
	 * 根据更新状态刷新更新提示界面
	 */
	static void showUpdateState(AnalyticsThread thread, int state) {
		// Touches views and dialogs, so it must run on the UI thread. State 1 cancels the alert
		// and shows the horizontal progress dialog, state 2 dismisses that dialog, and states 0, 2
		// and 3 retitle the alert and reveal its buttons; other values are stored but change
		// nothing.
		thread.updateState = state;
		switch (thread.updateState) {
		case 0:
			thread.titleView.setText("更新提示");
			thread.messageView.setText("部分内容更新优化，请更新后使用");
			thread.positiveButton.setText("更新");
			thread.buttonLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			thread.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			thread.progressDialog.setTitle("增量更新");
			thread.progressDialog.setMessage("请勿关闭或离开当前界面，以免造成更新失败");
			thread.progressDialog.setIndeterminate(false);
			thread.progressDialog.setCancelable(false);
			thread.alertDialog.cancel();
			thread.progressDialog.show();
			break;
		case 2:
			thread.progressDialog.dismiss();
			thread.titleView.setText("更新失败");
			thread.messageView.setText("可能网络传输或其他问题造成，请点击重试");
			thread.positiveButton.setText("重试");
			thread.buttonLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			thread.titleView.setText("继续更新");
			thread.messageView.setText("上次更新未完成，请继续更新");
			thread.positiveButton.setText("更新");
			thread.buttonLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存更新包的下载进度
	 */
	static void saveUpdateInfo(AnalyticsThread thread, String url,
			int totalSize, int downloaded) {
		// Persists download progress under updateInfo, which run reads to decide whether a patch
		// download can resume. The context is cast to EBrowserActivity to post
		// UpdateSavedRunnable.
		SharedPreferences.Editor editor = thread.context.getSharedPreferences(
				"updateInfo", Context.MODE_PRIVATE).edit();
		editor.putString("url", url);
		editor.putInt("totalSize", totalSize);
		editor.putInt("downloaded", downloaded);
		editor.putString("filePath", getDownloadPath(url));
		editor.commit();
		((EBrowserActivity) thread.context).runOnUiThread(new UpdateSavedRunnable(thread));
	}

	/**
	 * 拼整合后更新包的存储位置
	 * 
	 * @param url
	 *            后台下发的文件地址
	 */
	static String getDownloadPath(String url) {
		// Creates the download directory on first use, then appends the text after the last slash:
		// a url ending in /files/p1.zip gives the SD root plus widgetone/down/p1.zip, and a url
		// with no slash keeps its whole text.
		String outPath = BUtility.getSdCardRootPath() + "widgetone/down/";
		File outDir = new File(outPath);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		String last = url.substring(url.lastIndexOf("/") + 1);
		return outPath + last;
	}

	private void showMessage(String showMsg) {
		// Drops the message once the loop has stopped or when the context is not an Activity.
		if (running) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new ShowMessageRunnable(
						this, showMsg));
			}
		}
	}

	static void setRunning(AnalyticsThread thread) {
		thread.running = true;
	}

	static void clearUpdating(AnalyticsThread thread) {
		// Ends the one-second wait loop in run's empty-reply branch, which spins while updating is
		// true.
		thread.updating = false;
	}

	private String collectReports() {
		// Drains three sources into one batch of lines ended by \r and empties each, so two calls
		// in a row give an empty second batch unless new data arrives. Event lines are copied
		// under their own lock.
		StringBuilder sb = new StringBuilder();

		synchronized (agent.eventLines) {
			if (agent.eventLines.size() != 0) {
				Iterator<String> it = agent.eventLines.iterator();
				while (it.hasNext()) {
					sb.append(it.next());
					sb.append("\r");
				}
				agent.eventLines.clear();
			}
		}

		// 将已结束的调用与对应的开始记录匹配
		for (int i = 0; i < agent.finishCalls.size(); i++) {
			// A finish pairs with the first start whose id at index 1 equals finish[0]; both are
			// removed and i steps back so the element shifted into slot i is not skipped.
			// Unmatched records stay for a later call. A pair emits
			// 0;start0;start1;start2;finish2;start3;finish1;start4.
			String[] finish = agent.finishCalls.get(i);
			for (int j = 0; j < agent.startCalls.size(); j++) {
				String[] start = agent.startCalls.get(j);
				if (finish[0].equals(start[1])) {
					agent.startCalls.remove(j);
					agent.finishCalls.remove(i);
					i--;
					sb.append("0;");
					sb.append(start[0]);
					sb.append(";");
					sb.append(start[1]);
					sb.append(";");
					sb.append(start[2]);
					sb.append(";");
					sb.append(finish[2]);
					sb.append(";");
					sb.append(start[3]);
					sb.append(";");
					sb.append(finish[1]);
					sb.append(";");
					sb.append(start[4]);
					sb.append("\r");
					break;
				}
			}
		}

		// 获取插件上报数据
		synchronized (pendingReports) {
			// Each entry becomes type;key-before-first-semicolon;event;count, plus ;[params] when
			// params is non-empty: key "btn;x" with type 1, event click, count 3 and no params
			// gives 1;btn;click;3.
			for (Iterator it = pendingReports.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				ReportEntry value = (ReportEntry) pendingReports.get(key);
				sb.append(value.type);
				sb.append(";");
				String[] split = key.split(";");
				sb.append(split[0]);
				sb.append(";");
				sb.append(value.event);
				sb.append(";");
				sb.append(value.count);
				if (value.params != null && value.params.length() > 0) {
					sb.append(";[");
					sb.append(value.params);
					sb.append("]");
				}
				sb.append("\r");
			}
			pendingReports.clear();
		}
		return sb.toString();
	}

	/**
	 * 将插件数据追加存到本地sharedPreference
	 */
	private void saveReportData(String reportMsg) {
		// Appends rather than replaces, so batches parked by several calls build up until
		// takeReportData empties them; empty or null input writes nothing.
		if (!TextUtils.isEmpty(reportMsg)) {
			SharedPreferences sp = context.getSharedPreferences(
					AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);
			String oldData = sp.getString("reportData", "");
			SharedPreferences.Editor editor = sp.edit();
			BDebug.d("debug", "oldData + data == " + oldData + reportMsg);
			editor.putString("reportData", oldData + reportMsg);
			editor.commit();
		}
	}

	/**
	 * 记录上报数据时间
	 */
	private void saveReportTime() {
		// Strategy 2 parses this stored time to measure the 24-hour gap.
		SharedPreferences sp = context.getSharedPreferences(
				AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("reportTime", AnalyticsUtil.getCurrentTime());
		editor.commit();
	}

	/**
	 * Passing null, as startup does, clears the id so showProgressDialog falls back to its first
	 * message.
	 */
	private void saveAuthorizeId(String authorizeID) {
		SharedPreferences sp = context.getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("authorizeID", authorizeID);
		editor.commit();
	}

	/**
	 * 检查授权状态
	 */
	private int checkAuthStatus(final String softToken) {
		// Returns STATUS_ERROR when the first GET reply is empty, STATUS_PENDING when the
		// follow-up POST reply is empty, STATE_FAILED with the AuthSid saved once the status is
		// settled and not audit, and 0 otherwise, including any exception, which is swallowed.
		int state = 0;
		String mam_host = ResoureFinder.getInstance().getString(context,
				"mam_host");
		String resp = HttpHelper
				.get(mam_host + "/term/" + softToken + "/authSid", context);
		if (TextUtils.isEmpty(resp)) {
			return STATUS_ERROR;
		} else {
			try {
				JSONObject ojb = new JSONObject(resp);

				if ("ok".equals(ojb.getString("status"))) {

					JSONObject data = new JSONObject(ojb.getString("info"));

					// For status auth the client posts an md5 built from the stored accessToken
					// and the AuthSid; the AuthSid is saved before the reply is read.
					if ("auth".equals(data.getString("AuthStatus"))) {
						List params = new ArrayList();
						String accessToken = context
								.getSharedPreferences("mamStatus",
										Context.MODE_PRIVATE).getString(
										"accessToken", null);

						String encodeMD5 = AnalyticsUtil.md5(new String[] {
								accessToken, data.getString("AuthSid") });
						params.add(new BasicNameValuePair("md5Code", encodeMD5));

						resp = HttpHelper.post(mam_host + "/term/" + softToken
								+ "/authSid", params, context);

						saveAuthorizeId(data.getString("AuthSid"));

						if (TextUtils.isEmpty(resp)) {
							return STATUS_PENDING;
						} else {
							ojb = new JSONObject(resp);

							if ("ok".equals(ojb.getString("status"))) {

								JSONObject result = new JSONObject(ojb.getString("info"));

								if (!"audit".equals(result
										.getString("AuthStatus"))) {
									saveAuthorizeId(data.getString("AuthSid"));
									return STATE_FAILED;
								}
							}
						}

					} else if (!"audit".equals(data.getString("AuthStatus"))) {
						saveAuthorizeId(data.getString("AuthSid"));
						return STATE_FAILED;
					}
				}
			} catch (Exception e) {
			}
		}

		return state;
	}

	/**
	 * 获取单次上报数据
	 */
	private String takeReportData() {
		// Read and clear happen together, so the caller owns the returned data and has to park it
		// again through parseStatus or saveReportData if sending fails.
		SharedPreferences sp = context.getSharedPreferences(
				AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);
		String reportMsg = sp.getString("reportData", "");
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("reportData", "");
		editor.commit();
		return reportMsg;
	}

	private String getAuthorizeId() {
		SharedPreferences sp = context.getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return sp.getString("authorizeID", null);
	}

	public final void release() {
		// Clearing running lets the loop end after its current pass. Pending events are parked in
		// reportData before context is cleared, because parking needs the context; then any
		// reportTask is cancelled and HttpHelper is shut down.
		running = false;
		String report = collectReports();
		parseStatus(report, null);
		context = null;

		if (reportTask != null) {
			reportTask.cancel(true);
			reportTask = null;
		}

		HttpHelper.shutdown();
	}
	
	public  final void showProgressDialog() {
		// Shows the shield only if auth is enabled, the saveDate auth flag is true or absent,
		// authorization is not blocked and a network is available.
		SharedPreferences mSharedPreferences = context.getSharedPreferences("saveDate",
				Context.MODE_PRIVATE);
		boolean auth = mSharedPreferences.getBoolean("auth", true);

		if (!authEnabled || !auth) { // 判读授权是否需要弹出提示
			return;
		}
		if (authBlocked) {
			return;
		}
		boolean hasNetwork = AnalyticsAgent.isNetworkAvailable(context);
		if (!hasNetwork) { // 判断网络是否已连接，如果连接提示信息进行授权
			return;
		}

		String message = "正在授权中...";
		// A stored authorize id selects the second message; since the dialog is built once, the
		// text chosen at creation stays for later shows.
		if (getAuthorizeId() != null && !TextUtils.isEmpty(getAuthorizeId())) {
			message = "核对授权中...";
		}
		if (shieldDialog == null) {
			View layout = LayoutInflater.from(context).inflate(EUExUtil.getResLayoutID("platform_mam_shieldlayer_layout"), null);
			TextView tvMsg = (TextView) layout.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text"));
			tvMsg.setText(message);
			System.out.println("initProgressDialog===============");
			shieldDialog = new ShieldDialog(context);
			shieldDialog.setContentView(layout);
			Window window = shieldDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.alpha = 0.8f;
			window.setAttributes(params);
			shieldDialog.setCancelable(true);
		}
		shieldDialog.show();
	}
	
	@Override
	public final void dismissShield() {
		// Reached through MamCallback; does nothing before the shield exists.
		if (shieldDialog != null) {
			shieldDialog.dismiss();
		}
	}

	/** 标识线程运行状态 */
	boolean running;

	@Override
	public final void run() {

		// Each pass of the while loop dispatches on agent.strategy, so a branch that changes the
		// strategy takes effect on the next pass.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		running = true;

		int ZERO_FLOW = 0;

		try {
			while (running) {
				switch (agent.strategy) {
				case -1: { // 启动时上报
					BDebug.d("debug", "analyticsAgent.m_strategy == "
							+ agent.strategy);
					// Without a network a warning runnable is posted and the loop ends: the break
					// leaves only the switch, and running false stops the while.
					if (!AnalyticsAgent.isNetworkAvailable(context)) {
						if (context instanceof Activity) {
							((Activity) context).runOnUiThread(new RootWarningRunnable(
									this, context));
						}
						running = false;
						break;
					}
					// Setting -2 first means later passes, unless a new strategy is set, fall to
					// the default case and only sleep instead of repeating startup.
					agent.strategy = -2;
					SharedPreferences sp = context.getSharedPreferences(
							"saveDate", Context.MODE_PRIVATE);
					String reportMsg = agent.getStartupReport();

					String reportUrl1 = reportUrl
							+ AnalyticsUtil.getSoftToken(context, agent.appKey,
									AnalyticsContants.PREFS_NAME);

					// The startup report and its URL are kept in saveDate before posting.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("reportMsg", reportMsg);
					editor.putString("reportUrl", reportUrl1);
					editor.commit();

					String bodyData1 = agent.getStartupReport();

					String resp = HttpHelper.postData(bodyData1, reportUrl
							+ AnalyticsUtil.getSoftToken(context, agent.appKey,
									AnalyticsContants.PREFS_NAME), context);
					
					// After the post, a rooted device is refused when forbidRoot is set: a message
					// is shown and the process is killed five seconds later.
					if (AnalyticsAgent.forbidRoot && EUtil.deviceBeRoot()) {
						showMessage("本应用仅适用于未Root机，即将关闭。");
						Thread.sleep(5000);
						android.os.Process.killProcess(android.os.Process.myPid());
					}

					if (!TextUtils.isEmpty(resp)) {
						BDebug.d("debug", "res == " + resp);
						try {
							// Fields read with getString are required; a missing one throws, which
							// the catch below turns into running false.
							JSONObject obj = new JSONObject(resp);
							String status = obj.getString("status"); // 返回值状态
							String info = obj.getString("info"); // 信息
							String closeHints = obj.getString("closeHints"); // 关闭提示语句
							String reportMethod = obj
									.getString("reportMethod");
							String pushMes = obj.getString("pushMes");

							String mySpaceStatus = obj
									.getString("mySpaceStatus");

							String mySpaceMoreApp = obj
									.getString("mySpaceMoreApp");

							String widgetStatus = obj.getString("widgetStatus");

							String widgetAdStatus = obj
									.getString("widgetAdStatus");

							String appParam = obj.getString("appParam");

							String eraseData = obj.getString("eraseData");

							String newAppUrl = obj.getString("newAppUrl");

							obj.has("needAuth");

							// patch or upgrade
							String pkgType = "upgrade";
							if (obj.has("pkgType")) {
								pkgType = obj.getString("pkgType");
							}

							String authType = "";
							if (obj.has("authType")) {
								authType = obj.getString("authType");
							}

							String widgetPlugins = "";
							if (obj.has("widgetPlugins")) {
								widgetPlugins = obj.getString("widgetPlugins");
							}

							String widgetWnds = "";
							if (obj.has("widgetWnds")) {
								widgetWnds = obj.getString("widgetWnds");
							}

							String forceUpdate = "";
							if (obj.has("forceUpdate")) {
								forceUpdate = obj.getString("forceUpdate");
							}

							String auditType = "";
							if (obj.has("auditType")) {
								auditType = obj.getString("auditType");
							}
							
							// An error/error reply shows the app-id exit message, and the break
							// skips all later settings and the error report.
							if ("error".equals(status) && "error".equals(info)) {
									showMessage(ResoureFinder.getInstance().getString(
											context, "exit_message_appid"));
									break;
							}
							
							if(AnalyticsAgent.checkWidgetStatus){
								if ("000".equals(widgetStatus)) {
									if (TextUtils.isEmpty(closeHints)) {
										showMessage(ResoureFinder.getInstance()
												.getString(context,
														"exit_message_server"));
									} else {
										showMessage(closeHints);
									}
									if (shieldDialog != null) {
										shieldDialog.dismiss();
									}
									authEnabled = false;
									break;
								}
							}
							
							// Plugin names from the JSON array replace disablePlugins; if parsing
							// fails midway the array keeps its partly filled slots, and the raw
							// text is saved either way.
							if (!TextUtils.isEmpty(widgetPlugins)) {
								try {
									JSONArray jArray = new JSONArray(
											widgetPlugins);
									WidgetDataService.widgetData.disablePlugins = new String[jArray
											.length()];
									for (int i = 0; i < jArray.length(); i++) {
										WidgetDataService.widgetData.disablePlugins[i] = jArray
												.getJSONObject(i).getString(
														"name");
									}
								} catch (Exception e) {
								}
								SharedPreferences.Editor edt = sp.edit();
								edt.putString("disablePlugins", widgetPlugins);
								edt.commit();
							}

							if (!TextUtils.isEmpty(widgetWnds)) {
								// Entries with a colon go to son windows with colons removed,
								// others to root windows: "main,list:,detail" gives root [main,
								// detail] and son [list], since split drops the trailing empty
								// piece.
								String[] wnds = widgetWnds.split(",");

								StringBuilder sbrootWnds = new StringBuilder();
								StringBuilder sbsonWnds = new StringBuilder();
								for (String wnd : wnds) {
									if (wnd.contains(":")) {
										sbsonWnds.append(wnd
												.replaceAll(":", ""));
										sbsonWnds.append(",");
									} else {
										sbrootWnds.append(wnd);
										sbrootWnds.append(",");
									}
								}

								if (sbrootWnds.length() > 0) {
									String s = sbrootWnds.toString();
									WidgetDataService.widgetData.disableRootWindows = s
											.split(",");
								}

								if (sbsonWnds.length() > 0) {
									String s = sbsonWnds.toString();
									WidgetDataService.widgetData.disableSonWindows = s
											.split(",");
								}

								SharedPreferences.Editor edt = sp.edit();
								edt.putString("disableWindows", widgetWnds);
								edt.commit();
							}

							// Patch updates need patchUpdate, a running loop and a new URL. Resume
							// is set only when the saved url equals the new one, the saved file
							// exists and both sizes are non-zero.
							if ("patch".equals(pkgType)) {
								if (AnalyticsAgent.patchUpdate) {
									if (running) {
										if(!TextUtils.isEmpty(newAppUrl)){
											SharedPreferences preferences = context
													.getSharedPreferences(
															"updateInfo",
															Context.MODE_PRIVATE);
											String url = preferences.getString(
													"url", "");

											UpdateInfo uptInfo = new UpdateInfo(
													this);
											// 新包的url
											uptInfo.url = newAppUrl;

											if (!url.equals(newAppUrl)) {
												// 如果本次更新包的url与上次保存的不一样，则本次更新包未被下载过
												uptInfo.resume = false;
											} else {
												String filePath = preferences
														.getString("filePath",
																"");

												File f = new File(filePath);
												if (!f.exists()) {
													// 如果文件不存在，说明更新包未被下载过
													uptInfo.resume = false;
												} else {

													int totalSize = preferences
															.getInt("totalSize",
																	0);
													int downloaded = preferences
															.getInt(
																	"downloaded",
																	0);

													if (totalSize == 0
															|| downloaded == 0) {
														// 如果其中一个为0，说明更新包未被下载过
														uptInfo.resume = false;
													} else {
														uptInfo.resume = true;
														// 已下载字节数
														uptInfo.downloaded = downloaded;

														uptInfo.totalSize = totalSize;
													}

												}

											}

											// Any forceUpdate other than the literal false uses
											// the update prompt; false uses ShowAuthRunnable.
											if (!"false".equals(forceUpdate)) {
												((Activity) context)
														.runOnUiThread(new UpdatePromptRunnable(
																this, newAppUrl,
																uptInfo));
											} else {
												if (context instanceof Activity) {
													((Activity) context)
															.runOnUiThread(new ShowAuthRunnable(
																	this,
																	uptInfo,
																	newAppUrl));
												}
											}
										}
									}
								}
							} else {
								// For full upgrades the info text and URL go to
								// ShowReportRunnable, then this thread blocks on its own monitor
								// until another thread calls notify on this instance, with
								// authBlocked set meanwhile.
								if (AnalyticsAgent.appUpdate) {
									if (!TextUtils.isEmpty(newAppUrl)) {

										if (running) {
											if (context instanceof Activity) {
												((Activity) context)
														.runOnUiThread(new ShowReportRunnable(
																this, info,
																newAppUrl));
											}

										}

										synchronized (this) {
											authBlocked = true;

											wait();
										}
									}

								}

							}

							// When true, files under the app's data directory are deleted, with
							// that directory and its lib subpath passed along.
							if ("true".equals(eraseData)) {
								String delPath = "/data/data/"
										+ context.getPackageName();
								AnalyticsUtil.deleteFiles(
										new File(delPath),
										delPath,
										delPath + "/lib");
							}

							// Bits are built from the two flags: mySpaceStatus 000 turns the base
							// 1 into 2, then 8 is added for mySpaceMoreApp 000, else 4; e.g. 000
							// and 001 give 2|4 = 6, neither 000 gives 1|4 = 5.
							int spcStatus = 1;
							if ("000".equals(mySpaceStatus)) {
								spcStatus = 1 << 1;
							}
							if ("000".equals(mySpaceMoreApp)) {
								spcStatus = spcStatus | 1 << 3;
							} else {
								spcStatus = spcStatus | 1 << 2;
							}

							// 手机桌面widget的广告显示状态

							if ("000".equals(widgetAdStatus)) {
								WidgetDataService.widgetData.m_widgetAdStatus = 0;
							} else {
								WidgetDataService.widgetData.m_widgetAdStatus = 1;
							}

							// 我的空间状态存储
							if (WidgetDataService.widgetData.m_spaceStatus != spcStatus) {
								// Only a change is written to the widget table, keyed by the
								// current app id.
								WidgetDataService.widgetData.m_spaceStatus = spcStatus;

								// 更新提交数据库操作
								String sql = "UPDATE widget SET spaceStatus = "
										+ spcStatus
										+ " WHERE appId = '"
										+ WidgetDataService.widgetData.m_appId + "'";
								WidgetDatabase dbOpenHelper = new WidgetDatabase(
										context);
								dbOpenHelper.open();
								dbOpenHelper.execSQL(sql);
								dbOpenHelper.close();
							}

							if (reportMethod == null) {
								reportMethod = "0";
							}

							// 是否设置推送，默认为0
							SharedPreferences.Editor pushEditor = sp.edit();
							// When push is disabled the server value is overridden with 0;
							// appParam is stored only when appParamEnabled, else as empty text.
							if (!AnalyticsAgent.pushEnabled) {
								pushMes = "0";
							}
							pushEditor.putString("pushMes", pushMes);
							pushEditor.putString("appParam",
									AnalyticsAgent.appParamEnabled ? appParam : "");
							pushEditor.commit();

							// localPushMes defaults to the server value, so pushMes 1 with no
							// local value starts PushService with type 1; empty or other values
							// give type 0.
							String localPushMes = sp.getString("localPushMes",
									pushMes);

							Intent service = null;
							if (TextUtils.isEmpty(pushMes)) {
								service = new Intent(context,
										PushService.class);
								service.putExtra("type", 0);
								context.startService(service);
							} else {
								if ("1".equals(pushMes)) {
									if ("1".equals(localPushMes)) {
										service = new Intent(context,
												PushService.class);
										service.putExtra("type", 1);
										context.startService(service);
									} else {
										service = new Intent(context,
												PushService.class);
										service.putExtra("type", 0);
										context.startService(service);
									}
								} else {
									service = new Intent(context,
											PushService.class);
									service.putExtra("type", 0);
									context.startService(service);
								}
							}

							SharedPreferences sp1 = context
									.getSharedPreferences("saveDate",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor2 = sp1.edit();

							String softToken = AnalyticsUtil.getSoftToken(context,
									agent.appKey, AnalyticsContants.PREFS_NAME);

							SharedPreferences spm = context.getSharedPreferences("mamStatus",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editm = spm.edit();
							// These MAM values are saved for later flows that read mamStatus, and
							// the old authorize id is cleared.
							editm.putString("auditType", auditType);
							editm.putString("softToken", softToken);
							editm.putString("authType", authType);
							editm.commit();
							saveAuthorizeId(null);
							// Authorization is skipped when disabled or when authType is
							// InCourseOf; otherwise the auth flag is set and authorize polls the
							// server on this thread.
							if (!authEnabled || "InCourseOf".equals(authType)) {
								editor2.putBoolean("auth", false);
								editor2.commit();
								if(shieldDialog != null){
									shieldDialog.dismiss();
								}
							} else {
								editor2.putBoolean("auth", true);
								editor2.commit();

								authorize(softToken, auditType, authType);
							}

							BDebug.d("debug", "status == " + status);
							BDebug.d("debug", "reportMethod == " + reportMethod);
							// 启动时上报后，根据上报策略对之间间隔设置
							agent.interval = ZERO_FLOW;
							// A non-numeric reportMethod throws here and ends the loop through the
							// catch.
							if (AnalyticsAgent.strategyEnabled) {
								agent.strategy = Integer
										.valueOf(reportMethod);
								running = true;
							} else {
								running = false;
							}
						} catch (Exception e) {
							running = false;
							e.printStackTrace();
						}
					} else {
						// An empty startup reply stops the loop; if a shield exists, the cancel
						// runnable is posted and this thread sleeps in one-second steps until
						// clearUpdating resets updating.
						running = false;
						BDebug.d("debug", "res == " + resp);
						if(shieldDialog != null){
							shieldDialog.dismiss();
							if (context instanceof Activity) {
								((Activity) context).runOnUiThread(new CancelUpdateRunnable(this));
							}
							if (updating == false) {
								updating = true;
							}
							while (updating) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Posted once per startup pass, after the reply handling, unless an earlier
					// break left the switch.
					String errorReport = agent.getErrorReport();
					if (!TextUtils.isEmpty(errorReport)) {
						String res = HttpHelper.postData(errorReport, errorUrl
								+ AnalyticsUtil.getSoftToken(context, agent.appKey,
										AnalyticsContants.PREFS_NAME), context);
						BDebug.d("debug", "error res == " + res);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					break;

				case 0: {
					// Each periodic strategy ends the thread once the browser activity is no
					// longer active.
					if (!EBrowserActivity.isActive) {
						running = false;
						return;
					}
					
					// The stored batch is posted once; an empty one adds a one-second pause before
					// the post. Later cycles park new events in reportData every five seconds
					// instead of sending them.
					if (!sentOnce) { // 上报单次插件数据
						String reportMsg = takeReportData();
						if (TextUtils.isEmpty(reportMsg)) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							sentOnce = true;
						}
						String url = eventUrl
								+ AnalyticsUtil.getSoftToken(context, agent.appKey,
										AnalyticsContants.PREFS_NAME);
						String res = HttpHelper
								.postData(reportMsg, url, context);
						parseStatus(reportMsg, res);
						sentOnce = true;
					}
					String report = collectReports();
					parseStatus(report, null);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					break;

				case 1: {
					if (!EBrowserActivity.isActive) {
						running = false;
						return;
					}
					
					// Sends stored and new data together each cycle, waiting 5 seconds after a
					// post and 1 second when there was nothing.
					String singlePluginData = takeReportData();
					String reportMsg = collectReports();

					reportMsg = reportMsg + singlePluginData;
					if (reportMsg == null || reportMsg.length() == 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						String url = eventUrl
								+ AnalyticsUtil.getSoftToken(context, agent.appKey,
										AnalyticsContants.PREFS_NAME);
						String res = HttpHelper
								.postData(reportMsg, url, context);
						parseStatus(reportMsg, res);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
					break;

				case 2: { // 一天上报一次
					if (!EBrowserActivity.isActive) {
						running = false;
						return;
					}
					
					SharedPreferences sp = context.getSharedPreferences(
							AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);
					// With no recorded time the batch is sent and the time stored on success;
					// otherwise it is sent only when more than 86400000 ms (24 hours) have passed,
					// and parked again if not.
					String time = sp.getString("reportTime", null);
					String singlePluginData = takeReportData();

					String reportMsg = collectReports();
					reportMsg = reportMsg + singlePluginData;
					if (reportMsg == null || reportMsg.length() == 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						if (time == null) {
							String url = eventUrl
									+ AnalyticsUtil.getSoftToken(context, agent.appKey,
											AnalyticsContants.PREFS_NAME);
							String res = HttpHelper
									.postData(reportMsg, url, context);
							if ("success".equals(parseStatus(reportMsg, res))) {
								saveReportTime();
							}
						} else {
							String currentTime = AnalyticsUtil.getCurrentTime();
							Date oldDate = new Date(time);
							if ((new Date(currentTime).getTime() - oldDate
									.getTime()) > 86400000) {
								String url = eventUrl
										+ AnalyticsUtil.getSoftToken(context, agent.appKey,
												AnalyticsContants.PREFS_NAME);
								String res = HttpHelper
										.postData(reportMsg, url, context);
								if ("success".equals(parseStatus(reportMsg, res))) {
									saveReportTime();
								}
							} else {
								saveReportData(reportMsg);
							}
						}
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

					break;
					
				case 3: { // 流量环境选择
					if (!EBrowserActivity.isActive) {
						running = false;
						return;
					}
					
					String net = AnalyticsUtil.getNetworkType(context);
					// Data is sent only on WIFI; on other networks new events are parked in
					// reportData for a later WIFI cycle.
					if ("WIFI".equals(net)) {
						String singlePlugin = takeReportData();
						String reportMsg = collectReports();
						reportMsg = reportMsg + singlePlugin;

						if (TextUtils.isEmpty(reportMsg)) {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							String url = eventUrl
									+ AnalyticsUtil.getSoftToken(context, agent.appKey,
											AnalyticsContants.PREFS_NAME);
							String res = HttpHelper
									.postData(reportMsg, url, context);
							parseStatus(reportMsg, res);
							BDebug.d("debug", "res == " + res);
						}
					} else {
						String report = collectReports();
						parseStatus(report, null);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
					}
			}
					break;
				// Reached by strategy -2 and unknown values; it only sleeps.
				default: {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
				break;
			}

		}
		} catch (Exception e) {
		}
	}

	/**
	 * Volatile so the change made by clearUpdating from another thread ends the wait loop in run.
	 */
	volatile boolean updating = false;

}
