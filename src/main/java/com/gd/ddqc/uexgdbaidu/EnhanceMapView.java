package com.gd.ddqc.uexgdbaidu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A MapView that, when a touch drag of the map ends (the finger lifts and the centre has moved since it went
 * down), calls the OnMapDragListener with what = MotionEvent.ACTION_UP and the new centre.
 */
public class EnhanceMapView extends MapView {
	private OnMapDragListener onMapDragListener;
	private GeoPoint downCenter;

	public EnhanceMapView(Context context) {
		super(context);
	}

	public EnhanceMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMapDragListener(OnMapDragListener lis) {
		onMapDragListener = lis;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downCenter = getMapCenter();
		}
		boolean handled = super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && onMapDragListener != null
				&& downCenter != null && !downCenter.equals(getMapCenter())) {
			onMapDragListener.onMapDrag(this, MotionEvent.ACTION_UP, getMapCenter());
		}
		return handled;
	}
}
