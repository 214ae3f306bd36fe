// Stand-in for the Baidu search SDK's MKSearch (a search server): searches the POIs of a JSON file (path in
// system property "baidu.pois", default stubs/baidu-pois.json: an array of {name, address, city, ePoiType,
// phoneNum, postCode, latitude, longitude, uid}) and plans straight driving routes. Answers are posted to the
// main thread, to the listener of the latest init() before the call.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
    /** Error code for "nothing found" (the result is then null). */
    public static final int ERROR_NOT_FOUND = 100;
    public static final int TYPE_POI_NEARBY = 21, TYPE_POI_CITY = 11;
    private static final int PAGE = 10;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;
    private int pageIndex;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public void goToPoiPage(int index) { pageIndex = index; }

    /** POIs whose name holds key within radius metres of pt, nearest first. */
    public void poiSearchNearBy(String key, final GeoPoint pt, int radius) {
        List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
        for (MKPoiInfo p : loadPois()) {
            if (p.name.contains(key) && distance(pt, p.pt) <= radius) found.add(p);
        }
        Collections.sort(found, new Comparator<MKPoiInfo>() {
            public int compare(MKPoiInfo a, MKPoiInfo b) {
                return Double.compare(distance(pt, a.pt), distance(pt, b.pt));
            }
        });
        answerPois(found, TYPE_POI_NEARBY);
    }

    /** POIs of that city whose name holds key, in file order. */
    public void poiSearchInCity(String city, String key) {
        List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
        for (MKPoiInfo p : loadPois()) {
            if (p.name.contains(key) && p.city.equals(city)) found.add(p);
        }
        answerPois(found, TYPE_POI_CITY);
    }

    /** A straight route start to end; a missing node or point: nothing found. */
    public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        final MKDrivingRouteResult r = start == null || end == null || start.pt == null || end.pt == null ? null
                : new MKDrivingRouteResult(new MKRoute(start.pt, end.pt));
        final MKSearchListener l = listener;
        main.post(new Runnable() {
            public void run() {
                l.onGetDrivingRouteResult(r, r == null ? ERROR_NOT_FOUND : 0);
            }
        });
    }

    private void answerPois(List<MKPoiInfo> found, final int type) {
        int pages = (found.size() + PAGE - 1) / PAGE;
        ArrayList<MKPoiInfo> page = new ArrayList<MKPoiInfo>(
                found.subList(Math.min(found.size(), pageIndex * PAGE), Math.min(found.size(), pageIndex * PAGE + PAGE)));
        final MKPoiResult r = found.isEmpty() ? null : new MKPoiResult(page, found.size(), pageIndex, pages);
        final MKSearchListener l = listener;
        main.post(new Runnable() {
            public void run() {
                l.onGetPoiResult(r, type, r == null ? ERROR_NOT_FOUND : 0);
            }
        });
    }

    /** Metres between two points (haversine, earth radius 6371 km). */
    static double distance(GeoPoint a, GeoPoint b) {
        double la1 = Math.toRadians(a.getLatitudeE6() / 1e6), la2 = Math.toRadians(b.getLatitudeE6() / 1e6);
        double dLa = la2 - la1, dLo = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static List<MKPoiInfo> loadPois() {
        List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
        try {
            JSONArray a = new JSONArray(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("baidu.pois", "stubs/baidu-pois.json"))), StandardCharsets.UTF_8));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                MKPoiInfo p = new MKPoiInfo();
                p.name = o.getString("name");
                p.address = o.optString("address");
                p.city = o.optString("city");
                p.ePoiType = o.optInt("ePoiType");
                p.phoneNum = o.optString("phoneNum");
                p.postCode = o.optString("postCode");
                p.uid = o.optString("uid");
                p.pt = new GeoPoint((int) Math.round(o.getDouble("latitude") * 1e6), (int) Math.round(o.getDouble("longitude") * 1e6));
                list.add(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the POI file", e);
        }
        return list;
    }
}
