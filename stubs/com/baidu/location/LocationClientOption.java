// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options set; LocationClient uses the
// scan span (ms between fixes; 0 or less: one fix).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps, poiExtraInfo, cacheDisabled;
    String coorType, serviceName, addrType;
    private int scanSpan;

    public void setOpenGps(boolean open) { openGps = open; }

    public void setCoorType(String type) { coorType = type; }

    public void setScanSpan(int ms) { scanSpan = ms; }

    public int getScanSpan() { return scanSpan; }

    public void setServiceName(String name) { serviceName = name; }

    public void setPoiExtraInfo(boolean on) { poiExtraInfo = on; }

    public void setAddrType(String type) { addrType = type; }

    public void disableCache(boolean disable) { cacheDisabled = disable; }
}
