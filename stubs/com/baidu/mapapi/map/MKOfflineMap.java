// Stand-in for the Baidu map SDK's MKOfflineMap, the offline map manager: a small fixed list of cities and,
// in memory, each download's state and ratio; a started download advances 10% a second on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final int[] IDS = {131, 289, 257, 340, 332, 132, 179, 315, 75, 218};
    private static final String[] NAMES = {"北京市", "上海市", "广州市", "深圳市", "天津市", "重庆市", "杭州市", "南京市", "成都市", "武汉市"};
    private static final int HOT_COUNT = 4;
    private final ArrayList<MKOLUpdateElement> updates = new ArrayList<MKOLUpdateElement>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;
    private final Runnable step = new Runnable() {
        public void run() {
            boolean more = false;
            for (MKOLUpdateElement e : new ArrayList<MKOLUpdateElement>(updates)) {
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    e.ratio = Math.min(100, e.ratio + 10);
                    if (e.ratio == 100) {
                        e.status = MKOLUpdateElement.FINISHED;
                    } else {
                        more = true;
                    }
                    changed(e.cityID);
                }
            }
            if (more) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public boolean init(BMapManager manager, MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        return records(HOT_COUNT);
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return records(IDS.length);
    }

    private ArrayList<MKOLSearchRecord> records(int count) {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (int i = 0; i < count; i++) {
            MKOLSearchRecord r = new MKOLSearchRecord();
            r.cityID = IDS[i];
            r.cityName = NAMES[i];
            list.add(r);
        }
        return list;
    }

    /** Starts or resumes a download; false for an unknown city or a finished map. */
    public boolean start(int cityId) {
        MKOLUpdateElement e = getUpdateInfo(cityId);
        if (e == null) {
            for (int i = 0; i < IDS.length && e == null; i++) {
                if (IDS[i] == cityId) {
                    e = new MKOLUpdateElement();
                    e.cityID = cityId;
                    e.cityName = NAMES[i];
                    updates.add(e);
                }
            }
        }
        if (e == null || e.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        e.status = MKOLUpdateElement.DOWNLOADING;
        handler.removeCallbacks(step);
        handler.postDelayed(step, 1000);
        changed(cityId);
        return true;
    }

    public boolean pause(int cityId) {
        MKOLUpdateElement e = getUpdateInfo(cityId);
        if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        changed(cityId);
        return true;
    }

    public boolean remove(int cityId) {
        MKOLUpdateElement e = getUpdateInfo(cityId);
        if (e == null) {
            return false;
        }
        updates.remove(e);
        changed(cityId);
        return true;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>(updates);
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        for (MKOLUpdateElement e : updates) {
            if (e.cityID == cityId) {
                return e;
            }
        }
        return null;
    }

    public void destroy() {
        handler.removeCallbacks(step);
        listener = null;
    }

    private void changed(int cityId) {
        if (listener != null) {
            listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
        }
    }
}
