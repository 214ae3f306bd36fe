// Stand-in for the Baidu map SDK's MKGeneralListener: network and key-permission states of the map service.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
