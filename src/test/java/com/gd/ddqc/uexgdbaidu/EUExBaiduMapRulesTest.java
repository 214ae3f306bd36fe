/*
 * Runs under Robolectric on a freshly set-up EBrowserActivity and reuses the S1 fixture and the
 * idle and mapView helpers of EUExBaiduMapTest. The parsing tests call MapUtillity directly. The
 * other tests open a real map through EUExBaiduMap, idle the main looper until the delayed open is
 * done, then inspect the map view's overlays or zoom.
 */
package com.gd.ddqc.uexgdbaidu;

import static com.gd.ddqc.uexgdbaidu.EUExBaiduMapTest.S1;
import static com.gd.ddqc.uexgdbaidu.EUExBaiduMapTest.idle;
import static com.gd.ddqc.uexgdbaidu.EUExBaiduMapTest.mapView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.widgetone.uexSTM10030.R;

/** The rules the map calls rest on: MapUtillity's parsing, the marker icon by status, the zoom clamp. */
@RunWith(RobolectricTestRunner.class)
public class EUExBaiduMapRulesTest {
	EBrowserActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
	}

	@Test
	public void stationParsingDropsIncompleteEntriesAndRoundTrips() throws Exception {
		// The markInfo brace is never closed, so the JSON is malformed and the result is null
		// rather than an empty list.
		assertNull(MapUtillity.parseMarkJson("{'markInfo':{}"));
		// The second entry carries only stationNo, so it is dropped and one item remains.
		ArrayList<MarkItem> items = MapUtillity.parseMarkJson("{'markInfo':[" + S1 + ",{\"stationNo\":\"S9\"}]}");
		assertEquals(1, items.size());
		MarkItem s1 = items.get(0);
		// The expected text is the sum of S1's freeCount1 (2) and freeCount2 (1).
		assertEquals("充电桩空闲数：3", s1.sumCount);
		// latItude 39.915 times 1e6 gives 39915000.
		assertEquals(39915000, s1.getPoint().getLatitudeE6());
		// Writing a station back with stationJsonString and parsing it again must keep its point
		// and address.
		MarkItem back = MapUtillity.parseJsonToStation(new JSONObject(MapUtillity.stationJsonString(s1)));
		assertEquals(s1.getPoint(), back.getPoint());
		assertEquals("东路1号", back.stationAddr);
	}

	@Test
	public void nearbyParsingTellsPoiFromHall() {
		// POI's outer brackets are cut off so its single object can be spliced into the markInfo
		// array. The third entry lacks the hall fields and is expected to be dropped.
		ArrayList<MarkItem> items = MapUtillity.parseMarkJsonOther("{'markInfo':[" + EUExBaiduMapTest.POI.substring(1, EUExBaiduMapTest.POI.length() - 1)
				+ ",{\"name\":\"营业厅\",\"hallId\":\"h1\",\"companyName\":\"c\",\"mobileNum\":\"1\",\"distance\":\"2\",\"latitude\":39.9,\"longitude\":116.4}"
				+ ",{\"name\":\"缺号厅\",\"latitude\":39.9,\"longitude\":116.4}]}");
		assertEquals(2, items.size());
		assertEquals("p1", items.get(0).uid);
		// Each entry is typed by its fields: the POI has a uid but no hallId, and the hall has the
		// reverse.
		assertNull(items.get(0).hallId);
		assertEquals("h1", items.get(1).hallId);
		assertNull(items.get(1).uid);
	}

	@Test
	public void markerImageFollowsStatus() throws Exception {
		EUExBaiduMap map = new EUExBaiduMap(activity, activity.getBrowserView());
		map.open(EUExBaiduMapTest.OPEN);
		// Sixteen seconds of looper time let open finish loading. The load-finish callback in
		// EUExBaiduMapTest arrives only after about that long.
		idle(16);
		String stations = "";
		for (String code : new String[] {"01", "02", "03", "04"}) {
			// Makes four copies of S1 with status codes 01 to 04 and distinct stationNo values S01
			// to S04.
			stations += (stations.isEmpty() ? "" : ",") + S1.replace("\"01\"", "\"" + code + "\"").replace("S1", "S" + code);
		}
		map.addStationAnnotation(new String[] {"[" + stations + "]"});
		idle(1);
		ItemizedOverlay<?> marks = null;
		for (Overlay o : mapView().getOverlays()) {
			// If several MarkOverlays were present, the last one found would be kept.
			if (o instanceof MarkOverlays) marks = (ItemizedOverlay<?>) o;
		}
		// Each item's marker drawable is read by reflection, and the resource it was created from
		// is read through its Robolectric shadow.
		Field marker = OverlayItem.class.getDeclaredField("marker");
		marker.setAccessible(true);
		// Expected icons by status: 01 and 04 share the ping icon, 02 uses ping03 and 03 uses
		// ping06.
		int[] images = {R.drawable.plugin_gdbaidu_map_icon_ping, R.drawable.plugin_gdbaidu_map_icon_ping03,
				R.drawable.plugin_gdbaidu_map_icon_ping06, R.drawable.plugin_gdbaidu_map_icon_ping};
		for (int i = 0; i < 4; i++) {
			assertEquals(images[i], shadowOf((BitmapDrawable) marker.get(marks.getItem(i))).getCreatedFromResId());
		}
	}

	@Test
	public void zoomIsClampedToThreeToEighteen() {
		String[] params = EUExBaiduMapTest.OPEN.clone();
		// Index 6 of OPEN is the zoom (14 in the fixture). 20 must be clamped down to 18.
		params[6] = "20";
		EUExBaiduMap map = new EUExBaiduMap(activity, activity.getBrowserView());
		map.open(params);
		idle(16);
		assertEquals(18, mapView().getZoomLevel());
		// The first map is closed so the second open builds a new one. mapView reads the static
		// MyMapActivity.mMapView, so it then sees the new map.
		map.close(null);
		// A zoom of 1 must be raised to the lower bound of 3.
		params[6] = "1";
		new EUExBaiduMap(activity, activity.getBrowserView()).open(params);
		idle(3);
		assertEquals(3, mapView().getZoomLevel());
	}
}
