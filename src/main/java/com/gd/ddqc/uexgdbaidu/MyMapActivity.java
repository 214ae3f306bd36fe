/*
 * Hosts an SDK map screen that shows the user's position, station and nearby marks with tap
 * bubbles, a keyword search box, and driving routes or app navigation to a chosen mark. onCreate
 * wires up the map view, the location client, the search button and one MKSearch; the other public
 * methods act on the running activity. Every search shares that single mkSearch, and each one
 * first passes its own listener to mkSearch.init. The first location reading fills
 * myLatitude/myLongitude, which every route and navigation start point reads. mMarkOverlays and
 * the two bubble views are replaced by each mark or bubble call.
 */
package com.gd.ddqc.uexgdbaidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Implements MKGeneralListener, so SDK network and permission codes arrive at onGetNetworkState
 * and onGetPermissionState and are shown as toasts.
 */
public class MyMapActivity extends Activity implements MKGeneralListener {
	LocationClient mLocClient;
	public static final String TAG = "MyMapActivity";
	/**
	 * Static, so each onCreate overwrites it with the newest activity's view; it is null until the
	 * first onCreate, and every method here reaches the map through it.
	 */
	public static EnhanceMapView mMapView = null;
	/**
	 * Null means the package com.baidu.BaiduMap is not installed. Each navigation handler reads it
	 * to choose between opening that app and planning a route on this map.
	 */
	private PackageInfo packageInfo;
	private ImageView ivSearch;
	private EditText tvSearch;
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private OfflineMapActivity.LocalMapAdapter lAdapter = null;
	private MKOfflineMap mOffline = null;
	ArrayList<MKOLSearchRecord> records = null;
	private Integer clickCityId = 0;
	private Integer cityId = 0;
	/**
	 * Parallel arrays filled by onGetPoiResult: items[i] is the POI name shown as dialog row i,
	 * and ptLocation[i] is that POI's coordinate string, which is sent to the page.
	 */
	private String[] items = null;
	private String[] ptLocation = null;
	/**
	 * Replaced by each addStationMark or addFujinMark call. showPopOverStyle4 and
	 * showPopOverStyle5 look marks up in it, so one of those calls must come first.
	 */
	private MarkOverlays mMarkOverlays;
	/**
	 * At most one of each bubble is attached to mMapView at a time. hidePopOverView only sets them
	 * GONE, while clean detaches them.
	 */
	private View popOverStyle4;
	private View popOverStyle5;
	private View popOverStyle6;
	IOnMapLoadFinishCallback onMapLoadFinishCallback;
	MKMapViewListener mMapListener = null;
	int m_count = 0;
	/**
	 * Callback name passed to jsCallback when the user picks a row in the search result list.
	 */
	public static final String CALLBACK_ONMAP_LOAD_SEARCH = "uexGDBaiduMap.cbOnMapLoadSearch";
	/**
	 * Written by setCenter. While both are non-zero, a location reading re-centres the map on this
	 * point instead of on the user.
	 */
	private double centerLatitude;
	private double centerLongitude;
	ArrayList<MarkItem> privateMarkList;
	OverlayTapCallback privateCallback;
	LocationCallback locationCallback;
	RouteOverlay routeOverlay = null;
	int searchType = -1;

	private MKSearch mkSearch = null;
	private MKSearchListener searchBoxListener;
	private MapController mMapController = null;
	private ArrayList<OverlayItem> mItems = null;
	LocationOverlay myLocationOverlay = null;
	/**
	 * Both stay 0 until the first location reading. The locate button treats 0,0 as no reading
	 * yet, but route and navigation start points use the values as they are.
	 */
	double myLatitude = 0;
	double myLongitude = 0;
	LocationData locData = null;
	public static final String INTENT_KEY_APIKEY = "apikey";
	private EUExBaiduMap euexBaiduMap;
    public EUExBaiduMap getEuexBaiduMap() {
		return euexBaiduMap;
	}

