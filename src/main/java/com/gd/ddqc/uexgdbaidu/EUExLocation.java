/*
 * Opens and closes an embedded location screen for the host page: LocationActivity is started
 * inside the host ActivityGroup under the fixed id "EUExLocation", and its window's decor view is
 * laid over the page. mLocationContext is the shared state and is non-null while a screen is open.
 * Open and close both post their work to the UI thread, so their checks and updates of it run one
 * after another.
 */
package com.gd.ddqc.uexgdbaidu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExLocation extends EUExBase {

	public EUExLocation(Context context, EBrowserView inParent) {
		super(context, inParent);
	}

	private LocationActivity mLocationContext;
	public static final String TAG = "EUExLocation";

	@Override
	protected boolean clean() {
		return false;
	}

	/**
	 * Ignores params and opens at a fixed rectangle: left 0, top 200, 800 wide and 1280 high.
	 */
	public void openLication(String[] params) {
		int x = 0;
		int y = 200;
		int width = 800;
		int height = 1280;
		openMobileLocation(x, y, width, height);
	}

	/**
	 * mContext must be an ActivityGroup. Embeds LocationActivity under the id "EUExLocation" and
	 * adds its decor view at (x, y) with size width x height. While it is open, another open does
	 * nothing.
	 */
	public void openMobileLocation(final int x, final int y, final int width,
			final int height) {
		((ActivityGroup) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mLocationContext != null) {
					return;
				}
				Intent intent = new Intent(mContext, LocationActivity.class);
				Window window = ((ActivityGroup) mContext)
						.getLocalActivityManager().startActivity(
								"EUExLocation", intent);
				mLocationContext = (LocationActivity) window.getContext();
				mLocationContext.setEuexLocation(EUExLocation.this);
				View decorView = window.getDecorView();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width, height);
				lp.leftMargin = x;
				lp.topMargin = y;
				addViewToCurrentWindow(decorView, lp);
			}
		});
	}

	/**
	 * Stops location updates first, then detaches the view and destroys the embedded activity. The
	 * reference is cleared so a later open starts a new screen; with nothing open it does nothing.
	 */
	public void closeLocation(String[] params) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mLocationContext != null) {
					mLocationContext.closeLocation();
					View decorView = mLocationContext.getWindow()
							.getDecorView();
					removeViewFromCurrentWindow(decorView);
					mLocationContext = null;
					((ActivityGroup) mContext).getLocalActivityManager()
							.destroyActivity("EUExLocation", true);
				}
			}

		});
	}

}
