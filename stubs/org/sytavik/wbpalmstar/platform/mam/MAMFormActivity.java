// Stand-in for the web engine's MAM authorization request form: says the device is not authorized; grants nothing.
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MAMFormActivity extends Activity {
    private static MamCallback callback;

    public static void setCallback(MamCallback mamCallback) {
        callback = mamCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("本设备未经授权，请申请授权。");
        setContentView(text);
        if (callback != null) {
            callback.dismissShield();
        }
    }
}
