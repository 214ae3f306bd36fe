// Stand-in for the web engine's resource lookup: a resource id by name in the app's package, 0 when missing.
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {
    private static Context sContext;

    /** Called by the engine activity at launch. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static int id(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return id(name, "layout");
    }

    public static int getResIdID(String name) {
        return id(name, "id");
    }

    public static int getResDrawableID(String name) {
        return id(name, "drawable");
    }
}
