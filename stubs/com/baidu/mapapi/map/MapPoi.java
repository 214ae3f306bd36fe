// Stand-in for the Baidu map SDK's MapPoi: a base-map place clicked on (never produced by this stand-in).
package com.baidu.mapapi.map;

public class MapPoi {
}
