package com.gd.ddqc.uexgdbaidu;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Told which mark was tapped: a POI or hall mark gives (id, name, point), a station mark gives
 * (stationNo, stationName, sumCount, point). Returns whether the tap was handled.
 */
public interface OverlayTapCallback {
	boolean onOverlayTaped(String id, String name, GeoPoint point);

	boolean onOverlayTaped(String id, String name, String sumCount, GeoPoint point);
}
