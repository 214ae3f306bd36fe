// Stand-in for the Baidu map SDK's MKOLUpdateElement: one local offline map, its download state and ratio.
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;
    public int cityID;
    public String cityName;
    public int ratio;
    public int status;
    public boolean update;
}
