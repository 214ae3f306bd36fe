// Stand-in for the Baidu map SDK's MKMapViewListener: map view events (MapView.regMapViewListener);
// this stand-in calls onMapMoveFinish after a touch drag has panned the map.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
    void onMapMoveFinish();

    void onClickMapPoi(MapPoi poi);

    void onGetCurrentMap(Bitmap bitmap);

    void onMapAnimationFinish();

    void onMapLoadFinish();
}
