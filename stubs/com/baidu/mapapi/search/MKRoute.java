// Stand-in for the Baidu search SDK's MKRoute: a route's points from start to end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;

public class MKRoute {
    private final ArrayList<GeoPoint> points;

    MKRoute(GeoPoint... points) {
        this.points = new ArrayList<GeoPoint>(Arrays.asList(points));
    }

    public ArrayList<GeoPoint> getPoints() { return points; }
}
