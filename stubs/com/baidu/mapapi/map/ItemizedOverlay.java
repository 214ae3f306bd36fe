// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of markers; MapView sends every tap to onTap(GeoPoint,
// MapView), whose default hands a tap on an item (the nearest within MapView.TAP_RADIUS px) to onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
    private final ArrayList<T> items = new ArrayList<T>();
    protected final MapView mMapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mMapView = mapView;
    }

    public void addItem(T item) { items.add(item); }

    public T getItem(int index) { return items.get(index); }

    public ArrayList<T> getAllItem() { return new ArrayList<T>(items); }

    public int size() { return items.size(); }

    protected boolean onTap(int index) { return false; }

    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.toPixels(point);
        int best = -1;
        double bestD = MapView.TAP_RADIUS;
        for (int k = 0; k < items.size(); k++) {
            Point q = mapView.toPixels(items.get(k).getPoint());
            double d = Math.hypot(q.x - tap.x, q.y - tap.y);
            if (d <= bestD) {
                best = k;
                bestD = d;
            }
        }
        return best >= 0 && onTap(best);
    }
}
