// Stand-in for the Baidu map SDK's MKOfflineMapListener: told of every change in the offline map manager.
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
