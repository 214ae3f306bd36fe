// Stand-in for the Baidu map SDK's RouteOverlay: shows an MKRoute and gives the span of its points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {
    private MKRoute route;

    public RouteOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKRoute route) { this.route = route; }

    public int getLatSpanE6() { return span(true); }

    public int getLonSpanE6() { return span(false); }

    private int span(boolean lat) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (GeoPoint p : route.getPoints()) {
            int v = lat ? p.getLatitudeE6() : p.getLongitudeE6();
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return max - min;
    }
}
