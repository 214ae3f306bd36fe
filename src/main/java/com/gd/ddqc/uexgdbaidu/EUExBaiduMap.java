/*
 * Connects JavaScript calls from the web engine to a Baidu map that runs as an embedded activity
 * inside the host ActivityGroup. The constructor sets up one shared BMapManager. open then starts
 * MyMapActivity through the LocalActivityManager on the UI thread and lays its decor view over the
 * current window. It also queues handler messages that show and dismiss a progress dialog and
 * refresh the map. Later entry points post work to the UI thread, act on mMapContext only while it
 * is set, and send results back as JS callbacks. close tears the map down and clears the state, so
 * the next open starts a fresh map.
 */
package com.gd.ddqc.uexgdbaidu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/**
 * BMapManager.init registers this as its listener, so key checks arrive in onGetPermissionState,
 * which sets m_bKeyRight.
 */
public class EUExBaiduMap extends EUExBase implements MKGeneralListener{
	public static final String TAG = "uexBaiduMap";
	/**
	 * Holds the most recently constructed instance; getInstance returns it and
	 * onGetPermissionState writes through it.
	 */
	private static EUExBaiduMap mInstance = null;
	public static final String CALLBACK_SHOW_USER_LOCATION = "uexGDBaiduMap.cbShowUserLocation";
	public static final String CALLBACK_POI_SEARCH_AREA = "uexGDBaiduMap.cbPoiSearchNearBy";
	public static final String CALLBACK_ONMAP_LOAD_FINISH = "uexGDBaiduMap.cbOnMapLoadFinish";
	public static final String CALLBACK_ONMAP_LOAD_SEARCH = "uexGDBaiduMap.cbOnMapLoadSearch";
	public static final String CALLBACK_FUJIN_CALL_BACK = "uexGDBaiduMap.fujinCallBack";
	public static final String CALLBACK_YUYUE_CALL_BACK = "uexGDBaiduMap.yuyueCallBack";
	public static final String CALLBACK_DETAIL_CALL_BACK = "uexGDBaiduMap.detailCallBack";
	public static final String MAP_CENTER_CALL_BACK = "uexGDBaiduMap.mapCenterCallBack";
	public static final String JSON_KEY_LONGITUDE = "longitude";
	public static final String JSON_KEY_LATITUDE = "latitude";
	/**
	 * The running map activity; null until openBaiduMap's runnable runs and again after close. The
	 * UI runnables below test it before use.
	 */
	private MyMapActivity mMapContext;
	/**
	 * Static, so every instance shares one manager, created by the first call to
	 * initEngineManager.
	 */
	public static BMapManager mBMapManager = null;
	private Intent intentOfflineMap = null;
	private Intent intentBaiduMap = null;
	/**
	 * Starts true so open works before any permission result arrives; only onGetPermissionState
	 * changes it.
	 */
	public boolean m_bKeyRight = true;
	private ProgressDialog progressDialog;
	/**
	 * Set true only by handler message 2; message 4 reads it to decide whether to force a refresh.
	 */
	private Boolean loadFinished=false;
	private Boolean openFirstLoad=false;
	private SharedPreferences.Editor edit;
	/**
	 * Field initializers run after the superclass constructor returns, so mContext here is the one
	 * that super(context, isp) received. This store keeps the first-open flag under the key
	 * "openFirstLoad".
	 */
	SharedPreferences preference=mContext.getSharedPreferences("openFirstLoad", Context.MODE_PRIVATE);
	public static final String strKey="YOUR_BAIDU_MAP_KEY";
	public EUExBaiduMap(Context context, EBrowserView isp) {
		super(context, isp);
		// Assigned before initEngineManager so that onGetPermissionState, which goes through
		// getInstance, finds this instance even if BMapManager reports during init.
		mInstance = this;
		initEngineManager(context);
	}
	
	/**
	 * 初始化引擎管理器
	 * @param context  context，用于创建BMapManager
	 */
	public void initEngineManager(Context context) {
		// 如果BMapManager没有初始化则初始化BMapManager
		if (mBMapManager == null) {
			// Only the first instance creates and registers the manager. Later instances reuse it,
			// so permission results reach the first listener, which still updates getInstance(),
			// the latest instance.
			mBMapManager = new BMapManager(context);
			mBMapManager.init(strKey, this);
		}
	}
	
