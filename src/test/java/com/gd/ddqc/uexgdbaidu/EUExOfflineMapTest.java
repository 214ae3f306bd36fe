/*
 * Drives the offline map plugin through its screen, a local activity named EUExOfflineMap placed
 * in the browser's current window. Helpers find views by resource name and click list items using
 * views built by the adapter. Rows of the local list are rebound fresh each time they are read, so
 * their ratio text reflects the current download progress. The main test advances looper time to
 * let downloads progress and compares percentages across pause, resume and removal.
 */
package com.gd.ddqc.uexgdbaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class EUExOfflineMapTest {
	private EBrowserActivity activity;
	private EUExOfflineMap plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
		plugin = new EUExOfflineMap(activity, activity.getBrowserView());
	}

	/**
	 * Returns null while the plugin has not opened its screen.
	 */
	private OfflineMapActivity screen() {
		return (OfflineMapActivity) activity.getLocalActivityManager().getActivity("EUExOfflineMap");
	}

	private View find(View parent, String name) {
		return parent.findViewById(EUExUtil.getResIdID(name));
	}

	private void tapCity(String list, int position) {
		ListView lv = (ListView) find(screen().getWindow().getDecorView(), list);
		// The clicked row comes straight from the adapter, and the position doubles as the item
		// id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Row index of the local list, freshly bound as the list would show it. */
	private View row(int index) {
		ListView lv = (ListView) find(screen().getWindow().getDecorView(), "localmaplist");
		// A null convertView forces a new row, so the text comes from current data rather than a
		// recycled view.
		return lv.getAdapter().getView(index, null, lv);
	}

	private String text(View parent, String name) {
		return ((TextView) find(parent, name)).getText().toString();
	}

	private int ratio(int index) {
		// Strips the percent sign and parses. For example, "37%" gives 37.
		return Integer.parseInt(text(row(index), "ratio").replace("%", ""));
	}

	private void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void openDownloadControlHideShow() {
		// Parameters are x, y, width and height. The decor view must get 480 by 800.
		plugin.openOfflineMap(new String[] {"0", "0", "480", "800"});
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen().getWindow().getDecorView();
		RelativeLayout window = activity.getCurrentWindow();
		assertSame(window, decor.getParent());
		assertEquals(480, decor.getLayoutParams().width);
		assertEquals(800, decor.getLayoutParams().height);
		// The child count is recorded to prove that reopening later adds no view.
		int children = window.getChildCount();

		// A hot city and, two seconds later, a city from the full list are both queued. The local
		// tab then lists them in that order.
		tapCity("hotcitylist", 0);
		idleSeconds(2);
		tapCity("city_list", 5);
		find(decor, "localButton").performClick();
		assertEquals(View.GONE, find(decor, "citylist_layout").getVisibility());
		assertEquals(View.VISIBLE, find(decor, "localmap_layout").getVisibility());
		assertEquals("北京市", text(row(0), "title"));
		int beijing = ratio(0);
		assertTrue(beijing > 0);
		assertEquals("重庆市", text(row(1), "title"));
		// The second download stays at 0% while the first is running.
		assertEquals("0%", text(row(1), "ratio"));

		// Stopping the first download freezes its percentage and lets the second one advance.
		find(row(0), "stop").performClick();
		idleSeconds(3);
		assertEquals(beijing, ratio(0));
		assertTrue(ratio(1) > 0);
		// Continuing the first download raises its percentage again.
		find(row(0), "continueMap").performClick();
		idleSeconds(2);
		assertTrue(ratio(0) > beijing);
		// Twenty more seconds are enough for the first download to reach 100%.
		idleSeconds(20);
		assertEquals("100%", text(row(0), "ratio"));
		// Removing a row shrinks the list to one entry, with the other city moving to the top.
		find(row(0), "remove").performClick();
		assertEquals(1, ((ListView) find(decor, "localmaplist")).getAdapter().getCount());
		assertEquals("重庆市", text(row(0), "title"));

		plugin.hideOfflineMap(new String[0]);
		assertEquals(View.GONE, decor.getVisibility());
		plugin.showOfflineMap(new String[0]);
		assertEquals(View.VISIBLE, decor.getVisibility());
		plugin.hideOfflineMap(new String[0]);
		// Opening while hidden shows the existing screen again and ignores the new size, so the
		// child count and the 480 width stay the same.
		plugin.openOfflineMap(new String[] {"10", "10", "100", "100"});
		assertEquals(View.VISIBLE, decor.getVisibility());
		assertEquals(children, window.getChildCount());
		assertEquals(480, decor.getLayoutParams().width);
	}

	@Test
	public void badNumberSendsErrorAndOpensNothing() {
		// A non-numeric width answers cbError and creates no screen.
		plugin.openOfflineMap(new String[] {"10", "20", "x", "800"});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getBrowserView().getReceived().contains(
				"javascript:if(uexWidgetOne.cbError){uexWidgetOne.cbError(0,0,'传入参数错误');}"));
		assertNull(screen());
	}

	@Test
	public void wrongCountOpensNothingAndHideShowWaitForOpen() {
		int children = activity.getCurrentWindow().getChildCount();
		// hide and show before any open must do nothing and must not throw.
		plugin.hideOfflineMap(new String[0]);
		plugin.showOfflineMap(new String[0]);
		// Three parameters instead of four open nothing and add no view.
		plugin.openOfflineMap(new String[] {"0", "0", "480"});
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen());
		assertEquals(children, activity.getCurrentWindow().getChildCount());
	}
}
