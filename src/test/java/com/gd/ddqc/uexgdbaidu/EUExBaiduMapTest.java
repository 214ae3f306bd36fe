/*
 * Drives EUExBaiduMap as a page would and checks what reaches the page. The browser view records
 * every javascript: string it receives, and data extracts the payload of the last one sent to a
 * given callback. Each test builds a fresh EBrowserActivity and plugin, advances the Robolectric
 * main looper with idle, feeds simulated GPS positions through the shadow LocationManager, and
 * taps the map at pixels derived from geo points. The map view is reached through the static
 * MyMapActivity.mMapView, so the helpers always see the map opened last. Most tests idle about 16
 * seconds after open, because the load-finish callback comes only after that.
 */
package com.gd.ddqc.uexgdbaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/** The page's uexGDBaiduMap calls, from the call to what the page receives. */
@RunWith(RobolectricTestRunner.class)
public class EUExBaiduMapTest {
	/**
	 * Station fixture in the feed format the plugin parses: status 01, free counts 2 and 1, at
	 * latitude 39.915 and longitude 116.404.
	 */
	static final String S1 = "{\"statusCode\":\"01\",\"stationNo\":\"S1\",\"stationName\":\"东站\",\"equipNum1\":\"4\",\"freeCount1\":\"2\",\"equipNum2\":\"2\",\"freeCount2\":\"1\",\"shortDistance\":\"1.2\",\"stationAddr\":\"东路1号\",\"latItude\":39.915,\"longItude\":116.404}";
	/**
	 * Second station, with status 04 and no free piles, at (39.925, 116.414). Tapping it shows a
	 * different bubble style from S1.
	 */
	static final String S4 = "{\"statusCode\":\"04\",\"stationNo\":\"S4\",\"stationName\":\"西站\",\"equipNum1\":\"4\",\"freeCount1\":\"0\",\"equipNum2\":\"2\",\"freeCount2\":\"0\",\"shortDistance\":\"3.5\",\"stationAddr\":\"西路4号\",\"latItude\":39.925,\"longItude\":116.414}";
	/**
	 * A JSON array with one nearby place at (39.92, 116.41). Tests splice it into showFujin and
	 * the parser tests.
	 */
	static final String POI = "[{\"uid\":\"p1\",\"phone\":\"010\",\"address\":\"北路2号\",\"name\":\"北加油站\",\"ePoiType\":\"0\",\"postCode\":\"\",\"latitude\":39.92,\"longitude\":116.41,\"city\":\"北京\"}]";
	/**
	 * Open parameters as the tests read them: indices 1 to 4 are left, top, width and height; 6 is
	 * the zoom; 7 and 8 are the centre's longitude and latitude.
	 */
	static final String[] OPEN = {"key", "10", "20", "800", "600", "", "14", "116.404", "39.915"};
	EBrowserActivity activity;
	EUExBaiduMap map;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
		map = new EUExBaiduMap(activity, activity.getBrowserView());
	}

	/**
	 * Advances the main looper's clock, running every posted task that falls due within that many
	 * seconds.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Feeds one simulated GPS position to the shadow LocationManager. The position is stamped with
	 * the current time.
	 */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The current time is used rather than zero, so the position does not look stale.
		l.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
	}

	void open() {
		map.open(OPEN);
		idle(16);
	}

	/**
	 * Static, so other test classes can reach the newest map without a plugin instance.
	 */
	static EnhanceMapView mapView() {
		return MyMapActivity.mMapView;
	}

	/** The data the page got with callback cb (the last one), or null. */
	String data(String cb) {
		// res is overwritten on each match, so the latest message wins, and null means the
		// callback was never sent.
		String res = null;
		for (String js : activity.getBrowserView().getReceived()) {
			// Takes the text between the first ",'" and the last "');}". For example,
			// "javascript:if(x.cb){x.cb(0,1,'abc');}" gives abc.
			if (js.startsWith("javascript:if(" + cb + ")")) res = js.substring(js.indexOf(",'") + 2, js.lastIndexOf("');}"));
		}
		return res;
	}

	static void touch(int action, float x, float y) {
		// Sends the event straight to the map view with zero down and event times and no meta
		// state.
		mapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tapAt(GeoPoint p) {
		// Pixels depend on the current centre and zoom, so callers first centre the map on the
		// point so that it falls on screen.
		Point q = mapView().toPixels(p);
		touch(MotionEvent.ACTION_DOWN, q.x, q.y);
		touch(MotionEvent.ACTION_UP, q.x, q.y);
		idle(1);
	}

	/**
	 * Popover bubbles are looked up inside the map view, where the plugin adds them as children.
	 */
	static View bubble(String id) {
		return mapView().findViewById(EUExUtil.getResIdID(id));
	}

	static RouteOverlay route() {
		// The first RouteOverlay in overlay order is returned, or null when no route is drawn.
		for (Overlay o : mapView().getOverlays()) {
			if (o instanceof RouteOverlay) return (RouteOverlay) o;
		}
		return null;
	}

	/** A route was drawn from the user's fix (39.9, 116.3) to the point (lat, lon), and the map shows its start. */
	static void assertRouteTo(double lat, double lon) {
		RouteOverlay r = route();
		assertNotNull(r);
		// A route's span is the distance from the start in millionths of a degree, with a
		// tolerance of 1. For 39.915 that is 15000.
		assertEquals(Math.round(Math.abs(lat - 39.9) * 1e6), r.getLatSpanE6(), 1);
		assertEquals(Math.round(Math.abs(lon - 116.3) * 1e6), r.getLonSpanE6(), 1);
		// After drawing, the map is centred on the route's start, which is the simulated user
		// position.
		assertEquals(39900000, mapView().getMapCenter().getLatitudeE6(), 1);
	}

	@Test
	public void openEmbedsMapAtRectangleCentredThenReportsLoadFinish() {
		// Only one second is idled, so the map is attached and the progress dialog is still up
		// while it loads.
		map.open(OPEN);
		idle(1);
		// The map runs as a local activity under EUExBaiduMap.TAG, and its decor view is placed in
		// the browser's current window at the given rectangle.
		View decor = activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG).getWindow().getDecorView();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) decor.getLayoutParams();
		assertEquals(activity.getCurrentWindow(), decor.getParent());
		assertEquals(10, lp.leftMargin);
		assertEquals(20, lp.topMargin);
		assertEquals(800, lp.width);
		assertEquals(600, lp.height);
		assertEquals(14, mapView().getZoomLevel());
		assertEquals(39915000, mapView().getMapCenter().getLatitudeE6());
		// The tolerance of 1 absorbs rounding of 116.404 to millionths.
		assertEquals(116404000, mapView().getMapCenter().getLongitudeE6(), 1);
		// findDialog returns the last ProgressDialog shown, which is the loading dialog open puts
		// up.
		ProgressDialog pd = (ProgressDialog) findDialog(ProgressDialog.class);
		assertTrue(pd.isShowing());
		// After about 16 seconds in total, the load-finish callback is sent and the loading dialog
		// is dismissed.
		idle(15);
		assertEquals("地图加载完成", data("uexGDBaiduMap.cbOnMapLoadFinish"));
		assertTrue(!pd.isShowing());
	}

	@Test
	public void badNumberAnswersErrorAndOpensNothing() {
		String[] bad = OPEN.clone();
		// A non-numeric left margin makes open answer cbError instead of opening.
		bad[1] = "x";
		map.open(bad);
		idle(16);
		assertEquals("传入参数错误", data("uexWidgetOne.cbError"));
		// No local activity exists and the window keeps its single original child.
		assertNull(activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG));
		assertEquals(1, activity.getCurrentWindow().getChildCount());
	}

	@Test
	public void firstFixCentresMapAndAnswersCbShowUserLocation() {
		map.open(OPEN);
		// showUserLocation is requested before any position exists. The first position then
		// answers with six-decimal strings and centres the map.
		map.showUserLocation(new String[0]);
		fix(39.5, 116.25);
		idle(16);
		assertEquals("{\"longitude\":\"116.250000\",\"latitude\":\"39.500000\"}", data("uexGDBaiduMap.cbShowUserLocation"));
		assertEquals(new GeoPoint(39500000, 116250000), mapView().getMapCenter());
	}

	@Test
	public void setMapCenter() throws Exception {
		open();
		map.setMapCenter(new String[] {"116.5", "40.25"});
		idle(1);
		assertEquals(new GeoPoint(40250000, 116500000), mapView().getMapCenter());
		// The bad call runs on a separate thread, as a page's call would. join makes sure it has
		// run before idle processes whatever it posted.
		Thread page = new Thread(() -> map.setMapCenter(new String[] {"x", "40.5"})); // as a page calls it
		page.start();
		page.join();
		idle(1);
		assertEquals("参数错误", data("uexWidgetOne.cbError"));
		// A bad longitude answers cbError and leaves the previous centre unchanged.
		assertEquals(new GeoPoint(40250000, 116500000), mapView().getMapCenter());
	}

	@Test
	public void stationTapOpensBubbleWhoseButtonsAnswerThePage() throws Exception {
		// The user position is set before open, so routes start at (39.9, 116.3) as assertRouteTo
		// expects.
		fix(39.9, 116.3);
		open();
		map.addStationAnnotation(new String[] {"[" + S1 + "," + S4 + "]"});
		// The map is centred on S1 so that tapAt hits a pixel on screen.
		map.setMapCenter(new String[] {"116.404", "39.915"});
		idle(1);
		tapAt(new GeoPoint(39915000, 116404000));
		TextView title = (TextView) bubble("plugin_gdbaidu_map_popover_style4_markTitle");
		assertEquals("东站", title.getText().toString());
		assertEquals("充电桩空闲数：3", ((TextView) bubble("plugin_gdbaidu_map_popover_style4_sumCount")).getText().toString());
		// The two image buttons and the title each answer their own callback. All three are
		// checked after one idle.
		bubble("plugin_gdbaidu_map_popover_style4_img1").performClick();
		bubble("plugin_gdbaidu_map_popover_style4_img2").performClick();
		title.performClick();
		idle(1);
		// Each of the three callbacks must carry the tapped station's JSON, with S1's number and
		// longitude.
		for (String cb : new String[] {"fujinCallBack", "yuyueCallBack", "detailCallBack"}) {
			JSONObject station = new JSONObject(data("uexGDBaiduMap." + cb));
			assertEquals(cb, "S1", station.getString("stationNo"));
			assertEquals(116.404, station.getDouble("longItude"), 1e-9);
		}
		// The third image starts navigation. With no map app installed, the plugin toasts and
		// plans a route inside the map instead.
		bubble("plugin_gdbaidu_map_popover_style4_img3").performClick();
		idle(1);
		assertTrue(ShadowToast.showedToast("您未安装百度地图，只能线路规划"));
		assertRouteTo(39.915, 116.404);
		map.setMapCenter(new String[] {"116.414", "39.925"});
		idle(1);
		tapAt(new GeoPoint(39925000, 116414000));
		// S4 opens the style6 bubble rather than S1's style4 bubble.
		TextView west = (TextView) bubble("plugin_gdbaidu_map_popover_style6_markTitle");
		assertEquals("西站", west.getText().toString());
		assertTrue(west.isShown());
		// In S4's bubble the second image is hidden.
		assertEquals(View.GONE, bubble("plugin_gdbaidu_map_popover_style6_img2").getVisibility());
		// Tapping S1 again replaces the open S4 bubble.
		tapAt(new GeoPoint(39915000, 116404000));
		assertTrue(!west.isShown());
	}

	@Test
	public void emptyInputReportsLoadFinishAndBadJsonAnswersError() {
		open();
		// Clearing the received list keeps the load-finish message from open from satisfying the
		// next assert.
		activity.getBrowserView().getReceived().clear();
		// An empty station list is not an error: it only answers load finish.
		map.addStationAnnotation(new String[] {""});
		idle(1);
		assertEquals("地图加载完成", data("uexGDBaiduMap.cbOnMapLoadFinish"));
		// An unclosed brace answers cbError with the JSON error text.
		map.addStationAnnotation(new String[] {"{"});
		idle(1);
		assertEquals("Json数据错误", data("uexWidgetOne.cbError"));
	}

	@Test
	public void poiSearchNearByAnswersMatchingPoisOrError() throws Exception {
		open();
		// Parameters are the keyword, centre longitude, centre latitude and radius. Each result is
		// listed under "list" in the callback.
		map.poiSearchNearBy(new String[] {"加油站", "116.404", "39.915", "2000", "0"});
		idle(1);
		JSONArray list = new JSONObject(data("uexGDBaiduMap.cbPoiSearchNearBy")).getJSONArray("list");
		assertEquals(1, list.length());
		assertEquals("崇文门加油站", list.getJSONObject(0).getString("name"));
		// A keyword that matches nothing answers cbError instead of an empty list.
		map.poiSearchNearBy(new String[] {"不存在的地方", "116.404", "39.915", "2000", "0"});
		idle(1);
		assertEquals("搜索附近poi失败", data("uexWidgetOne.cbError"));
	}

	@Test
	public void showFujinOneMarksNearbyAndItsBubbleNavigates() {
		fix(39.9, 116.3);
		open();
		// Mode 1 marks the nearby places and stations, sets zoom 16 and centres on the first
		// station.
		map.showFujin(new String[] {POI, "1", "[" + S1 + "]"});
		idle(1);
		assertEquals(16, mapView().getZoomLevel());
		assertEquals(new GeoPoint(39915000, 116404000), mapView().getMapCenter());
		tapAt(new GeoPoint(39920000, 116410000));
		assertEquals("北加油站", ((TextView) bubble("plugin_gdbaidu_map_popover_style5_markTitle")).getText().toString());
		bubble("plugin_gdbaidu_map_popover_style5_img3").performClick();
		idle(1);
		assertRouteTo(39.92, 116.41);
	}

	@Test
	public void showFujinTwoNavigatesToTheFirstPlace() {
		fix(39.9, 116.3);
		open();
		// Mode 2 draws no markers for tapping but routes straight to the first place in the list.
		map.showFujin(new String[] {POI, "2", "[" + S1 + "]"});
		idle(1);
		assertRouteTo(39.92, 116.41);
	}

	@Test
	public void daohangToStationRoutesToParamFive() {
		fix(39.9, 116.3);
		open();
		// Only index 5 carries data here. The first station in that array is the destination.
		map.daohangToStation(new String[] {"", "", "", "", "", "[" + S4 + "]", ""});
		idle(1);
		assertRouteTo(39.925, 116.414);
		// Malformed station JSON answers cbError.
		map.daohangToStation(new String[] {"", "", "", "", "", "{", ""});
		idle(1);
		assertEquals("Json数据错误", data("uexWidgetOne.cbError"));
		// After close the same call must still return without throwing. The test asserts nothing
		// more.
		map.close(null);
		idle(1);
		map.daohangToStation(new String[] {"", "", "", "", "", "[" + S4 + "]", ""});
		idle(1);
	}

	@Test
	public void aRouteNotFoundClosesTheDialogAndTellsTheCaller() {
		open();
		MyMapActivity ctx = (MyMapActivity) activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG);
		// A progress dialog is put up so the test can see that showRoutePlan dismisses it.
		ctx.m_pDialog = new ProgressDialog(ctx);
		ctx.m_pDialog.show();
		// Plan nodes with no position yield no route, so the listener receives false and a
		// not-found toast appears.
		RoutePlanInfo noEnd = new RoutePlanInfo();
		noEnd.setStartNode(new MKPlanNode());
		noEnd.setEndNode(new MKPlanNode());
		// A one-element array lets the lambda write the result back.
		boolean[] ok = {true};
		ctx.showRoutePlan(noEnd, isOk -> ok[0] = isOk);
		idle(1);
		assertTrue(!ctx.m_pDialog.isShowing());
		assertTrue(!ok[0]);
		assertTrue(ShadowToast.showedToast("抱歉，未找到结果"));
	}

	@Test
	public void hideShowCloseEvenWhileLoading() {
		// Only one second is idled, so hide, show and close all happen while the map is still
		// loading.
		map.open(OPEN);
		idle(1);
		View decor = activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG).getWindow().getDecorView();
		// hide and show only toggle the decor view between GONE and VISIBLE.
		map.hide(null);
		idle(1);
		assertEquals(View.GONE, decor.getVisibility());
		map.show(null);
		idle(1);
		assertEquals(View.VISIBLE, decor.getVisibility());
		// Closing during loading must dismiss the progress dialog, detach the decor view and
		// destroy the local activity.
		map.close(null);
		idle(16);
		assertTrue(!findDialog(ProgressDialog.class).isShowing());
		assertNull(decor.getParent());
		assertNull(activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG));
	}

	@Test
	public void openAfterCloseOpensANewMapAndAfterHideReshowsIt() {
		open();
		map.close(null);
		idle(1);
		// Clearing the list before reopening proves that the new map sends its own load-finish
		// message.
		activity.getBrowserView().getReceived().clear();
		open();
		View decor = activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG).getWindow().getDecorView();
		assertEquals(activity.getCurrentWindow(), decor.getParent());
		assertEquals("地图加载完成", data("uexGDBaiduMap.cbOnMapLoadFinish"));
		// After hide, open must show the existing decor again rather than build a new map.
		map.hide(null);
		idle(1);
		map.open(OPEN);
		idle(1);
		assertEquals(View.VISIBLE, decor.getVisibility());
	}

	@Test
	public void dragAnswersMapCenterCallBackWithNewCentre() throws Exception {
		open();
		GeoPoint before = mapView().getMapCenter();
		// A drag from (400, 300) to (300, 250) moves the map. On release the page receives the new
		// centre.
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 250);
		touch(MotionEvent.ACTION_UP, 300, 250);
		idle(1);
		GeoPoint after = mapView().getMapCenter();
		assertNotEquals(before, after);
		// The callback's degrees must equal the centre's millionths divided by 1e6.
		JSONObject c = new JSONObject(data("uexGDBaiduMap.mapCenterCallBack"));
		assertEquals(after.getLongitudeE6() / 1e6, c.getDouble("longitude"), 1e-9);
		assertEquals(after.getLatitudeE6() / 1e6, c.getDouble("latitude"), 1e-9);
	}

	@Test
	public void searchBoxListsPlacesAndPickingOneAnswersThePage() {
		open();
		// The search box checks the network first, so WiFi is marked connected.
		wifiOn();
		MyMapActivity ctx = (MyMapActivity) activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG);
		EditText box = (EditText) ctx.findViewById(EUExUtil.getResIdID("txtSearch"));
		View go = ctx.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_search_start"));
		// Searching with an empty box only toasts.
		go.performClick();
		assertTrue(ShadowToast.showedToast("搜索的内容为空！"));
		box.setText("加油站");
		go.performClick();
		idle(1);
		AlertDialog list = (AlertDialog) findDialog(AlertDialog.class);
		// The results come up in a list dialog. Picking the first writes its name into the box and
		// sends its coordinates to cbOnMapLoadSearch.
		assertEquals(3, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(0);
		idle(1);
		assertEquals("崇文门加油站", box.getText().toString());
		assertEquals("{longitude: 116.417, latitude:39.902}", data("uexGDBaiduMap.cbOnMapLoadSearch"));
	}

	@Test
	public void searchBoxAnswersItsOwnSearchAfterPoiSearchNearBy() {
		open();
		wifiOn();
		// A page search done earlier must not make the box's own search answer the page with an
		// error.
		map.poiSearchNearBy(new String[] {"加油站", "116.404", "39.915", "2000", "0"});
		idle(1);
		MyMapActivity ctx = (MyMapActivity) activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG);
		((EditText) ctx.findViewById(EUExUtil.getResIdID("txtSearch"))).setText("加油站");
		ctx.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_search_start")).performClick();
		idle(1);
		assertEquals(3, ((AlertDialog) findDialog(AlertDialog.class)).getListView().getAdapter().getCount());
		// No cbError was sent for the box search.
		assertNull(data("uexWidgetOne.cbError"));
	}

	void wifiOn() {
		// Marks a connected WiFi network as the active network on the shadow ConnectivityManager.
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void searchWithoutWifiShowsToast() {
		open();
		MyMapActivity ctx = (MyMapActivity) activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG);
		((EditText) ctx.findViewById(EUExUtil.getResIdID("txtSearch"))).setText("加油站");
		// Without a network set up, the search only toasts that the network is not connected.
		ctx.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_search_start")).performClick();
		assertTrue(ShadowToast.showedToast("当前网络未连接"));
	}

	@Test
	public void locateButtonWaitsForAFixThenCentresOnTheUser() {
		map.open(OPEN);
		idle(1);
		View locate = activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG)
				.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_bt_dingwei_image1"));
		// With no user position yet, locate only toasts and leaves the centre unchanged.
		locate.performClick();
		assertTrue(ShadowToast.showedToast("定位中，请稍后"));
		assertEquals(39915000, mapView().getMapCenter().getLatitudeE6());
		// After a position arrives, the map is moved away so that the next locate must re-centre
		// on the user.
		fix(39.5, 116.25);
		idle(15);
		map.setMapCenter(new String[] {"116.5", "40.25"});
		idle(1);
		locate.performClick();
		assertEquals(new GeoPoint(39500000, 116250000), mapView().getMapCenter());
	}

	@Test
	public void permissionError300StopsLaterOpens() {
		// Permission state 300 toasts a failure and keeps later opens from creating the map or
		// sending load finish.
		map.onGetPermissionState(300);
		assertTrue(ShadowToast.showedToast("调用百度地图失败！！"));
		map.open(OPEN);
		idle(16);
		assertNull(activity.getLocalActivityManager().getActivity(EUExBaiduMap.TAG));
		assertNull(data("uexGDBaiduMap.cbOnMapLoadFinish"));
	}

	/** The last dialog of that type shown. */
	static Dialog findDialog(Class<? extends Dialog> type) {
		// The loop keeps overwriting found, so the last matching dialog wins, or null if none was
		// shown.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) found = d;
		}
		return found;
	}
}
