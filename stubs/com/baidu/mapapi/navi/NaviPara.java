// Stand-in for the Baidu navigation SDK's NaviPara: start and end of a navigation.
package com.baidu.mapapi.navi;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class NaviPara {
    public GeoPoint startPoint, endPoint;
    public String startName, endName;
}
