/*
 * Plugin that shows angle gauges over the current window, each keyed by a caller-supplied id. open
 * parses an id plus position, size and angle, then on the UI thread starts a YBsocActivity through
 * the ActivityGroup's LocalActivityManager under the key TAG plus id, and adds that activity's
 * decor view at the given margins. close takes a comma-separated id list and, for each id with a
 * running activity, destroys it and removes its view. clean closes every id recorded in openIds.
 * mContext must be an ActivityGroup, since every path casts it to one.
 */
package com.torsavo.uexYBsoc;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import java.util.HashSet;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/***
 * 角度显示插件
 */
public class EUExYBsoc extends EUExBase {
    private static final String TAG = "EUExYBsoc";
    /**
     * Id of the most recent open call; openYBsoc builds its activity key from it.
     */
    private String mId;
    /**
     * Every id passed to open, kept so clean can close them all.
     */
    private HashSet<String> openIds = new HashSet<String>();
    public EUExYBsoc(Context context, EBrowserView inParent) {
        super(context, inParent);
    }

    @Override
    protected boolean clean() {
        for (String id : openIds) {
            close(id);
        }
        return false;
    }
    /***
     * 打开角度显示
     */
    public void open(String[] params){
        // Any other parameter count is ignored without error.
        if(params.length==6){
            String id = params[0];
            this.mId = id;
            openIds.add(id);
            // A field that fails to parse stays 0, so "abc" as the width yields a zero-width view.
            float x=0,y=0,width=0,height=0, angle=0;
            try{x = Float.parseFloat(params[1]);}catch (Exception e){e.printStackTrace();}
            try{y = Float.parseFloat(params[2]);}catch (Exception e){e.printStackTrace();}
            try{width = Float.parseFloat(params[3]);}catch (Exception e){e.printStackTrace();}
            try{height = Float.parseFloat(params[4]);}catch (Exception e){e.printStackTrace();}
            try{angle = Float.parseFloat(params[5]);}catch (Exception e){e.printStackTrace();}
            openYBsoc(x,y,width,height,angle);
        }
    }
    /***
     * 添加View到当前窗口上
     */
    private void openYBsoc(final float x, final float y, final float w, final float h,final float angle) {
        // The tag is taken now, on the calling thread, so a later open cannot change it before the
        // task runs.
        final String currentTag = TAG + mId;
        ((ActivityGroup) mContext).runOnUiThread(new Runnable() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                Intent intent = new Intent(mContext, YBsocActivity.class);
                intent.putExtra("angle", angle);
                LocalActivityManager mgr = ((ActivityGroup) mContext).getLocalActivityManager();
                YBsocActivity ybsocActivity = (YBsocActivity) mgr.getActivity(currentTag);
                // Reopening an id first detaches the old view so a second copy is not left
                // attached, and ends the old gauge so the new one takes the new angle.
                if(ybsocActivity!=null){
                    View view  = ybsocActivity.getWindow().getDecorView();
                    removeViewFromCurrentWindow(view);
                    mgr.destroyActivity(currentTag, true);
                }
                Window window = mgr.startActivity(currentTag, intent);
                final View ybsocView = window.getDecorView();

                // Floats are truncated to whole pixels, e.g. an x of 10.7 gives a leftMargin of
                // 10.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)h);
                params.leftMargin = (int)x;
                params.topMargin = (int)y;
                addViewToCurrentWindow(ybsocView, params);
            }
        });
    }
    /***
     * 关闭角度显示
     */
    public void close(String[] params){
        if(params.length==1){
            String ids = params[0];
            // For "a,b" this closes the gauges keyed TAG+"a" and TAG+"b".
            String[] idArray = ids.split(",");
            if(idArray!=null){
                for (int i = 0,len =  idArray.length; i < len; i++) {
                    close(idArray[i]);
                }
            }
        }
    }

    /***
     * 关闭指定View
     */
    private void close(final String id){
        System.out.println(id);
        ((ActivityGroup) mContext).runOnUiThread(new Runnable() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                LocalActivityManager mgr = ((ActivityGroup) mContext).getLocalActivityManager();
                // Uses the same key scheme as openYBsoc; an id with no running activity is
                // skipped.
                Activity activity = mgr.getActivity(TAG + id);
                if (activity != null) {
                    mgr.destroyActivity(TAG + id, true);
                    View decorView = activity.getWindow().getDecorView();
                    removeViewFromCurrentWindow(decorView);
                }
            }
        });
    }
}
