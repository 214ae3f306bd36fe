/*
 * Lets the user download and manage offline map data through MKOfflineMap. onCreate reuses the
 * BMapManager held in EUExOfflineMap and initialises the offline map with a listener that reloads
 * the local list on every state change. It fills the hot and all-city lists, where a tap starts
 * that city's download. Two buttons switch between the city list and the local list; each local
 * row pauses, restarts or removes its city, and onDestroy releases the offline map.
 */
package com.gd.ddqc.uexgdbaidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;

import java.util.ArrayList;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * The offline map screen: a city list (hot cities and all cities) where tapping a city starts its
 * download, and the list of local maps with their ratio and stop / continue / remove controls.
 */
public class OfflineMapActivity extends Activity {
	/**
	 * Created and initialised in onCreate and destroyed in onDestroy; every list and button acts
	 * on it.
	 */
	private MKOfflineMap mOffline = null;
	/**
	 * Replaced, not edited, by updateView; the adapter reads this field on every call, so the new
	 * list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	private LocalMapAdapter lAdapter = null;
	private View cityListLayout;
	private View localMapLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_gdbaidu_map_offline"));
		// A shared static manager, built once with the application context, so it outlives this
		// activity and later screens reuse it.
		if (EUExOfflineMap.mBMapManager == null) {
			EUExOfflineMap.mBMapManager = new BMapManager(getApplicationContext());
		}
		mOffline = new MKOfflineMap();
		// Every download state change reloads the whole local list, which keeps the ratios and
		// update flags in the rows current.
		mOffline.init(EUExOfflineMap.mBMapManager, new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, int state) {
				updateView();
			}
		});
		cityListLayout = findViewById(EUExUtil.getResIdID("citylist_layout"));
		localMapLayout = findViewById(EUExUtil.getResIdID("localmap_layout"));
		// Each call binds one ListView to its record list; the click listener holds those records.
		setCityList("hotcitylist", mOffline.getHotCityList());
		setCityList("city_list", mOffline.getOfflineCityList());
		lAdapter = new LocalMapAdapter();
		((ListView) findViewById(EUExUtil.getResIdID("localmaplist"))).setAdapter(lAdapter);
		findViewById(EUExUtil.getResIdID("clButton")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two layouts are exclusive: showing one hides the other with GONE, so the
				// hidden one takes no space.
				cityListLayout.setVisibility(View.VISIBLE);
				localMapLayout.setVisibility(View.GONE);
			}
		});
		findViewById(EUExUtil.getResIdID("localButton")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityListLayout.setVisibility(View.GONE);
				localMapLayout.setVisibility(View.VISIBLE);
			}
		});
		// Fills the local list at start; this has to come after lAdapter is created, because
		// updateView notifies it.
		updateView();
	}

	/**
	 * Names are added in record order, so a clicked position indexes straight into records.
	 */
	private void setCityList(String listId, final ArrayList<MKOLSearchRecord> records) {
		ArrayList<String> names = new ArrayList<String>();
		for (MKOLSearchRecord r : records) {
			names.add(r.cityName);
		}
		ListView list = (ListView) findViewById(EUExUtil.getResIdID(listId));
		list.setAdapter(new ArrayAdapter<String>(this, EUExUtil.getResLayoutID("plugin_gdbaidu_map_simple_list_item"),
				EUExUtil.getResIdID("text1"), names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MKOLSearchRecord r = records.get(position);
				// Starts the download by cityID; the continue button in the local list makes the
				// same call to resume a paused city.
				mOffline.start(r.cityID);
				Toast.makeText(OfflineMapActivity.this, "开始下载离线地图：" + r.cityName, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void updateView() {
		localMapList = mOffline.getAllUpdateInfo();
		lAdapter.notifyDataSetChanged();
	}

	/**
	 * As MyMapActivity.hideMap: with needJudge the screen is hidden only while it is shown.
	 */
	public void hideOfflineMap(boolean needJudge) {
		View view = getWindow().getDecorView();
		// With needJudge false the window is hidden whatever its state; isShown is also false when
		// the view is detached or an ancestor is hidden.
		if (!needJudge || view.isShown()) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * As MyMapActivity.showMap: with needJudge it acts only when the screen is not shown.
	 */
	public void showOfflineMap(boolean needJudge) {
		View view = getWindow().getDecorView();
		if (!needJudge || !view.isShown()) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy; the shared BMapManager is not released here.
		mOffline.destroy();
		super.onDestroy();
	}

	/**
	 * One row per local map: name, ratio, whether an update is there, and its controls.
	 */
	public class LocalMapAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The position doubles as the id; rows have no stable ids.
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// A recycled row is reused as it is, so every text and listener below is set again;
			// otherwise it would show or act on an earlier city.
			if (view == null) {
				view = View.inflate(OfflineMapActivity.this,
						EUExUtil.getResLayoutID("plugin_gdbaidu_map_offline_localmap_list"), null);
			}
			final MKOLUpdateElement e = localMapList.get(index);
			((TextView) view.findViewById(EUExUtil.getResIdID("title"))).setText(e.cityName);
			((TextView) view.findViewById(EUExUtil.getResIdID("ratio"))).setText(e.ratio + "%");
			((TextView) view.findViewById(EUExUtil.getResIdID("update"))).setText(e.update ? "有更新" : "最新");
			// Each listener captures this row's element e, so stop, continue and remove act on the
			// city shown in the row.
			view.findViewById(EUExUtil.getResIdID("stop")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOffline.pause(e.cityID);
				}
			});
			view.findViewById(EUExUtil.getResIdID("continueMap")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOffline.start(e.cityID);
				}
			});
			view.findViewById(EUExUtil.getResIdID("remove")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOffline.remove(e.cityID);
				}
			});
			return view;
		}
	}
}