	/**
	 * 启动百度地图H5插件接口
	 * interface:uexGDBaiduMap.open
	 * @param params
	 */
	public void open(String[] params){
		// intentBaiduMap is set only in the UI runnable of openBaiduMap. Until close clears it,
		// open just re-shows the map.
		if(intentBaiduMap!=null){
			// Re-shows the existing map and ignores every parameter of this call.
			show(null);
		}else if(params.length >= 9 && mMapContext == null){
			String key;
			int left;
			int top;
			int width;
			int height;
			int index;
			String longitude;
			String latitude;
			try{
				key = params[0];
				left = Integer.parseInt(params[1]);
				top = Integer.parseInt(params[2]);
				width = Integer.parseInt(params[3]);
				height = Integer.parseInt(params[4]);
				index = Integer.parseInt(params[6]);
				longitude=params[7];
				latitude=params[8];
				// A zoom of 0 falls back to 14: "0" gives 14, while "16" stays 16.
				if(index == 0){
					index = 14;
				}
			}catch (Exception e){
				// Any parse failure, such as a non-numeric width, reports here and returns before
				// a map is opened.
				errorCallback(0, 0, "传入参数错误");
				return;
			}
			// When the key was rejected, open does nothing further and sends no callback.
			if(m_bKeyRight){
				//1.打开地图
				openBaiduMap(key,left,top, width,height,index);
				//2.展示用户定位
				showUserLocation(null);
				//3.设置地图中心点
				if(!"".equals(longitude)&&!"".equals(latitude)){
					// Called off the UI thread, runOnUiThread queues runnables in call order, so
					// this centering runs after openBaiduMap's runnable has set mMapContext. Empty
					// strings skip centering.
					setCenter(longitude, latitude);
				}
				// First open ever: message 1 shows the dialog now. At 5 s, message 4 refreshes and
				// reports load finished if the dialog is still tracked. At 12 s, message 3
				// refreshes. At 15 s, message 6 dismisses the dialog. The flag is then stored as
				// false.
				if(preference.getBoolean("openFirstLoad", true)){
					Message message = handler.obtainMessage(1);  
					handler.sendMessage(message);
					//延迟12s刷新地图
					Message message1 = handler.obtainMessage(3);
					handler.sendMessageDelayed(message1, 12000);	
					Message message2 = handler.obtainMessage(4);
					handler.sendMessageDelayed(message2, 5000);	
					Message message3=handler.obtainMessage(6);
					handler.sendMessageDelayed(message3, 15000);
					edit=preference.edit();
					edit.putBoolean("openFirstLoad", false);
					edit.commit();
				}else{
					// Later opens: the dialog is shown now, and after 2 s message 5 refreshes,
					// dismisses it and reports load finished.
					Message message = handler.obtainMessage(1);  
					handler.sendMessage(message);
					Message message1 = handler.obtainMessage(5);
					handler.sendMessageDelayed(message1, 2000);	
				}
			}
		}
	}
	
