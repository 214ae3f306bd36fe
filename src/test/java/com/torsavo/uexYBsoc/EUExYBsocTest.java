/*
 * Robolectric tests of the gauge plugin: each open call with an id, x, y, width, height and value
 * adds a gauge with a turned needle to the activity's current window, and close and clean remove
 * gauges. Every call is followed by idling the main looper, because the window only changes once
 * the plugin's posted work has run.
 */
package com.torsavo.uexYBsoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class EUExYBsocTest {
    private EBrowserActivity activity;
    private EUExYBsoc plugin;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the window and browser
        // view exist before the plugin is built from them.
        activity = Robolectric.buildActivity(EBrowserActivity.class).setup().get();
        plugin = new EUExYBsoc(activity, activity.getBrowserView());
    }

    private void open(String... params) {
        plugin.open(params);
        // Without this idle the assertions would see the window as it was before the call.
        ShadowLooper.idleMainLooper();
    }

    /** The gauges in the window; child 0 is the page. */
    private int gauges() {
        return activity.getCurrentWindow().getChildCount() - 1;
    }

    /**
     * The cast holds only while gauges are added with RelativeLayout parameters; the +1 skips the
     * page at child 0.
     */
    private RelativeLayout.LayoutParams place(int gauge) {
        return (RelativeLayout.LayoutParams) activity.getCurrentWindow().getChildAt(gauge + 1).getLayoutParams();
    }

    @Test
    public void openShowsGaugeWithNeedleTurned() {
        // The parameters are id, left, top, width, height and value; the asserts below check that
        // the first four become the margins and size one for one.
        open("g1", "10", "20", "200", "200", "100");
        assertEquals(1, gauges());
        RelativeLayout.LayoutParams lp = place(0);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(200, lp.width);
        assertEquals(200, lp.height);
        View gauge = activity.getCurrentWindow().getChildAt(1);
        assertNotNull(gauge.findViewById(EUExUtil.getResIdID("angleImgBg")));
        View needle = gauge.findViewById(EUExUtil.getResIdID("angleImg"));
        // The needle's end angle is read from the animation's private mToDegrees field, since the
        // rotation gives no getter for it; a value of 100 gives 180°.
        assertEquals(180f, (Float) ReflectionHelpers.getField(needle.getAnimation(), "mToDegrees"), 0.001f);
    }

    @Test
    public void badValueStaysZeroSameIdReplacesFewParamsIgnored() {
        // A left of "x" cannot be parsed, so that margin stays 0 while the valid top of 20 is
        // still applied.
        open("g1", "x", "20", "200", "200", "100");
        assertEquals(0, place(0).leftMargin);
        assertEquals(20, place(0).topMargin);
        // Opening g1 again leaves one gauge, so the new one replaces the old rather than adding a
        // second.
        open("g1", "30", "40", "100", "100", "50");
        assertEquals(1, gauges());
        assertEquals(30, place(0).leftMargin);
        View needle = activity.getCurrentWindow().getChildAt(1).findViewById(EUExUtil.getResIdID("angleImg"));
        // A value of 50 gives 90° here, and 100 gave 180° above, which fits 1.8° per unit.
        assertEquals(90f, (Float) ReflectionHelpers.getField(needle.getAnimation(), "mToDegrees"), 0.001f);
        // With only five parameters the call adds nothing and the count stays at 1.
        open("g2", "10", "20", "200", "200");
        assertEquals(1, gauges());
    }

    @Test
    public void closeListedIdsThenCleanClosesTheRest() throws Exception {
        Thread page = new Thread(() -> { // both posted, as a page's calls are, before either task runs
            plugin.open(new String[] {"g1", "0", "0", "50", "50", "10"});
            plugin.open(new String[] {"g2", "0", "60", "50", "50", "20"});
        });
        page.start();
        // Joining before idling ensures that both open tasks are queued before either runs, which
        // checks that two opens pending at once still give two gauges.
        page.join();
        ShadowLooper.idleMainLooper();
        assertEquals(2, gauges());
        open("g3", "0", "120", "50", "50", "30");
        // One parameter holding comma-separated ids closes each listed gauge, here g1 and g2, and
        // leaves g3.
        plugin.close(new String[] {"g1,g2"});
        ShadowLooper.idleMainLooper();
        assertEquals(1, gauges());
        // clean removes whatever gauges are left, here g3.
        plugin.clean();
        ShadowLooper.idleMainLooper();
        assertEquals(0, gauges());
    }
}
