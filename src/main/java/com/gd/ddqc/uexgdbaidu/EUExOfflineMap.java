/*
 * Embeds OfflineMapActivity in the host ActivityGroup as a positioned view and lets the page hide
 * or re-show it. intentOfflineMap marks that an open has begun and is not reset here, so
 * openOfflineMap creates the activity once. mOfflineMapContext is filled later on the UI thread,
 * and hide and show do nothing until then. The network and permission listener callbacks are
 * empty.
 */
package com.gd.ddqc.uexgdbaidu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExOfflineMap extends EUExBase implements MKGeneralListener {

	public static final String TAG = "EUExOfflineMap";
	private OfflineMapActivity mOfflineMapContext;
	public static BMapManager mBMapManager = null;

	public EUExOfflineMap(Context context, EBrowserView eBrowserView) {
		super(context, eBrowserView);
	}

	@Override
	protected boolean clean() {
		return false;
	}

	/**
	 * After the first open, intentOfflineMap is set and later calls only re-show the map, ignoring
	 * params. Otherwise it needs exactly four params and no open map.
	 */
	public void openOfflineMap(String[] params) {
		if(intentOfflineMap != null){
			showOfflineMap(null);
		}else if (params.length == 4 && mOfflineMapContext == null) {
			int x = 0;
			int y = 0;
			int width = 0;
			int height = 0;
			// Example: params "0", "100", "720", "600" give a 720 by 600 view at left 0, top 100.
			// Any non-integer entry sends an error callback and opens nothing.
			try {
				x = Integer.parseInt(params[0]);
				y = Integer.parseInt(params[1]);
				width = Integer.parseInt(params[2]);
				height = Integer.parseInt(params[3]);
			} catch (Exception e) {
				errorCallback(0, 0, "传入参数错误");
				e.printStackTrace();
				return;
			}
			openBaiduOfflineMap(x, y, width, height);
		}
	}
	private Intent intentOfflineMap=null;
	public void openBaiduOfflineMap(final int x, final int y, final int width,
			final int height) {
		// Set before posting, so an open that comes before the task runs only re-shows the map.
		intentOfflineMap = new Intent(mContext, OfflineMapActivity.class);
		((ActivityGroup) mContext).runOnUiThread(new Runnable() {
			public void run() {
				LocalActivityManager mgr = ((ActivityGroup) mContext)
						.getLocalActivityManager();
				// The fixed id "EUExOfflineMap" ties this window to the local activity manager,
				// and the activity's context is kept for hide and show.
				Window window = mgr.startActivity("EUExOfflineMap",
						intentOfflineMap);
				mOfflineMapContext = (OfflineMapActivity) window.getContext();
				View mMapDecorView = window.getDecorView();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width, height);
				lp.leftMargin = x;
				lp.topMargin = y;
				addViewToCurrentWindow(mMapDecorView, lp);
			}
		});
	}

	/**
	 * Passes true to the activity's hideOfflineMap; a call before the map window exists does
	 * nothing.
	 */
	public void hideOfflineMap(String[] params) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mOfflineMapContext != null) {
					mOfflineMapContext.hideOfflineMap(true);
				}
			}
		});
	}

	/**
	 * Counterpart of hideOfflineMap, also reached from openOfflineMap after the first open.
	 */
	public void showOfflineMap(String[] params) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mOfflineMapContext != null) {
					mOfflineMapContext.showOfflineMap(true);
				}
			}
		});
	}

	@Override
	public void onGetNetworkState(int iError) {

	}

	@Override
	public void onGetPermissionState(int iError) {
		
	}
}
