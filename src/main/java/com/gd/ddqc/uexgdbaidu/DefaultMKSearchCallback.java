/*
 * Implements every MKSearchListener callback with an empty body, so a subclass overrides only the
 * results it waits for and the rest are dropped. An instance is handed to a search as its
 * listener; nothing is stored or forwarded here.
 */
package com.gd.ddqc.uexgdbaidu;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

/**
 * A search listener that ignores every result; callers override the ones they wait for.
 */
public class DefaultMKSearchCallback implements MKSearchListener {
	public void onGetAddrResult(MKAddrInfo res, int error) {
	}

	public void onGetBusDetailResult(MKBusLineResult res, int error) {
	}

	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	}

	/**
	 * Unlike the other callbacks, this one gets no result object, only the type and the error
	 * code.
	 */
	public void onGetPoiDetailSearchResult(int type, int error) {
	}

	public void onGetPoiResult(MKPoiResult res, int type, int error) {
	}

	public void onGetShareUrlResult(MKShareUrlResult res, int type, int error) {
	}

	public void onGetSuggestionResult(MKSuggestionResult res, int error) {
	}

	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	}

	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	}
}
