// Stand-in for the Baidu navigation SDK's BaiduMapNavigation: hands the navigation to the installed map app by
// an ACTION_VIEW intent for package com.baidu.BaiduMap with data
// baidumap://navi?start=LAT,LON&startName=..&end=LAT,LON&endName=.. (degrees); throws
// ActivityNotFoundException when no activity takes it.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapNavigation {
    public static final String APP_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviPara para, Activity activity) {
        Uri uri = new Uri.Builder().scheme("baidumap").authority("navi")
                .appendQueryParameter("start", degrees(para.startPoint)).appendQueryParameter("startName", para.startName)
                .appendQueryParameter("end", degrees(para.endPoint)).appendQueryParameter("endName", para.endName).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(APP_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no navigation app for " + uri);
        }
        activity.startActivity(intent);
    }

    private static String degrees(GeoPoint p) {
        return p.getLatitudeE6() / 1e6 + "," + p.getLongitudeE6() / 1e6;
    }
}
