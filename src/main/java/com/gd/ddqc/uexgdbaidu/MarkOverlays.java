/*
 * Itemized map overlay holding MarkItem markers, with lookups by id and tap forwarding. addOverlay
 * fills a local list that both lookups search. onTap(int) reads markers through the superclass's
 * getItem and reports the chosen id to the OverlayTapCallback, while taps on the map reach the
 * MarkOverlayTapCallback.
 */
package com.gd.ddqc.uexgdbaidu;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MarkOverlays extends ItemizedOverlay<OverlayItem> {

	public static final String TAG = "MarkOverlays";
	private ArrayList<MarkItem> mOverlayItemList;
	private OverlayTapCallback mOverlayTapCallback;
	private MarkOverlayTapCallback markOverlayTapCallback;

	public MarkOverlays(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
		mOverlayItemList = new ArrayList<MarkItem>();
	}

	public void addOverlay(MarkItem item) {
		mOverlayItemList.add(item);
	}

	public void clear() {
		mOverlayItemList.clear();
	}

	public void removeAllOverlay() {
		mOverlayItemList.clear();
	}
	 
	public void setMarkOverlayTapCallback(MarkOverlayTapCallback markOverlayTapCallback) {
		this.markOverlayTapCallback = markOverlayTapCallback;
	}

	/**
	 * Returns the first marker whose stationNo equals id, or null for a null, empty or unmatched
	 * id. Because of String.valueOf, a null stationNo compares as the text "null".
	 */
	public MarkItem getMarkItemById(String id) {
		MarkItem res = null;
		if (id == null || id.length() == 0)
			return res;
		for (OverlayItem item : mOverlayItemList) {
			if (item instanceof MarkItem) {
				MarkItem markItem = (MarkItem) item;
				if (id.equals(String.valueOf(markItem.stationNo))) {
					res = markItem;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * A marker with a non-empty uid can match only by uid; any other marker matches by hallId.
	 */
	public MarkItem getMarkItemByNearbyId(String id) {
		MarkItem res = null;
		if (id == null || id.length() == 0)
			return res;
		for (OverlayItem item : mOverlayItemList) {
			if (item instanceof MarkItem) {
				MarkItem markItem = (MarkItem) item;
				if(markItem.uid!=null && !"".equals(markItem.uid)){
					if (id.equals(String.valueOf(markItem.uid))) {
						res = markItem;
						break;
					}
				}else{
					if (id.equals(String.valueOf(markItem.hallId))) {
						res = markItem;
						break;
					}	
				}
			}
		}
		return res;
	}
	
	

	public void setOverlayTapCallback(OverlayTapCallback overlayTapCallback) {
		this.mOverlayTapCallback = overlayTapCallback;
	}

	/**
	 * Every item must be a MarkItem, since the cast is unchecked. A non-empty stationNo sends the
	 * station number, name, sumCount and point; otherwise a non-empty uid sends uid, name and
	 * point; otherwise hallId, name and point are sent. Returns true whether or not a callback is
	 * set.
	 */
	protected boolean onTap(int i) {
		OverlayItem item = getItem(i);
		MarkItem markItem=(MarkItem)item;
		if (mOverlayTapCallback != null) {
			if(markItem.stationNo!=null && !"".equals(markItem.stationNo)){
				mOverlayTapCallback.onOverlayTaped(markItem.stationNo,
						markItem.stationName,
						markItem.sumCount, item.getPoint());
			}else if(markItem.uid!=null && !"".equals(markItem.uid)){
				mOverlayTapCallback.onOverlayTaped(markItem.uid,
						markItem.name, item.getPoint());
			}else{
				mOverlayTapCallback.onOverlayTaped(markItem.hallId,
						markItem.name, item.getPoint());
			}
		}
		return true;
	}

	@Override
	public boolean onTap(GeoPoint gp, MapView mapView) {
		if(markOverlayTapCallback!=null){
			markOverlayTapCallback.onMarkOverlayTap(gp, mapView);
		}
		return super.onTap(gp, mapView);
	}
	public interface MarkOverlayTapCallback {
		public void onMarkOverlayTap(GeoPoint gp, MapView mapView);
	}
	
}
