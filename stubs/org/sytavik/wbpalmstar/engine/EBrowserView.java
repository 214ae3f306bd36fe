// Stand-in for the web engine's page view: keeps, in order, every URL (the javascript: callbacks) it is given.
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.base.BDebug;

public class EBrowserView extends WebView {
    private final List<String> received = new ArrayList<String>();

    public EBrowserView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        BDebug.i("EBrowserView", url);
        received.add(url);
        super.loadUrl(url);
    }

    public List<String> getReceived() {
        return received;
    }
}
