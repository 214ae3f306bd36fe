// Stand-in for the Baidu map SDK's BMapManager: the key check is a sign-in service; here it accepts every key
// and reports no error to the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }
}
