/*
 * Opens the location plugin in setUp and checks what the page receives through cbOnChange. Each
 * simulated GPS position is followed by three seconds of looper time, after which exactly one
 * cbOnChange with that longitude and latitude is expected. The window's child count shows whether
 * the plugin has attached or removed its view.
 */
package com.gd.ddqc.uexgdbaidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class EUExLocationTest {
	private EBrowserActivity activity;
	private EUExLocation plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
		plugin = new EUExLocation(activity, activity.getBrowserView());
		// The looper is idled so that work the open posts to the main thread has run before any
		// test starts.
		plugin.openLication(new String[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform gets a fix; then one scan span of the location client passes. */
	private void fix(double longitude, double latitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
	}

	private List<String> changes() {
		// Collects every received string containing cbOnChange, in the order received.
		List<String> found = new ArrayList<String>();
		for (String js : activity.getBrowserView().getReceived()) {
			if (js.contains("cbOnChange")) {
				found.add(js);
			}
		}
		return found;
	}

	@Test
	public void eachFixReachesThePage() {
		// A second open while already open must not attach another view.
		plugin.openLication(new String[0]); // a second open while open
		shadowOf(Looper.getMainLooper()).idle();
		// 2 is the window's original child plus the one view the plugin adds.
		assertEquals(2, activity.getCurrentWindow().getChildCount());
		fix(116.4, 39.9);
		fix(116.5, 40.0);
		// Each position reaches the page once and in order. The payload uses full-width colons and
		// Java's double printing, so 40 appears as 40.0.
		assertEquals(Arrays.asList(
				"javascript:if(uexGDLocation.cbOnChange){uexGDLocation.cbOnChange(0,1,'{longitude：116.4, latitude：39.9}');}",
				"javascript:if(uexGDLocation.cbOnChange){uexGDLocation.cbOnChange(0,1,'{longitude：116.5, latitude：40.0}');}"),
				changes());
	}

	@Test
	public void closeLocationStopsTheCallbacks() {
		fix(116.4, 39.9);
		plugin.closeLocation(new String[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// Closing removes the plugin's view, leaving only the original child.
		assertEquals(1, activity.getCurrentWindow().getChildCount());
		fix(117.0, 41.0);
		// The position sent after closing adds no callback, so the count stays 1.
		assertEquals(1, changes().size());
	}
}
