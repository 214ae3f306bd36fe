// Stand-in for the web engine's main activity: the ActivityGroup that hosts the page view and the plug-ins' views.
package org.sytavik.wbpalmstar.engine;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import org.sytavik.wbpalmstar.base.BDebug;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.platform.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDataService;
import org.sytavik.wbpalmstar.widgetone.dataservice.WidgetDatabase;

public class EBrowserActivity extends ActivityGroup {
    public static boolean isActive;
    private EBrowserView browserView;
    private RelativeLayout currentWindow;
    private String authorizeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EUExUtil.init(this);
        String appKey = ResoureFinder.getInstance().getString(this, "appkey");
        WidgetDataService.widgetData.m_appId = appKey;
        WidgetDatabase db = new WidgetDatabase(this);
        db.open();
        db.execSQL("INSERT OR IGNORE INTO widget (appId, spaceStatus) VALUES (?, ?)", appKey,
                WidgetDataService.widgetData.m_spaceStatus);
        db.close();
        currentWindow = new RelativeLayout(this);
        browserView = new EBrowserView(this);
        currentWindow.addView(browserView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(currentWindow);
        isActive = true;
        AnalyticsAgent.start(this, appKey, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart("root", "index.html");
    }

    @Override
    protected void onPause() {
        AnalyticsAgent.onPageEnd("index.html");
        super.onPause();
    }

    /** The authorization form (request 100001) left without a grant ends the app. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100001 && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        AnalyticsAgent.stop();
        super.onDestroy();
    }

    public EBrowserView getBrowserView() {
        return browserView;
    }

    public RelativeLayout getCurrentWindow() {
        return currentWindow;
    }

    /** The engine's hook after authorization. */
    public void onAuthorized(String authorizeId) {
        BDebug.i("EBrowserActivity", "authorized: " + authorizeId);
        this.authorizeId = authorizeId;
    }
}
