// Stand-in for the web engine's plug-in base class: answers the page and adds views to the current window.
package org.sytavik.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {
    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    protected abstract boolean clean();

    public void jsCallback(String name, int opCode, int dataType, String data) {
        onCallback("javascript:if(" + name + "){" + name + "(" + opCode + "," + dataType + ",'" + data + "');}");
    }

    public void errorCallback(int opCode, int errorCode, String info) {
        onCallback("javascript:if(uexWidgetOne.cbError){uexWidgetOne.cbError(" + opCode + "," + errorCode
                + ",'" + info + "');}");
    }

    public void onCallback(final String js) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBrwView.loadUrl(js);
            }
        });
    }

    public void addViewToCurrentWindow(View child, RelativeLayout.LayoutParams params) {
        ((EBrowserActivity) mContext).getCurrentWindow().addView(child, params);
    }

    public void removeViewFromCurrentWindow(View child) {
        ((EBrowserActivity) mContext).getCurrentWindow().removeView(child);
    }
}
