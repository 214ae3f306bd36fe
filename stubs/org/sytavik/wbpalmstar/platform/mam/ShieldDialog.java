// Stand-in for the web engine's MAM shield: a dialog without title over a dimmed window.
package org.sytavik.wbpalmstar.platform.mam;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class ShieldDialog extends Dialog {
    public ShieldDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
