/*
 * Runs a Baidu LocationClient from onCreate until closeLocation or onDestroy and forwards each fix
 * to the owning EUExLocation as a text callback. EUExLocation sets itself as owner right after
 * starting this activity. closeLocation detaches the listener and stops the client, and onDestroy
 * stops it again.
 */
package com.gd.ddqc.uexgdbaidu;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationActivity extends Activity {

	public static String TAG = "LocationActivity";
	private LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	public static final String CALLBACK_CB_ON_CHANGE = "uexGDLocation.cbOnChange";
	private EUExLocation euexLocation;
	private String locationData;

	public EUExLocation getEuexLocation() {
		return euexLocation;
	}

	public void setEuexLocation(EUExLocation euexLocation) {
		this.euexLocation = euexLocation;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		// GPS is on, with Baidu bd09ll latitude and longitude, address and POI extras, and the
		// cache off; the 3000 ms scan span requests a fix every three seconds.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.setScanSpan(3000);
		option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Example: longitude 116.4 and latitude 39.9 give {longitude：116.4, latitude：39.9},
			// with full-width colons.
			locationData = "{longitude："+location.getLongitude()+", latitude："+location.getLatitude()+"}";
			// Needs setEuexLocation to have been called before the first fix.
			euexLocation.jsCallback(CALLBACK_CB_ON_CHANGE, 0,
					1, locationData);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}

	public void closeLocation() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
	}
}