	public void setEuexBaiduMap(EUExBaiduMap euexBaiduMap) {
		this.euexBaiduMap = euexBaiduMap;
	}
	// 定位相关
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * One progress dialog reference shared by the search and route flows. Each flow creates a new
	 * dialog, and its result handler dismisses whichever one is current.
	 */
	ProgressDialog m_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_gdbaidu_map_main_layout"));
		mMapView = (EnhanceMapView) findViewById(EUExUtil.getResIdID("enhanceMapView"));
		mMapController = mMapView.getController();
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// The listener is registered here, but no request runs until showUserLocation sets the
		// options and calls start.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		ImageView dingwei = (ImageView) findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_bt_dingwei_image1"));
		dingwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0,0 means no reading yet, because only MyLocationListener changes these fields
				// from their initial 0.
				if (myLatitude == 0 && myLongitude == 0) {
					Toast.makeText(getApplicationContext(), "定位中，请稍后",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Degrees become int micro-degrees: 39.915 * 1E6 = 39915000, and the cast
				// truncates toward zero. Latitude ±90 gives ±90000000, well inside int range.
				GeoPoint geoPoint = new GeoPoint(
						(int) (myLatitude * 1E6),
						(int) (myLongitude * 1E6));
				mMapView.getController().setCenter(geoPoint);
			}
		});
		// getPackageInfo throws when the package is missing; the catch then leaves packageInfo
		// null, which later sends navigation taps to in-map route planning.
		try {
			packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							"com.baidu.BaiduMap", 0);
		} catch (Exception e) {
			packageInfo = null;
			e.printStackTrace();
		}
		tvSearch = (EditText) findViewById(EUExUtil.getResIdID("txtSearch"));
		ivSearch = (ImageView) findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_search_start"));
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// euexBaiduMap must be set through setEuexBaiduMap before the button is tapped.
				// When checkwifi fails, a toast is shown and no search is sent.
				if (euexBaiduMap.checkwifi()) {
					if (!"".equals(tvSearch.getText().toString()) && tvSearch.getText().toString() != null) {
						// 收起键盘
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden, if it is open, before the progress dialog appears.
						imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
						m_pDialog = new ProgressDialog(MyMapActivity.this);
						m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						m_pDialog.setMessage("正在查询");
						m_pDialog.setIndeterminate(false);
						m_pDialog.setCancelable(true);
						// Cancelable, so the back key can close the spinner; the search is not
						// cancelled, and a result still opens the list.
						m_pDialog.show();
						// The search box listener is registered again on every tap, because
						// showRoutePlan and poiSearchNearBy hand their own listeners to the shared
						// mkSearch. The city argument is the fixed string 北京, so the keyword is
						// only searched there.
						registerMKSearchCallback(searchBoxListener);
						mkSearch.poiSearchInCity("北京", tvSearch.getText().toString());
					} else {
						Toast.makeText(MyMapActivity.this, "搜索的内容为空！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MyMapActivity.this, "当前网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Created after the button listener is set. This is fine because the click handler only
		// reads mkSearch and searchBoxListener when tapped, and by then onCreate has assigned
		// both.
		mkSearch = new MKSearch();
		// searchBoxListener is assigned inside the init call, so the same object can be passed
		// again from the search button.
		mkSearch.init(EUExBaiduMap.mBMapManager, searchBoxListener = new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult res, int type,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type,
					int error) {
				// An error code, a null result or no POI shows a toast and closes the progress
				// dialog opened by the search button.
				if (error != 0 || res == null || res.getCurrentNumPois() == 0) {
					Toast.makeText(MyMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					m_pDialog.dismiss();
					return;
				}
				if (res.getCurrentNumPois() > 0) {
					items = new String[res.getCurrentNumPois()];
					ptLocation = new String[res.getCurrentNumPois()];
					for (int i=0;i<res.getCurrentNumPois();i++) {
						items[i] = res.getAllPoi().get(i).name;
						// Points come back in E6 units, so dividing by 1e6 restores degrees:
						// 116404000 becomes 116.404. That gives a string like "{longitude:
						// 116.404, latitude:39.915}". items and ptLocation share indices with the
						// dialog rows, so which picks matching entries in both.
						ptLocation[i] = "{longitude: " + (res.getAllPoi().get(i)).pt.getLongitudeE6() / 1e6 + ", latitude:" + (res.getAllPoi().get(i)).pt.getLatitudeE6() / 1e6 + "}";
					}
					// The list opens over the progress dialog, which is still showing. Picking a
					// row or pressing the negative button dismisses that progress dialog.
					Dialog alertDialog = new AlertDialog.Builder(MyMapActivity.this).
							setItems(items, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									euexBaiduMap.jsCallback(CALLBACK_ONMAP_LOAD_SEARCH, 0,
											1, ptLocation[which]);
									tvSearch.setText(items[which]);
									m_pDialog.dismiss();
								}
							}).
							setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									m_pDialog.dismiss();
								}
							}).
							create();
					alertDialog.show();
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				// Only failures give feedback; a successful detail result does nothing here.
				if (error != 0) {
					Toast.makeText(MyMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}
		});
		// Only move-finish and load-finish do anything; each refreshes the map so its overlays are
		// redrawn for the new view.
		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapAnimationFinish() {

			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {
			}

			@Override
			public void onClickMapPoi(MapPoi poi) {

			}

			@Override
			public void onMapMoveFinish() {
				mMapView.refresh();
			}

			@Override
			public void onMapLoadFinish() {
				mMapView.refresh();
			}
		};
		mMapView.regMapViewListener(EUExBaiduMap.mBMapManager, mMapListener);
	}

	/**
	 * Calls the callback at once with a fixed message, without waiting on the map. A null callback
	 * is skipped.
	 */
	public void showMapLoadFinish(IOnMapLoadFinishCallback callback) {
		if (callback != null) {
			callback.onMapLoadFinishCallback("加载完成");
		}
	}

	/**
	 * Stores the point first, so later location readings re-centre on it. Example: (116.404,
	 * 39.915) becomes GeoPoint(39915000, 116404000), with latitude first. setCenter jumps to the
	 * point without animation.
	 */
	public void setCenter(double longitude, double latitude) {
		centerLongitude = longitude;
		centerLatitude = latitude;
		GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mMapView.getController().setCenter(geoPoint);
	}

	/**
	 * 停止请求定位.
	 */
	private void stopRequestLocation() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
	}

	/**
	 * Requests GPS fixes in bd09ll coordinates every 5000 ms and adds the location overlay. It
	 * must run before any fix arrives, because MyLocationListener writes into locData and
	 * myLocationOverlay without null checks.
	 */
	public void showUserLocation(LocationCallback callback) {
		// Stored so MyLocationListener can report the reading to the caller.
		locationCallback = callback;
		locData = new LocationData();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new LocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		// The overlay joins the map's overlay list, so clean, which empties that list, removes it
		// too.
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		mMapView.refresh();
	}

	/**
	 * 删除所有关于显示路线规划的图层.
	 */
	public void clearRoutePlan() {
		// Removes every RouteOverlay found in the list, not only the one held in routeOverlay, so
		// routes from earlier plans are removed as well. Marks and the location overlay stay.
		List<Overlay> overlays = mMapView.getOverlays();
		Iterator<Overlay> iterator = overlays.iterator();
		while (iterator.hasNext()) {
			Overlay overlay = iterator.next();
			if (overlay instanceof RouteOverlay) {
				iterator.remove();
				mMapView.getOverlays().remove(routeOverlay);
			}
		}

		// The open bubble is hidden too, so tapping a bubble's route button also closes that
		// bubble.
		hidePopOverView();
		// postInvalidate asks for a redraw and can be called from any thread.
		mMapView.postInvalidate();
	}

	/**
	 * 删除所有的Mark坐标
	 */
	public void clearMarks() {
		// With no mark overlay yet it does nothing, and it does not hide bubbles either.
		if (mMarkOverlays != null) {
			mMarkOverlays.removeAllOverlay();
			mMapView.getOverlays().remove(mMarkOverlays);

			hidePopOverView();
			mMapView.postInvalidate();
		}
	}

	/**
	 * 隐藏PopOverView.
	 */
	private void hidePopOverView() {
		// Only visibility changes. The views stay children of mMapView until showPopOverStyle4/5
		// or clean remove them.
		if (popOverStyle4 != null && popOverStyle4.getVisibility() == View.VISIBLE) {
			popOverStyle4.setVisibility(View.GONE);
		}
		if (popOverStyle5 != null && popOverStyle5.getVisibility() == View.VISIBLE) {
			popOverStyle5.setVisibility(View.GONE);
			BDebug.i(TAG, "hidePopOverStyle5():");
		}
	}

	// 销毁
	@Override
	protected void onDestroy() {
		// Stops location updates and destroys the static map view before the activity itself is
		// torn down.
		if (mLocClient != null)
			mLocClient.stop();
		if (mMapView != null)
			mMapView.destroy();
		super.onDestroy();
	}

	// 暂停
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	// 重新开始
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state is written into the same bundle after the activity's own state, and
		// onRestoreInstanceState reads it back in the same order.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Clamps to the range 3..18: 20 becomes 18, 1 becomes 3 and 16 is kept.
	 */
	public void setZoomLevel(int lev) {
		if (lev > 18) {
			lev = 18;
		}
		if (lev < 3) {
			lev = 3;
		}
		mMapView.getController().setZoom(lev);
	}

	public void setOnMapDragListener(OnMapDragListener lis) {
		mMapView.setOnMapDragListener(lis);
	}

	/**
	 * Replaces any earlier marks and routes with a new MarkOverlays built from markList. callback
	 * receives overlay taps, and an internal tap handler hides the open bubble.
	 */
	public void addStationMark(ArrayList<MarkItem> markList, OverlayTapCallback callback) {
		mMapView.refresh();
		privateMarkList = markList;
		privateCallback = callback;
		clearMarks();
		clearRoutePlan();
		mMarkOverlays = new MarkOverlays(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping")), mMapView);
		for(MarkItem markItem:markList){
			// Status 01 and 04 share one icon, and 02 and 03 each have their own. An item with any
			// other status keeps its marker and skips addItem, but addOverlay below still runs for
			// every item. statusCode must be non-null, because equals is called on it.
			if(markItem.statusCode.equals("01")){
				markItem.setMarker(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping")));
				mMarkOverlays.addItem(markItem);
			}
			else if(markItem.statusCode.equals("02")){
				markItem.setMarker(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping03")));
				mMarkOverlays.addItem(markItem);
			}else if(markItem.statusCode.equals("03")){
				markItem.setMarker(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping06")));
				mMarkOverlays.addItem(markItem);
			}
			else if(markItem.statusCode.equals("04")){
				markItem.setMarker(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping")));
				mMarkOverlays.addItem(markItem);
			}
			mMarkOverlays.addOverlay(markItem);
		}
		mMarkOverlays.setOverlayTapCallback(callback);
		mMarkOverlays.setMarkOverlayTapCallback(new MarkOverlays.MarkOverlayTapCallback() {
			@Override
			public void onMarkOverlayTap(GeoPoint gp, MapView mapView) {
				hidePopOverView();
			}
		});
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mMarkOverlays.getAllItem());
		// Added after clearMarks removed the previous MarkOverlays, so only one mark set is on the
		// map.
		mMapView.getOverlays().add(mMarkOverlays);
		mMapView.postInvalidate();
	}

	/**
	 * Does nothing when markId is not in mMarkOverlays. Otherwise it builds a new bubble at the
	 * mark and wires four targets: imageView1 calls onYuyueBubbleTouch with 0, the title calls
	 * onDetailBubbleTouch with 1, imageView2 calls onYuyueBubbleTouch with 1, and imageView3
	 * starts navigation or route planning.
	 */
	public void showPopOverStyle4(String markId, String markTitle, String sumCount, final BubbleViewTouchCallback callback) {
		final MarkItem markItem = mMarkOverlays.getMarkItemById(markId);
		if (markItem != null) {
			PopOverViewHolder viewHolder;
			// The last bubble is detached before a new one is made, so only one is ever attached.
			if (popOverStyle4 != null) {
				mMapView.removeView(popOverStyle4);
			}
			// Status 04 uses the style6 layout, which has no sum-count view and always hides
			// imgView2. Other statuses use style4 and hide imgView2 unless the status is 01.
			if ("04".equals(markItem.statusCode)) {
				popOverStyle4 = getLayoutInflater().inflate(EUExUtil.getResLayoutID("plugin_gdbaidu_map_popover_style6"), null);
				TextView tvTitle = (TextView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style6_markTitle"));
				ImageView imgView1 = (ImageView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style6_img1"));
				ImageView imgView2 = (ImageView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style6_img2"));
				ImageView imgView3 = (ImageView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style6_img3"));
				imgView2.setVisibility(View.GONE);

				viewHolder = new PopOverViewHolder(this, tvTitle, imgView1, imgView2, imgView3);
				popOverStyle4.setTag(viewHolder);
				if (mMapView.indexOfChild(popOverStyle4) == -1) {
					// 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL (80 + 1). The bubble is added
					// hidden with no anchor point, and it is only placed once the next
					// updateViewLayout gives it the mark's point. Its bottom centre then sits on the
					// mark.
					mMapView.addView(popOverStyle4, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 81));
					popOverStyle4.setVisibility(View.GONE);
				}
				viewHolder.updateData(markId, markTitle, sumCount);
				mMapView.updateViewLayout(popOverStyle4, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, markItem.getPoint(), 0, 0, 81));
				popOverStyle4.setVisibility(View.VISIBLE);
			} else {
				popOverStyle4 = getLayoutInflater().inflate(EUExUtil.getResLayoutID("plugin_gdbaidu_map_popover_style4"), null);
				TextView tvTitle = (TextView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style4_markTitle"));
				TextView tvSumCount = (TextView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style4_sumCount"));
				ImageView imgView1 = (ImageView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style4_img1"));
				ImageView imgView2 = (ImageView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style4_img2"));
				ImageView imgView3 = (ImageView) popOverStyle4.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style4_img3"));
				if(!"01".equals(markItem.statusCode)){
					imgView2.setVisibility(View.GONE);
				}

				viewHolder = new PopOverViewHolder(this, tvTitle, tvSumCount, imgView1, imgView2, imgView3);
				popOverStyle4.setTag(viewHolder);
				if (mMapView.indexOfChild(popOverStyle4) == -1) {
					mMapView.addView(popOverStyle4, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 81));
					popOverStyle4.setVisibility(View.GONE);
				}
				viewHolder.updateData(markId, markTitle, sumCount);
				mMapView.updateViewLayout(popOverStyle4, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, markItem.getPoint(), 0, 0, 81));
				popOverStyle4.setVisibility(View.VISIBLE);	
			}

			// A click already runs on the UI thread, so runOnUiThread runs the task at once. A
			// null callback is skipped.
			viewHolder.imageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onYuyueBubbleTouch(markItem, 0);
							}
						}
					});
				}
			});
			viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onDetailBubbleTouch(markItem, 1);
							}
						}
					});
				}
			});
			viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onYuyueBubbleTouch(markItem, 1);
							}
						}
					});
				}
			});
			// With packageInfo null the route is planned on this map. Otherwise a confirm dialog
			// offers app navigation; Cancel, or an exception from openBaiduMapNavi, falls back to
			// the same route planning.
			viewHolder.imageView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (packageInfo == null) {
								Toast.makeText(getApplicationContext(), "您未安装百度地图，只能线路规划", Toast.LENGTH_LONG).show();
								m_pDialog = new ProgressDialog(MyMapActivity.this);
								m_pDialog.setMessage("正在规划路线");
								m_pDialog.show();
								clearRoutePlan();
								MKPlanNode stNode = new MKPlanNode();
								// The start is the last reading, or 0,0 if none has come yet. The
								// end reuses the mark's E6 values directly. Example: a reading of
								// 39.915, 116.404 gives a start of (39915000, 116404000).
								stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
								MKPlanNode enNode = new MKPlanNode();
								enNode.pt = new GeoPoint(markItem.getPoint().getLatitudeE6(), markItem.getPoint().getLongitudeE6());
								RoutePlanInfo routePlanInfo = new RoutePlanInfo();
								// Both city names are left empty, so only the two nodes carry the
								// route's points.
								routePlanInfo.setStartCity("");
								routePlanInfo.setStartNode(stNode);
								routePlanInfo.setEndCity("");
								routePlanInfo.setEndNode(enNode);
								// The result callback does nothing, because showRoutePlan itself
								// draws the route or shows a toast.
								showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
									@Override
									public void onRoutePlanResultOk(boolean isOk) {
									}
								});
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(MyMapActivity.this);
								builder.setMessage("您确定要语音导航吗？");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The same degrees-to-E6 cast as the route start, so app
										// navigation and in-map routing begin from the same point.
										int lat = (int) (myLatitude * 1E6);
										int lon = (int) (myLongitude * 1E6);
										GeoPoint pt1 = new GeoPoint(lat, lon);
										//终点经纬度
										lat = markItem.getPoint().getLatitudeE6();
										lon = markItem.getPoint().getLongitudeE6();
										GeoPoint pt2 = new GeoPoint(lat, lon);
										// 构建 导航参数
										NaviPara para = new NaviPara();
										para.startPoint = pt1;  
										para.startName = "从这里开始";  
										para.endPoint = pt2;  
										para.endName = "到这里结束";  
										try {  
											// Any exception from opening the app is caught and
											// handled by planning the route on this map instead.
											BaiduMapNavigation.openBaiduMapNavi(para, MyMapActivity.this); 
										}catch (Exception e) {
											Toast.makeText(getApplicationContext(), "您使用的百度地图版本过低，请使用v5.0及其以上版本", Toast.LENGTH_LONG).show();
											dialog.dismiss();
											m_pDialog = new ProgressDialog(MyMapActivity.this);
											m_pDialog.setMessage("正在规划路线");
											m_pDialog.show();
											clearRoutePlan();
											MKPlanNode stNode = new MKPlanNode();
											stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
											MKPlanNode enNode = new MKPlanNode();
											enNode.pt = new GeoPoint(markItem.getPoint().getLatitudeE6(), markItem.getPoint().getLongitudeE6());
											RoutePlanInfo routePlanInfo = new RoutePlanInfo();
											routePlanInfo.setStartCity("");
											routePlanInfo.setStartNode(stNode);
											routePlanInfo.setEndCity("");
											routePlanInfo.setEndNode(enNode);
											showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
												@Override
												public void onRoutePlanResultOk(boolean isOk) {
												}
											});
										}
									}
								});
								// Cancel also plans the route, so declining app navigation still
								// leaves a route on this map.
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										m_pDialog = new ProgressDialog(MyMapActivity.this);
										m_pDialog.setMessage("正在规划路线");
										m_pDialog.show();
										clearRoutePlan();
										MKPlanNode stNode = new MKPlanNode();
										stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
										MKPlanNode enNode = new MKPlanNode();
										enNode.pt = new GeoPoint(markItem.getPoint().getLatitudeE6(), markItem.getPoint().getLongitudeE6());
										RoutePlanInfo routePlanInfo = new RoutePlanInfo();
										routePlanInfo.setStartCity("");
										routePlanInfo.setStartNode(stNode);
										routePlanInfo.setEndCity("");
										routePlanInfo.setEndNode(enNode);
										showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
											@Override
											public void onRoutePlanResultOk(boolean isOk) {
											}
										});
									}
								});
								builder.create().show();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Starts a driving search between the two nodes of routePlanInfo and draws the result. A
	 * non-null result with error 0 dismisses m_pDialog, draws the first route of the first plan
	 * and reports true to callback. Any other outcome dismisses m_pDialog, shows a toast and
	 * reports false.
	 */
	public void showRoutePlan(final RoutePlanInfo routePlanInfo, final RoutePlanInfo.OnRoutePlanCallback callback) {
		// 1.构造DefaultMKSearchCallback并注册，以用于接受MKEvent
		registerMKSearchCallback(new DefaultMKSearchCallback() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult drivingRouteResult, int iError) {
				if (drivingRouteResult != null && iError == 0) {
					// Dismissed on both branches, which is why every caller shows a new m_pDialog
					// before calling showRoutePlan.
					m_pDialog.dismiss();
					// 2.创建RouteOverlay
					routeOverlay = new RouteOverlay(MyMapActivity.this, mMapView);
					// 3.设置数据到Overlay中
					routeOverlay.setData(drivingRouteResult.getPlan(0).getRoute(0));
					// 4.添加进MapVeiw中
					mMapView.getOverlays().add(routeOverlay);
					// 5.刷新并移动到整个区域
					mMapView.refresh();
					// zoomToSpan fits the whole route's latitude and longitude span, then
					// animateTo centres on the start node.
					mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(routePlanInfo.getStartNode().pt);
					if (callback != null) {
						callback.onRoutePlanResultOk(true);
					}
				} else {
					m_pDialog.dismiss();
					Toast.makeText(MyMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					if (callback != null) {
						callback.onRoutePlanResultOk(false);
					}
				}
			}
		});
		// 6.发起有检索
		mkSearch.drivingSearch(routePlanInfo.getStartCity(), routePlanInfo.getStartNode(), routePlanInfo.getEndCity(),
				routePlanInfo.getEndNode());
	}

	/**
	 * Creates mkSearch when it is still null, so this works even if the field has not yet been
	 * set.
	 */
	public void registerMKSearchCallback(MKSearchListener listener) {
		if (mkSearch == null) {
			mkSearch = new MKSearch();
		}
		// Each call initialises the shared MKSearch again with the given listener, so every search
		// registers its own listener before it starts, the search box included.
		mkSearch.init(EUExBaiduMap.mBMapManager, listener);
	}

	/**
	 * The listener is registered before both calls, and pageIndex is set on mkSearch before the
	 * nearby search is sent.
	 */
	public void poiSearchNearBy(String key, GeoPoint gp, int radius, int pageIndex, MKSearchListener listener) {
		registerMKSearchCallback(listener);
		mkSearch.goToPoiPage(pageIndex);
		mkSearch.poiSearchNearBy(key, gp, radius);
	}

	/**
	 * Works like addStationMark, but every item gets the ping05 icon with no status check and is
	 * passed to both addItem and addOverlay. The map then zooms to level 16 and any open bubble is
	 * hidden.
	 */
	public void addFujinMark(ArrayList<MarkItem> markList, OverlayTapCallback callback) {
		clearMarks();
		clearRoutePlan();
		mMarkOverlays = new MarkOverlays(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping05")), mMapView);
		for (MarkItem markItem : markList) {
			markItem.setMarker(getResources().getDrawable(EUExUtil.getResDrawableID("plugin_gdbaidu_map_icon_ping05")));
			mMarkOverlays.addItem(markItem);
			mMarkOverlays.addOverlay(markItem);
		}
		mMarkOverlays.setOverlayTapCallback(callback);
		mMarkOverlays.setMarkOverlayTapCallback(new MarkOverlays.MarkOverlayTapCallback() {
			@Override
			public void onMarkOverlayTap(GeoPoint gp, MapView mapView) {
				hidePopOverView();
			}
		});
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mMarkOverlays.getAllItem());
		mMapView.getOverlays().add(mMarkOverlays);
		setZoomLevel(16);
		hidePopOverView();
		mMapView.postInvalidate();
	}

	/**
	 * Same pattern as showPopOverStyle4, for a mark found by getMarkItemByNearbyId. Only the
	 * navigation image gets a listener, and it follows the same app-or-route choice.
	 */
	public void showPopOverStyle5(String markId, String markTitle, final BubbleViewTouchCallback callback) {
		// An id not found by getMarkItemByNearbyId makes the call do nothing.
		final MarkItem markItem = mMarkOverlays.getMarkItemByNearbyId(markId);
		if (markItem != null) {
			if (popOverStyle5 != null) {
				mMapView.removeView(popOverStyle5);
			}
			popOverStyle5 = getLayoutInflater().inflate(EUExUtil.getResLayoutID("plugin_gdbaidu_map_popover_style5"), null);
			TextView tvTitle = (TextView) popOverStyle5.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style5_markTitle"));
			ImageView daohang = (ImageView) popOverStyle5.findViewById(EUExUtil.getResIdID("plugin_gdbaidu_map_popover_style5_img3"));
			PopOverViewHolder viewHolder = new PopOverViewHolder(this, tvTitle, daohang);
			popOverStyle5.setTag(viewHolder);
			if (mMapView.indexOfChild(popOverStyle5) == -1) {
				mMapView.addView(popOverStyle5, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 81));
				popOverStyle5.setVisibility(View.GONE);
			}
			viewHolder.updateData(markId, markTitle);
			mMapView.updateViewLayout(popOverStyle5, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, markItem.getPoint(), 0, 0, 81));
			popOverStyle5.setVisibility(View.VISIBLE);
			viewHolder.daohang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (packageInfo == null) {
								Toast.makeText(getApplicationContext(), "您未安装百度地图，只能线路规划", Toast.LENGTH_LONG).show();
								m_pDialog = new ProgressDialog(MyMapActivity.this);
								m_pDialog.setMessage("正在规划路线");
								m_pDialog.show();
								MKPlanNode stNode = new MKPlanNode();
								stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
								MKPlanNode enNode = new MKPlanNode();
								enNode.pt = new GeoPoint(markItem.getPoint().getLatitudeE6(), markItem.getPoint().getLongitudeE6());
								RoutePlanInfo routePlanInfo = new RoutePlanInfo();
								routePlanInfo.setStartCity("");
								routePlanInfo.setStartNode(stNode);
								routePlanInfo.setEndCity("");
								routePlanInfo.setEndNode(enNode);
								// Here clearRoutePlan runs after the nodes are built; either order
								// gives the same route, because the nodes do not read the
								// overlays.
								clearRoutePlan();
								showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
									@Override
									public void onRoutePlanResultOk(boolean isOk) {
									}
								});
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(MyMapActivity.this);
								builder.setMessage("您确定要语音导航吗？");
								builder.setTitle("提示");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										int lat = (int) (myLatitude * 1E6);
										int lon = (int) (myLongitude * 1E6);
										GeoPoint pt1 = new GeoPoint(lat, lon);
										//终点经纬度
										lat = markItem.getPoint().getLatitudeE6();
										lon = markItem.getPoint().getLongitudeE6();
										GeoPoint pt2 = new GeoPoint(lat, lon);
										// 构建 导航参数
										NaviPara para = new NaviPara();
										para.startPoint = pt1;  
										para.startName = "从这里开始";  
										para.endPoint = pt2;  
										para.endName = "到这里结束";  
										try {  
											BaiduMapNavigation.openBaiduMapNavi(para, MyMapActivity.this); 
										}catch (Exception e) {
											Toast.makeText(getApplicationContext(), "您使用的百度地图版本过低，请使用v5.0及其以上版本", Toast.LENGTH_LONG).show();
											dialog.dismiss();
											m_pDialog = new ProgressDialog(MyMapActivity.this);
											m_pDialog.setMessage("正在规划路线");
											m_pDialog.show();
											MKPlanNode stNode = new MKPlanNode();
											stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
											MKPlanNode enNode = new MKPlanNode();
											enNode.pt = new GeoPoint(markItem.getPoint().getLatitudeE6(), markItem.getPoint().getLongitudeE6());
											RoutePlanInfo routePlanInfo = new RoutePlanInfo();
											routePlanInfo.setStartCity("");
											routePlanInfo.setStartNode(stNode);
											routePlanInfo.setEndCity("");
											routePlanInfo.setEndNode(enNode);
											clearRoutePlan();
											showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
												@Override
												public void onRoutePlanResultOk(boolean isOk) {
												}
											});
										}
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										m_pDialog = new ProgressDialog(MyMapActivity.this);
										m_pDialog.setMessage("正在规划路线");
										m_pDialog.show();
										MKPlanNode stNode = new MKPlanNode();
										stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
										MKPlanNode enNode = new MKPlanNode();
										enNode.pt = new GeoPoint(markItem.getPoint().getLatitudeE6(), markItem.getPoint().getLongitudeE6());
										RoutePlanInfo routePlanInfo = new RoutePlanInfo();
										routePlanInfo.setStartCity("");
										routePlanInfo.setStartNode(stNode);
										routePlanInfo.setEndCity("");
										routePlanInfo.setEndNode(enNode);
										clearRoutePlan();
										showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
											@Override
											public void onRoutePlanResultOk(boolean isOk) {
											}
										});
									}
								});
								builder.show();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Routes or navigates to markList.get(0), so markList must be non-empty. index does not pick
	 * the mark and is only passed to callback. Unlike the bubble flows, route planning here also
	 * clears the marks, leaving only the route.
	 */
	public void showOneNavigation(final ArrayList<MarkItem> markList,int index,final BubbleViewTouchCallback callback) {
		if (packageInfo == null) {
			Toast.makeText(getApplicationContext(), "您未安装百度地图，只能线路规划", Toast.LENGTH_LONG).show();
			m_pDialog = new ProgressDialog(MyMapActivity.this);
			m_pDialog.setMessage("正在规划路线");
			m_pDialog.show();
			clearMarks();
			clearRoutePlan();
			MKPlanNode stNode = new MKPlanNode();
			stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
			MKPlanNode enNode = new MKPlanNode();
			enNode.pt = new GeoPoint(markList.get(0).getPoint().getLatitudeE6(), markList.get(0).getPoint().getLongitudeE6());
			RoutePlanInfo routePlanInfo = new RoutePlanInfo();
			routePlanInfo.setStartCity("");
			routePlanInfo.setStartNode(stNode);
			routePlanInfo.setEndCity("");
			routePlanInfo.setEndNode(enNode);
			showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
				@Override
				public void onRoutePlanResultOk(boolean isOk) {
				}
			});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyMapActivity.this);
			builder.setMessage("您确定要语音导航吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					int lat = (int) (myLatitude * 1E6);
					int lon = (int) (myLongitude * 1E6);
					GeoPoint pt1 = new GeoPoint(lat, lon);
					//终点经纬度
					lat = markList.get(0).getPoint().getLatitudeE6();
					lon = markList.get(0).getPoint().getLongitudeE6();
					GeoPoint pt2 = new GeoPoint(lat, lon);
					// 构建 导航参数
					NaviPara para = new NaviPara();
					para.startPoint = pt1;  
					para.startName = "从这里开始";  
					para.endPoint = pt2;  
					para.endName = "到这里结束";  
					try {  
						BaiduMapNavigation.openBaiduMapNavi(para, MyMapActivity.this); 
					}catch (Exception e) {
						Toast.makeText(getApplicationContext(), "您使用的百度地图版本过低，请使用v5.0及其以上版本", Toast.LENGTH_LONG).show();
						dialog.dismiss();
						m_pDialog = new ProgressDialog(MyMapActivity.this);
						m_pDialog.setMessage("正在规划路线");
						m_pDialog.show();
						clearMarks();
						clearRoutePlan();
						MKPlanNode stNode = new MKPlanNode();
						stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
						MKPlanNode enNode = new MKPlanNode();
						enNode.pt = new GeoPoint(markList.get(0).getPoint().getLatitudeE6(), markList.get(0).getPoint().getLongitudeE6());
						RoutePlanInfo routePlanInfo = new RoutePlanInfo();
						routePlanInfo.setStartCity("");
						routePlanInfo.setStartNode(stNode);
						routePlanInfo.setEndCity("");
						routePlanInfo.setEndNode(enNode);
						showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
							@Override
							public void onRoutePlanResultOk(boolean isOk) {
							}
						});
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					m_pDialog = new ProgressDialog(MyMapActivity.this);
					m_pDialog.setMessage("正在规划路线");
					m_pDialog.show();
					clearMarks();
					clearRoutePlan();
					MKPlanNode stNode = new MKPlanNode();
					stNode.pt = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
					MKPlanNode enNode = new MKPlanNode();
					enNode.pt = new GeoPoint(markList.get(0).getPoint().getLatitudeE6(), markList.get(0).getPoint().getLongitudeE6());
					RoutePlanInfo routePlanInfo = new RoutePlanInfo();
					routePlanInfo.setStartCity("");
					routePlanInfo.setStartNode(stNode);
					routePlanInfo.setEndCity("");
					routePlanInfo.setEndNode(enNode);
					showRoutePlan(routePlanInfo, new RoutePlanInfo.OnRoutePlanCallback() {
						@Override
						public void onRoutePlanResultOk(boolean isOk) {
						}
					});
				}
			});
			builder.show();
		}
		// Runs right after the branch above and before the user answers any dialog, because
		// AlertDialog show returns without waiting.
		if (callback != null) {
			callback.onYuyueBubbleTouch(markList.get(0), index);
		}
	}
	
	/**
	 * With needJudge true, the window's decor view and the map are hidden only when the decor view
	 * is shown. With false, only the decor view is hidden and mMapView keeps its own visibility.
	 */
	public void hideMap(boolean needJudge) {
		View view = getWindow().getDecorView();
		if (needJudge) {
			if (view.isShown()) {
				view.setVisibility(View.GONE);
				mMapView.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the decor view is not shown, then makes both it and the map visible; after
	 * hideMap(false) this also sets the map VISIBLE.
	 */
	public void showMap() {
		final View decorView = getWindow().getDecorView();
		if (!decorView.isShown()) {
			decorView.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.VISIBLE);
		}
	}

	public void refresh() {
		mMapView.refresh();
	}

	public void close() {
	}

	/**
	 * Empties mMarkOverlays and the whole overlay list, so routes and the location overlay go too,
	 * then detaches both bubbles. mMarkOverlays itself stays assigned.
	 */
	public void clean() {
		if (mMarkOverlays != null) {
			mMarkOverlays.clear();
		}
		List<Overlay> overlays = mMapView.getOverlays();
		if (overlays != null) {
			overlays.clear();
		}
		if (popOverStyle4 != null && mMapView.indexOfChild(popOverStyle4) != -1) {
			mMapView.removeView(popOverStyle4);
		}
		if (popOverStyle5 != null && mMapView.indexOfChild(popOverStyle5) != -1) {
			mMapView.removeView(popOverStyle5);
		}
	}

	/**
	 * Handles the first non-null reading: it copies the reading into locData and
	 * myLatitude/myLongitude, moves the overlay, centres the map, stops location and reports to
	 * locationCallback.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location only shows a toast. The client is not stopped on this path, so
			// readings keep coming.
			if (location == null) {
				Toast.makeText(MyMapActivity.this, "网络繁忙定位失败", Toast.LENGTH_SHORT).show();
			} else {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				myLatitude = locData.latitude;
				myLongitude = locData.longitude;
				myLocationOverlay.setData(locData);
				mMapView.refresh();
				// Example: after setCenter(116.404, 39.915), the reading still moves the location
				// overlay but the view returns to 116.404, 39.915. With either stored value 0, the
				// map animates to the user instead.
				if (centerLongitude != 0 && centerLatitude != 0) {
					setCenter(centerLongitude, centerLatitude);
				} else {
					mMapController.animateTo(new GeoPoint((int) (myLatitude * 1E6),(int) (myLongitude * 1E6)));
				}
				// 停止定位
				stopRequestLocation();
				// The page's callback reads its first parameter as longitude.
				if (locationCallback != null) locationCallback.onLocationed(myLongitude, myLatitude);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class LocationOverlay extends MyLocationOverlay {
		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Returning true marks a tap on the location icon as handled, with no further action.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	/**
	 * Codes 2 and 3 each show a toast; any other code is ignored.
	 */
	@Override
	public void onGetNetworkState(int iError) {
		if (iError == 2) {
			Toast.makeText(getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
		} else if (iError == 3) {
			Toast.makeText(getApplicationContext(), "输入正确的检索条件！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only code 300 gives feedback; other codes are ignored.
	 */
	@Override
	public void onGetPermissionState(int iError) {
		if (iError == 300) {
			Toast.makeText(this, "appkey错误,无法打开百度地图!", Toast.LENGTH_LONG).show();

		}
	}

}
