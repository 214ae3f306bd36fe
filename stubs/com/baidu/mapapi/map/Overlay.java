// Stand-in for the Baidu map SDK's Overlay: something drawn on a MapView (held in MapView.getOverlays()).
package com.baidu.mapapi.map;

public class Overlay {
}
