// Stand-in for the Baidu map SDK's MapController: moves and zooms a MapView (no animation: animateTo sets the centre).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void enableClick(boolean enable) { view.clickEnabled = enable; }

    public void setCenter(GeoPoint point) { view.moveTo(point, view.zoom); }

    public void animateTo(GeoPoint point) { view.moveTo(point, view.zoom); }

    public void setZoom(int zoom) { view.moveTo(view.center, zoom); }

    /** The largest zoom (18 down to 3) at which the spans fit in the view (256 px a side before layout). */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int w = view.getWidth() > 0 ? view.getWidth() : 256, h = view.getHeight() > 0 ? view.getHeight() : 256;
        int z = 18;
        while (z > 3 && (latSpanE6 > h * MapView.e6PerPixel(z) || lonSpanE6 > w * MapView.e6PerPixel(z))) {
            z--;
        }
        setZoom(z);
    }
}
