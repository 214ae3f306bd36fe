// Stand-in for the Baidu location SDK's LocationClient (a device): while started it hands the platform
// LocationManager's last known fix (GPS, else network; null when there is none) to every registered listener
// on the main thread, once right after start() and then every scan span of the option.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable scan = new Runnable() {
        public void run() {
            if (!started) return;
            BDLocation fix = lastFix();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(fix);
            if (started && option.getScanSpan() > 0) main.postDelayed(this, option.getScanSpan());
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener l) { listeners.add(l); }

    public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        if (started) return;
        started = true;
        main.post(scan);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(scan);
    }

    private BDLocation lastFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) return new BDLocation(l.getLatitude(), l.getLongitude());
            } catch (RuntimeException e) {
                // provider missing or not permitted: try the next
            }
        }
        return null;
    }
}
