/*
 * Robolectric tests of the analytics agent that starts with the browser activity, run against a
 * local AnalyticsServer on port 18080. Each test may first rewrite the server's configuration
 * answer, then launches the activity, waits on the agent thread's state while idling the main
 * looper, and checks the requests the server received, the agent's SharedPreferences, dialogs,
 * toasts and started activities or services. Teardown stops the agent and the server and clears
 * the configuration property, so no test sees another's state.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.platform.mam.MAMFormActivity;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDataService;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDatabase;

import server.AnalyticsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<EBrowserActivity> controller;
	private EBrowserActivity activity;
	/**
	 * The agent's own preferences file, which holds softToken (the token in report URLs),
	 * reportData (lines not yet sent) and reportTime.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(AnalyticsContants.PREFS_NAME, Context.MODE_PRIVATE);

	@Before
	public void startServer() throws Exception {
		AnalyticsServer.start(18080);
	}

	@After
	public void stop() {
		AnalyticsAgent.stop();
		AnalyticsServer.stop();
		// Clearing the property sends the next test back to the default configuration.
		System.clearProperty("analytics.config");
	}

	/** The default configuration with these keys changed, as the server's answer. */
	private void config(String changes) throws Exception {
		// Each key in changes overwrites the same key of the default file and the other keys stay;
		// e.g. "{reportMethod: '2'}" changes only reportMethod. This must be called before
		// launch() for the answer to apply.
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/analytics-config.json")),
				StandardCharsets.UTF_8));
		JSONObject more = new JSONObject(changes);
		for (Iterator<String> it = more.keys(); it.hasNext();) {
			String key = it.next();
			config.put(key, more.get(key));
		}
		File file = tmp.newFile("config.json");
		Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("analytics.config", file.getPath());
	}

	private AnalyticsThread launch() {
		controller = Robolectric.buildActivity(EBrowserActivity.class).setup();
		activity = controller.get();
		// The thread is taken from the static field that the launch filled in, not built by the
		// test.
		return AnalyticsAgent.thread;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is polled every 50 ms for at most 30 s, and the main looper is idled
		// between polls so that work the agent thread posts to the UI can run; the last idle also
		// runs anything posted just before the condition became true.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The last request the server received that starts with this, or null. */
	private static String request(String start) {
		String found = null;
		for (String r : AnalyticsServer.received()) {
			// Later matches overwrite earlier ones, so the newest request wins; each request
			// string is the method and path, a newline and then the body.
			found = r.startsWith(start) ? r : found;
		}
		return found;
	}

	private String token() {
		return prefs.getString("softToken", null);
	}

	@Test
	public void startupReportIsSentAndTheAnswerApplied() throws Exception {
		// The configuration values are strings: widgetPlugins is a JSON array text, and widgetWnds
		// lists windows separated by commas, where "main" counts as a root window and
		// "main:detail" as the son window "maindetail".
		config("{widgetPlugins: '[{\"name\":\"uexGDLocation\"}]', widgetWnds: 'main,main:detail', mySpaceStatus: '000'}");
		WidgetDataService.widgetData.m_spaceStatus = 0;
		AnalyticsAgent agent = launch().agent;
		// The strategy becomes 1 only once the answer has been applied, so the asserts below see
		// its effects.
		waitFor(() -> agent.strategy == 1);
		String report = request("POST /widgetStartup/postData/" + token());
		// The body after the first newline is a JSON object carrying the app key.
		assertEquals("uexSTM10030-appkey", new JSONObject(report.split("\n", 2)[1]).getString("appKey"));
		assertArrayEquals(new String[] { "uexGDLocation" }, WidgetDataService.widgetData.disablePlugins);
		assertArrayEquals(new String[] { "main" }, WidgetDataService.widgetData.disableRootWindows);
		assertArrayEquals(new String[] { "maindetail" }, WidgetDataService.widgetData.disableSonWindows);
		Cursor c = new WidgetDatabase(activity).getReadableDatabase().rawQuery(
				"SELECT spaceStatus FROM widget WHERE appId = ?", new String[] { "uexSTM10030-appkey" });
		assertTrue(c.moveToFirst());
		// With the configuration's '000' and a space status of 0, the stored value expected is 6
		// (2 | 4).
		assertEquals(2 | 4, c.getInt(0));
		Intent push = shadowOf(activity).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		assertEquals(0, push.getIntExtra("type", -1));
	}

	@Test
	public void shieldThenTheAuthorizationFormNeverAuthorizedAndLeavingItEndsTheApp() throws Exception {
		AnalyticsThread thread = launch();
		assertTrue(ShadowDialog.getShownDialogs().contains(thread.shieldDialog));
		// The authorization form is started for a result, carrying the same softToken that the
		// startup report used.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MAMFormActivity.class.getName(), form.intent.getComponent().getClassName());
		assertEquals(token(), form.intent.getStringExtra("SoftToken"));
		assertNotNull(request("GET /mam/term/" + token() + "/authSid"));
		waitFor(() -> !thread.shieldDialog.isShowing()); // dismissed just after the form starts
		assertTrue(ShadowLog.getLogsForTag("EBrowserActivity").isEmpty());
		// Cancelling the form finishes the activity, so the app cannot be used without
		// authorization.
		shadowOf(activity).receiveResult(form.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPageShownAndLeftIsSentAsOneVisitLine() throws Exception {
		AnalyticsAgent agent = launch().agent;
		waitFor(() -> agent.strategy == 1);
		controller.pause();
		waitFor(() -> request("POST /anEvent/") != null);
		// The visit is sent as one line: type 0, window root, page index.html, the words show and
		// left, two non-empty time fields and a closing \r.
		assertTrue(request("POST /anEvent/").matches("(?s)POST /anEvent/byFile/\\w+\n0;root;index.html;show;left;[^;]+;[^;]+;\r"));
	}

	@Test
	public void anEventRecordedTwiceIsSentOnceWithItsCount() throws Exception {
		AnalyticsThread thread = launch();
		waitFor(() -> thread.agent.strategy == 1);
		synchronized (thread.pendingReports) { // both before the next batch
			AnalyticsAgent.onEvent("1", "uexYBsoc", "open", "id=g1");
			AnalyticsAgent.onEvent("1", "uexYBsoc", "open", "id=g1");
		}
		waitFor(() -> request("POST /anEvent/") != null);
		// The two identical events merge into a single line whose fourth field is the count, 2,
		// followed by the parameters in brackets.
		assertEquals("POST /anEvent/byFile/" + token() + "\n1;uexYBsoc;open;2;[id=g1]\r", request("POST /anEvent/"));
	}

	@Test
	public void anErrorRecordedInARunIsSentAtTheNextLaunch() throws Exception {
		AnalyticsAgent agent = launch().agent;
		waitFor(() -> agent.strategy == 1);
		AnalyticsAgent.onError(activity, "uexYBsoc;crash");
		controller.pause().stop().destroy();
		// An error recorded during a run is not sent before the activity is destroyed; it is sent
		// only after the next launch().
		assertNull(request("POST /anError/"));
		launch();
		waitFor(() -> request("POST /anError/") != null);
		assertEquals("POST /anError/byFile/" + token() + "\nuexYBsoc;crash\r", request("POST /anError/"));
	}

	@Test
	public void patchOpensTheUpdateAlertAndTheDownloadResumes() throws Exception {
		String url = "http://127.0.0.1:18080/download/patch.zip";
		config("{pkgType: 'patch', newAppUrl: '" + url + "'}");
		byte[] patch = new byte[100000];
		Arrays.fill(patch, (byte) 'p');
		Files.write(new File(tmp.getRoot(), "patch.zip").toPath(), patch);
		String path = AnalyticsThread.getDownloadPath(url);
		// The partial file holds 40000 bytes starting with 'x', and updateInfo records 40000 of
		// 100000 downloaded, so the agent should resume rather than restart; the title "继续更新" is
		// the one the resume case shows.
		Files.write(Paths.get(path), Arrays.copyOf(new byte[] { 'x' }, 40000)); // an earlier run's part
		RuntimeEnvironment.getApplication().getSharedPreferences("updateInfo", Context.MODE_PRIVATE).edit()
				.putString("url", url).putInt("totalSize", 100000).putInt("downloaded", 40000)
				.putString("filePath", path).commit();
		AnalyticsThread thread = launch();
		waitFor(() -> thread.alertDialog != null && thread.alertDialog.isShowing());
		assertEquals("继续更新", thread.titleView.getText().toString());
		thread.positiveButton.performClick();
		assertTrue(thread.progressDialog.isShowing());
		waitFor(() -> !thread.progressDialog.isShowing());
		byte[] file = Files.readAllBytes(Paths.get(path));
		assertEquals(100000, file.length);
		assertEquals('x', file[0]); // kept: only the rest was asked for (Range)
		// A 'p' at offset 40000 shows that the download continued exactly where the stored part
		// ended.
		assertEquals('p', file[40000]);
		assertEquals(100, thread.progressDialog.getProgress());
	}

	@Test
	public void eventsAreSentBatchedAndKeptWhileTheServerIsDown() throws Exception {
		AnalyticsAgent agent = launch().agent;
		waitFor(() -> agent.strategy == 1);
		synchronized (agent.eventLines) {
			agent.eventLines.add("1;uexYBsoc;open;2");
			agent.eventLines.add("1;uexYBsoc;close;1");
		}
		waitFor(() -> request("POST /anEvent/") != null);
		// Lines added to eventLines go out together in one POST, each ended by \r.
		assertEquals("POST /anEvent/byFile/" + token() + "\n1;uexYBsoc;open;2\r1;uexYBsoc;close;1\r",
				request("POST /anEvent/"));
		AnalyticsServer.stop();
		agent.startCalls.add(new String[] { "uexYBsoc", "c1", "open", "10:00", "[1]" });
		// With the server down, start call c1 and finish call c1 merge into one line: 0, plugin,
		// id, method, result, start time, finish time, params. That line stays in reportData and
		// is sent once the server is back.
		agent.finishCalls.add(new String[] { "c1", "10:01", "ok" });
		String line = "0;uexYBsoc;c1;open;ok;10:00;10:01;[1]\r";
		waitFor(() -> prefs.getString("reportData", "").equals(line));
		AnalyticsServer.start(18080);
		waitFor(() -> request("POST /anEvent/") != null);
		assertTrue(request("POST /anEvent/").endsWith("\n" + line));
	}

	@Test
	public void disabledWidgetShowsTheClosingMessage() throws Exception {
		config("{widgetStatus: '000', closeHints: '本应用已停用'}");
		AnalyticsThread thread = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本应用已停用", shadowOf(dialog).getMessage().toString());
		assertFalse(thread.shieldDialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkShowsTheWarning() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AnalyticsThread thread = launch();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Without a network no shield dialog is made, the thread ends within 5 s, and no startup
		// report is made, so no softToken is stored.
		assertNull(thread.shieldDialog);
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(token()); // no report was made
	}

	@Test
	public void releaseKeepsFinishedCallsMatchedToTheirStart() {
		AnalyticsAgent agent = new AnalyticsAgent();
		// Built directly and not launched, so release() runs synchronously on the test thread.
		AnalyticsThread thread = new AnalyticsThread(RuntimeEnvironment.getApplication(), agent, false);
		agent.startCalls.add(new String[] { "uexA", "c1", "m1", "t1", "p1" });
		agent.startCalls.add(new String[] { "uexB", "c2", "m2", "t2", "p2" });
		agent.finishCalls.add(new String[] { "c2", "t3", "ok" });
		agent.finishCalls.add(new String[] { "c1", "t4", "ok" });
		agent.finishCalls.add(new String[] { "c9", "t9", "ok" });
		thread.release();
		// Lines follow the order of finishCalls (c2 before c1), each joined to its start by id; c9
		// has no start, so it produces no line and stays in finishCalls while every matched start
		// is removed.
		assertEquals("0;uexB;c2;m2;ok;t2;t3;p2\r0;uexA;c1;m1;ok;t1;t4;p1\r", prefs.getString("reportData", ""));
		assertEquals(0, agent.startCalls.size());
		assertEquals("c9", agent.finishCalls.get(0)[0]);
		assertEquals(1, agent.finishCalls.size());
	}

	@Test
	public void dailyStrategySendsOnlyADayAfterTheLastReport() throws Exception {
		config("{reportMethod: '2'}");
		// A reportTime of now means a day has not yet passed, so the event is kept in reportData
		// rather than posted.
		prefs.edit().putString("reportTime", AnalyticsUtil.getCurrentTime()).commit();
		AnalyticsAgent agent = launch().agent;
		waitFor(() -> agent.strategy == 2);
		synchronized (agent.eventLines) {
			agent.eventLines.add("1;uexYBsoc;open;1");
		}
		waitFor(() -> prefs.getString("reportData", "").equals("1;uexYBsoc;open;1\r"));
		assertNull(request("POST /anEvent/"));
		// Moving reportTime back two days (2 * 86400000 ms) passes the one-day mark, so the stored
		// line is then sent.
		prefs.edit().putString("reportTime", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() - 2 * 86400000L))).commit();
		waitFor(() -> request("POST /anEvent/") != null);
		assertTrue(request("POST /anEvent/").endsWith("\n1;uexYBsoc;open;1\r"));
	}

	@Test
	public void dailyStrategyWaitsBeforeSendingAgainWhatTheServerRefused() throws Exception {
		config("{reportMethod: '2'}");
		AnalyticsAgent agent = launch().agent;
		waitFor(() -> agent.strategy == 2);
		AnalyticsServer.stop();
		AtomicInteger posts = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		failing.createContext("/", exchange -> {
			posts.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			synchronized (agent.eventLines) {
				agent.eventLines.add("1;uexYBsoc;open;1");
			}
			waitFor(() -> posts.get() > 0);
			Thread.sleep(2000);
			// After one refused post the agent waits: no second attempt comes within 2 s, and the
			// line stays in reportData.
			assertEquals(1, posts.get());
			assertEquals("1;uexYBsoc;open;1\r", prefs.getString("reportData", ""));
		} finally {
			failing.stop(0);
		}
	}
}
