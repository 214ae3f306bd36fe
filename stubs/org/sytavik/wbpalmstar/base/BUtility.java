// Stand-in for the web engine's utilities: the external storage root.
package org.sytavik.wbpalmstar.base;

import android.os.Environment;

public class BUtility {
    public static String getSdCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
