// Stand-in for the web engine's device utilities.
package org.sytavik.wbpalmstar.engine;

import java.io.File;

public class EUtil {
    private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"};

    /** True where an su binary is found in the usual system paths. */
    public static boolean deviceBeRoot() {
        for (String path : SU_PATHS) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
