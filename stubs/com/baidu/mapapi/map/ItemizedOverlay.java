// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of markers; MapView sends a tap on an item to
// onTap(index) and any other tap to onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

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

    public boolean onTap(GeoPoint point, MapView mapView) { return false; }
}