	//打开地图
	private void openBaiduMap(final String apiKey,final int x,final int y,final int width,final int height,final int index){
		((ActivityGroup)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Setting intentBaiduMap here makes later open calls re-show this map instead of
				// starting another, until close.
				intentBaiduMap = new Intent(mContext, MyMapActivity.class);
				intentBaiduMap.putExtra("apikey", apiKey);
				LocalActivityManager mgr = ((ActivityGroup)mContext).getLocalActivityManager(); 
				// The activity is started under the id TAG. Its window's context is the
				// MyMapActivity instance, which the cast below depends on.
				Window window = mgr.startActivity(TAG, intentBaiduMap); 
				mMapContext = (MyMapActivity) window.getContext();
				mMapContext.setEuexBaiduMap(EUExBaiduMap.this);
				View mMapDecorView = window.getDecorView(); 
				// The frame comes from open's params: left 0, top 100, width 720, height 800 gives
				// a 720x800 view with a 100 px top margin.
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, height);
				lp.leftMargin = x;
				lp.topMargin = y;
				EUExBaiduMap.this.addViewToCurrentWindow(mMapDecorView, lp); 
				mMapContext.setZoomLevel(index);
				//注册拖动地图的监听
				mMapContext.setOnMapDragListener(new OnMapDragListener(){
					@Override
					public void onMapDrag(EnhanceMapView mapView, int what, GeoPoint point) {
						// GeoPoint stores microdegrees, so 116397128 / 1e6 gives 116.397128.
						double lon=point.getLongitudeE6()/1e6;
						double lat=point.getLatitudeE6()/1e6;
						String data="{\"longitude\":\""+lon+"\",\"latitude\":\""+lat+"\"}";
						// The JS checks that the page defines the callback before calling it. The
						// JSON text is embedded inside single quotes.
						String js = "javascript:if(uexGDBaiduMap.mapCenterCallBack){uexGDBaiduMap.mapCenterCallBack("+0+","+lat+",'"+data+"');}";  
						EUExBaiduMap.this.onCallback(js);
					}
				});
			}
		});
	}
	
	/**
	 * 地图加载完成后回调界面
	 * interface:uexGDBaiduMap.showOnMapLoadFinish
	 */
	public void showOnMapLoadFinish(String[] params) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mMapContext != null) {
					mMapContext.showMapLoadFinish(new IOnMapLoadFinishCallback() {
						
						@Override
						public void onMapLoadFinishCallback(String str) {
							// The string passed by the map is ignored; the page always receives
							// this fixed message.
							jsCallback(CALLBACK_ONMAP_LOAD_FINISH, 0, 1, "地图加载完成");
						}
					});
				}
			}
		});
	}
	
	/**
	 * 设置当前位置
	 * interface:uexGDBaiduMap.showUserLocation
	 */
	public void showUserLocation(String[] params) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mMapContext != null) {
					mMapContext.showUserLocation(new LocationCallback() {
						
						@Override
						public void onLocationed(double longitude, double latitude) {
							// Each location fix recenters the map before it is reported to the
							// page.
							mMapContext.setCenter(longitude, latitude);
							JSONObject json = new JSONObject();
							try {
								// BigDecimal is built from the double and rounded half-up to 6
								// places, so 116.3971284 becomes "116.397128". toPlainString
								// avoids exponent notation.
								json.put(JSON_KEY_LONGITUDE, new BigDecimal(longitude).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString());
								json.put(JSON_KEY_LATITUDE, new BigDecimal(latitude).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsCallback(CALLBACK_SHOW_USER_LOCATION, 0, 1, json.toString());
						}
					});
				}
			
			}
		});
	}
	
	/**
	 * 设置百度地图中心点位置
	 * interface:uexGDBaiduMap.setMapCenter
	 * @param params 经度、纬度
	 */
	public void setMapCenter(String[] params) {
		// Any other parameter count is ignored without a callback.
		if (params.length == 2) {
			try {
				// Parsing happens before posting, so malformed numbers reach the catch below.
				final double lon = Double.parseDouble(params[0]);
				final double lat = Double.parseDouble(params[1]);
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mMapContext != null) {
							mMapContext.setCenter(lon, lat);
						}
					}
				});
			} catch (Exception e) {
				errorCallback(0, 0, "参数错误");
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置中心点
	 */
	public void setCenter(final String longitude,final String latitude){
		// Unlike setMapCenter there is no count check. An empty or non-numeric string throws in
		// parseDouble and answers the error callback.
		try {
			final double lon = Double.parseDouble(longitude);
			final double lat = Double.parseDouble(latitude);
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mMapContext != null) {
						mMapContext.setCenter(lon, lat);
					}
				}
			});
		} catch (Exception e) {
			errorCallback(0, 0, "参数错误");
			e.printStackTrace();
		}
	}
	
	/***
	 * 添加站点/车位地图标注
	 * interface:uexGdBaiduMap.addStationAnnotation
	 */
	public void addStationAnnotation(String[] params) {
		Log.i("fzy", "uexAddMark()----->");
		// An empty or null payload sleeps 1 s on the calling thread, then only reports load
		// finished. A non-empty payload dismisses the dialog and adds station markers.
		if (params.length == 1) {
			if(params[0] == null||"".equals(params[0])){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showOnMapLoadFinish(null);
			}else{
				if (progressDialog != null) {
					// dismiss leaves progressDialog non-null, and handler message 4 checks that
					// field.
					progressDialog.dismiss();
				}
				// Wraps the raw JSON array from the page into an object under markInfo for
				// parseMarkJson.
				final String inParams = "{'markInfo':"+params[0]+"}";
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						if (mMapContext != null) {
							ArrayList<MarkItem> markList = MapUtillity.parseMarkJson(inParams);
							if(markList==null){
								errorCallback(0, 0, "Json数据错误");
							}else{
								mMapContext.addStationMark(markList, new OverlayTapCallback() {
									
									// Taps through the three-argument overload are consumed with
									// no action.
									public boolean onOverlayTaped(String overlayId, String name, GeoPoint point) {
										return true;
									}
									
									public boolean onOverlayTaped(final String stationCode, final String stationName, 
											String sumCount, GeoPoint point) {
										// Bubble position 0 sends the station to fujinCallBack,
										// position 1 sends it to yuyueCallBack, and other
										// positions do nothing.
										mMapContext.showPopOverStyle4(stationCode, stationName, sumCount, new BubbleViewTouchCallback() {
											public void onYuyueBubbleTouch(MarkItem item, int position) {
												if(position==0){
													String stationJson = MapUtillity.stationJsonString(item);
													jsCallback(CALLBACK_FUJIN_CALL_BACK, 0, 1, stationJson);
													System.out.println(stationJson);
												}
												if(position==1){
													String stationJson = MapUtillity.stationJsonString(item);
													jsCallback(CALLBACK_YUYUE_CALL_BACK, 0, 1, stationJson);
													
												}
											}
											@Override
											public void onDetailBubbleTouch(MarkItem item, int position) {
												 String stationJson = MapUtillity.stationJsonString(item);
												 jsCallback(CALLBACK_DETAIL_CALL_BACK, 0, 1, stationJson);
											}
										});
										return true;
									}
								});
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	protected boolean clean() {
		// Returns false without releasing anything; teardown happens in close.
		return false;
	}
	
	/**
	 * 查询附近的poi
	 * interface:uexGDBaiduMap.poiSearchNearBy
	 * @params 关键字、经度、纬度、半径、页码
	 */
	public void poiSearchNearBy(String[] params){
		// Exactly five params are required. A number format error answers the error callback.
		if(params.length == 5){
			// GeoPoint takes latitude first, in microdegrees; 39.915 becomes 39915000, and the int
			// cast truncates any further digits.
			final String key=params[0];
			try {
				final double longitude = Double.parseDouble(params[1]);
				final double latitude = Double.parseDouble(params[2]);
				final int radius = Integer.parseInt(params[3]);
				final int pageIndex = Integer.parseInt(params[4]);

				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mMapContext != null) {
							mMapContext.poiSearchNearBy(key, new GeoPoint(
									(int) (latitude * 1e6),
									(int) (longitude * 1e6)), radius, pageIndex,
									new DefaultMKSearchCallback() {
										@Override
										public void onGetPoiResult(MKPoiResult res, int type, int error) {
											// 21：周边poi检索结果
											if (error == 0&& res!= null && type == 21){
												String poiJson = MapUtillity.poiSearchFujinJsonString(res);
												jsCallback(CALLBACK_POI_SEARCH_AREA, 0, 1, poiJson);
											}else{
												errorCallback(0, 0, "搜索附近poi失败");
											}
										}
									});
						}
					}
				});			
			} catch (NumberFormatException e) {
				errorCallback(0, 0, "参数错误");
				e.printStackTrace();
			}
		}
	}
	/**
	 * 显示附近信息标注（index为1）或单点导航（index为2）
	 * interface:uexGDBaiduMap.showFujin()
	 */
	public void showFujin(String[] params) {
		Log.i("fzy", "uexAddMark()----->");
		final String inParams = "{'markInfo':"+params[0]+"}";
		final String index = params[1];
		final String stationInfos="{'markInfo':"+params[2]+"}";
		// Index "1" adds nearby markers and centers on the first station; index "2" shows
		// single-point navigation; any other value does nothing.
		if (params.length == 3) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					if(index.equals("1")){
						if (mMapContext != null) {
							ArrayList<MarkItem> markList = MapUtillity.parseMarkJsonOther(inParams);
							if(markList==null){
								errorCallback(0, 0, "Json附近信息数据错误");
							}else{
								ArrayList<MarkItem> stationList=MapUtillity.parseMarkJson(stationInfos);
								if(stationList==null){
									errorCallback(0, 0, "Json充电站信息数据错误");
								}else{
									mMapContext.addFujinMark(markList, new OverlayTapCallback() {
										
										public boolean onOverlayTaped(String code, String name, GeoPoint geo) {
											mMapContext.showPopOverStyle5(code, name, new BubbleViewTouchCallback() {
												 
												@Override
												public void onDetailBubbleTouch(MarkItem item, int position) {
													
													
												}


												@Override
												public void onYuyueBubbleTouch(MarkItem item, int position) {
													
													
												}
											});
											return true;
										}
										
										@Override
										public boolean onOverlayTaped(String code, String name, String realName, GeoPoint geo) {
											return false;
										}
									});
									// Converts the first station's microdegree point back to
									// degrees for setCenter.
									double lon= stationList.get(0).getPoint().getLongitudeE6()/1e6;
									double lat=stationList.get(0).getPoint().getLatitudeE6()/1e6;
									mMapContext.setCenter(lon, lat);
								}
							}
						}
					}else if(index.equals("2")){
						ArrayList<MarkItem> markList = MapUtillity.parseMarkJsonOther(inParams);
						if(markList==null){
							errorCallback(0, 0, "Json数据错误");
						}else if (mMapContext != null) {
							// This branch runs only when index is "2", so indexValue is always 2.
							int indexValue=Integer.parseInt(index);
							mMapContext.showOneNavigation(markList, indexValue, new BubbleViewTouchCallback() {
								@Override
								public void onDetailBubbleTouch(MarkItem item, int position) {
									
									
								}

								@Override
								public void onYuyueBubbleTouch(MarkItem item, int position) {
									
									
								}
							});
						}
					}
				}
			});
		}
	}	
	/**
	 * 地图导航
	 * interface:uexGDBaiduMap.daohangToStation
	 */
	public void daohangToStation(String[] params){
		// Requires exactly seven params; only position 5, the station JSON, is read.
		if(params.length==7){
			final String stationInfos="{'markInfo':"+params[5]+"}";
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					ArrayList<MarkItem> markList = MapUtillity.parseMarkJson(stationInfos);
					if (markList == null) {
						errorCallback(0, 0, "Json数据错误");
					} else if (markList.size() != 0 && mMapContext != null) {
						mMapContext.showOneNavigation(markList, 2, new BubbleViewTouchCallback() {					
							@Override
							public void onDetailBubbleTouch(MarkItem item, int position) {
								
								
							}	
							@Override
							public void onYuyueBubbleTouch(MarkItem item, int position) {
								
							}
						});
					}
				}});
		}
	}
	
	/***
	 * 隐藏地图
	 * interface：uexGDBaiduMap.hide
	 * @param params
	 */
	public void hide(String[] params) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mMapContext != null) {
					mMapContext.hideMap(true);
				}
			}
		});

	}
	
	/***
	 * 显示地图
	 * interface：uexGDBaiduMap.show
	 * @param params
	 */
	public void show(String[] params) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mMapContext != null) {
					mMapContext.showMap();
				}
			}
		});

	}
	
	/***
	 * 关闭地图插件
	 * interface：uexGDBaiduMap.close
	 * @param params
	 */
	public void close(String[] params) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mMapContext != null) {
					// The order matters. The map is closed, its view detached and cleaned, and the
					// references cleared so the next open starts fresh. Pending load messages are
					// removed and the dialog dismissed. Finally the local activity is destroyed so
					// that TAG can be started again.
					mMapContext.close();
					View mMapDecorView = mMapContext.getWindow().getDecorView();
					EUExBaiduMap.this.removeViewFromCurrentWindow(mMapDecorView);
					mMapContext.clean();
					mMapContext = null;
					intentBaiduMap = null;
					// The pending load messages would refresh the closed map.
					handler.removeCallbacksAndMessages(null);
					cancelProgressDialog();
					((ActivityGroup)mContext).getLocalActivityManager().destroyActivity(TAG, true);
				}
			}
		});
	}
	
	
	private void showProgressDialog(){
		// Dismisses any previous dialog first, so the field tracks only the newest one.
		cancelProgressDialog();
		progressDialog = ProgressDialog.show(mContext, "", "努力加载中...");
		progressDialog.setCancelable(true);
		// A user cancel reports load finished and drops the reference, so message 4 later skips
		// its refresh.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				showOnMapLoadFinish(null);
				progressDialog = null;
			}
		});
	}
	
	private void cancelProgressDialog(){
		// Dismisses without clearing the field; only the cancel listener clears it.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	/**
	 * 判断WiFi是否连接正常
	 * @return 是否连接
	 */
	public boolean checkwifi(){ 
		try{
				// With no active network getActiveNetworkInfo returns null, and the resulting
				// exception is caught as false.
				ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo networkInfos = cm.getActiveNetworkInfo(); 
				if (networkInfos.getType() == ConnectivityManager.TYPE_WIFI){ 
					return true; 
				}else{ 
					return false; 
				} 
		}catch(Exception e){ 
			return false; 
		} 
	}

	/**
	 * 判断GPS、网络定位、网络连接、WiFi中是否有一项可用
	 * @return 是否开启
	 */
	public boolean checkSetting(){
		// Stays false if any system call throws, so a failure reads as "nothing available".
		boolean isOpen = false;
		try {
			LocationManager lm = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean net = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean isConnected = false;
			boolean isWiFi = false;

			// check network
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfos = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null with no active network; GPS or network location
			// still counts then.
			if (networkInfos != null && networkInfos.getState() == NetworkInfo.State.CONNECTED)
				isConnected = true;
			if (networkInfos != null && networkInfos.getType() == ConnectivityManager.TYPE_WIFI)
				isWiFi = true;
			// Any one source is enough: GPS off but Wi-Fi active still returns true.
			if (gps || net || isConnected || isWiFi) {
				isOpen = true;
			}
		} catch (Exception e) {
		}
		return isOpen;
	}


	/**
	 * 处理加载进度框及地图刷新消息
	 */ 
	
	Handler handler=new Handler(){
		// The no-argument Handler binds to the looper of the thread that constructs this instance,
		// and these messages run there.
		public  void  handleMessage(Message msg){
			// Message 1 shows the dialog when checkSetting finds any location provider or network,
			// and otherwise shows a toast.
			if (msg.what == 1){
				if(checkSetting()){
					showProgressDialog();
				}else{
					Toast.makeText(mContext, "无网络连接", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==2){
				cancelProgressDialog();
				loadFinished=true;
			}else if(msg.what==3){
				mMapContext.refresh();
			}else if(msg.what==4){
				// Acts only if loading has not been marked finished and a dialog is still tracked,
				// as a fallback refresh with a load-finish report.
				if(!EUExBaiduMap.this.loadFinished&& EUExBaiduMap.this.progressDialog!=null){
					 EUExBaiduMap.this.mMapContext.refresh();
					 EUExBaiduMap.this.showOnMapLoadFinish(null);
				}
			}else if(msg.what==5){
				// Used by later opens: refresh, dismiss, then report load finished, in that order.
				EUExBaiduMap.this.mMapContext.refresh();
				EUExBaiduMap.this.cancelProgressDialog();
				EUExBaiduMap.this.showOnMapLoadFinish(null);
			}else if(msg.what==6){
				EUExBaiduMap.this.cancelProgressDialog();
			}
		}
	};

	public static EUExBaiduMap getInstance(){
		return mInstance;
	}

	@Override
	public void onGetNetworkState(int iError) {
	}

	@Override
	public void onGetPermissionState(int iError) {
		// 300：授权验证失败
		if (iError == 300) {
			Toast.makeText(mContext, "调用百度地图失败！！", Toast.LENGTH_LONG).show();
			EUExBaiduMap.getInstance().m_bKeyRight = false;  
		} else {
			EUExBaiduMap.getInstance().m_bKeyRight = true;  
		}
	}
	
}
