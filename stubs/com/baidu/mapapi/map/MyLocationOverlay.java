// Stand-in for the Baidu map SDK's MyLocationOverlay: shows LocationData; a tap on that position goes to
// dispatchTap().
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    LocationData data;
    LocationMode mode = LocationMode.NORMAL;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) { this.data = data; }

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    protected boolean dispatchTap() { return false; }
}
