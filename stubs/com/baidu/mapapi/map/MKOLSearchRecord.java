// Stand-in for the Baidu map SDK's MKOLSearchRecord: a city the offline map manager offers.
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
}
