// Stand-in for the web engine's debug log.
package org.sytavik.wbpalmstar.base;

import android.util.Log;

public class BDebug {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
