package com.gd.ddqc.uexgdbaidu;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Told by EnhanceMapView when the user has dragged the map, with the map's new centre.
 */
public interface OnMapDragListener {
	void onMapDrag(EnhanceMapView mapView, int what, GeoPoint point);
}
