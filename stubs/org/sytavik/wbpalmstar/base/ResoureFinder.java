// Stand-in for the web engine's resource finder: a string resource by name in the app's package.
package org.sytavik.wbpalmstar.base;

import android.content.Context;

public class ResoureFinder {
    private static final ResoureFinder INSTANCE = new ResoureFinder();

    public static ResoureFinder getInstance() {
        return INSTANCE;
    }

    public String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
