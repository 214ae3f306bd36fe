// Stand-in for the Baidu map SDK's MapView (a renderer; this one draws no tiles): keeps the centre and zoom,
// the overlays and child views placed at map points, pans on touch drags and sends taps to the overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Projection (plain, linear): one pixel is {@link #e6PerPixel}(zoom) = 360e6 / (256 * 2^zoom) micro-degrees
 * on both axes; the view's middle (getWidth()/2, getHeight()/2) is the map centre, x grows east and y grows
 * south: {@link #fromPixels}(x, y) = (centreLat - (y - h/2) * s, centreLon + (x - w/2) * s).
 * <p>Touch: DOWN, MOVE..., UP dispatched to the view (dispatchTouchEvent). Once the finger is more than
 * {@link #TOUCH_SLOP} px from where it went down, it is a drag: the map follows the finger (dragging right by
 * d px moves the centre d * s west, dragging down moves it north) and at UP the MKMapViewListener given to
 * regMapViewListener gets onMapMoveFinish(). Otherwise UP is a tap (when clicks are enabled, the default): the
 * overlays are asked from the top one down until one returns true; an ItemizedOverlay gets onTap(tapPoint, this),
 * whose default hands the nearest item within {@link #TAP_RADIUS} px of the tap to onTap(index); a MyLocationOverlay
 * gets dispatchTap() for a tap within TAP_RADIUS px of its LocationData. So a tap at the view's middle hits
 * the item that lies on the map centre.
 * <p>Children added with {@link LayoutParams} and a point are placed with their alignment (Gravity bits,
 * e.g. 81 = bottom centre) on that point plus (x, y) px; without a point they lie as in a FrameLayout.
 */
public class MapView extends FrameLayout {
    public static final int TOUCH_SLOP = 8;
    public static final int TAP_RADIUS = 20;

    GeoPoint center = new GeoPoint(39915000, 116404000);
    int zoom = 12;
    boolean clickEnabled = true;
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MKMapViewListener listener;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static double e6PerPixel(int zoom) {
        return 360e6 / (256 * Math.pow(2, zoom));
    }

    public MapController getController() { return controller; }

    public List<Overlay> getOverlays() { return overlays; }

    public GeoPoint getMapCenter() { return center; }

    public int getZoomLevel() { return zoom; }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) { this.listener = listener; }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void refresh() { invalidate(); }

    public void destroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle out) {
        out.putIntArray("mapview", new int[] {center.getLatitudeE6(), center.getLongitudeE6(), zoom});
    }

    public void onRestoreInstanceState(Bundle in) {
        int[] s = in.getIntArray("mapview");
        if (s != null) moveTo(new GeoPoint(s[0], s[1]), s[2]);
    }

    void moveTo(GeoPoint point, int newZoom) {
        center = point;
        zoom = newZoom;
        requestLayout();
        invalidate();
    }

    public GeoPoint fromPixels(float x, float y) {
        double s = e6PerPixel(zoom);
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2f) * s),
                (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2f) * s));
    }

    public Point toPixels(GeoPoint p) {
        double s = e6PerPixel(zoom);
        return new Point((int) Math.round(getWidth() / 2f + (p.getLongitudeE6() - center.getLongitudeE6()) / s),
                (int) Math.round(getHeight() / 2f - (p.getLatitudeE6() - center.getLatitudeE6()) / s));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                dragging |= Math.hypot(x - downX, y - downY) > TOUCH_SLOP;
                if (dragging) {
                    double s = e6PerPixel(zoom);
                    moveTo(new GeoPoint((int) Math.round(center.getLatitudeE6() + (y - lastY) * s),
                            (int) Math.round(center.getLongitudeE6() - (x - lastX) * s)), zoom);
                    lastX = x;
                    lastY = y;
                }
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (dragging) {
                        if (listener != null) listener.onMapMoveFinish();
                    } else if (clickEnabled) {
                        tap(x, y);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean near(GeoPoint p, float x, float y) {
        Point q = toPixels(p);
        return Math.hypot(q.x - x, q.y - y) <= TAP_RADIUS;
    }

    private void tap(float x, float y) {
        GeoPoint point = fromPixels(x, y);
        List<Overlay> list = new ArrayList<Overlay>(overlays);
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay o = list.get(i);
            if (o instanceof ItemizedOverlay) {
                if (((ItemizedOverlay<?>) o).onTap(point, this)) return;
            } else if (o instanceof MyLocationOverlay) {
                LocationData d = ((MyLocationOverlay) o).data;
                if (d != null && near(new GeoPoint((int) (d.latitude * 1e6), (int) (d.longitude * 1e6)), x, y)
                        && ((MyLocationOverlay) o).dispatchTap()) return;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (!(c.getLayoutParams() instanceof LayoutParams) || ((LayoutParams) c.getLayoutParams()).point == null) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            Point p = toPixels(lp.point);
            int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
            int hg = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
            int left = p.x + lp.x - (hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0);
            int top = p.y + lp.y - (vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0);
            c.layout(left, top, left + w, top + h);
        }
    }

    /** A child's place on the map: point (may be null), pixel offset (x, y) and alignment (Gravity bits). */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public GeoPoint point;
        public int x, y, align;

        public LayoutParams(int width, int height, GeoPoint point, int align) {
            this(width, height, point, 0, 0, align);
        }

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.align = align;
        }
    }
}
