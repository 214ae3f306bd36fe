// Stand-in for the web engine's MAM callback: lets the authorization screen dismiss the shield.
package org.sytavik.wbpalmstar.platform.mam;

public interface MamCallback {
    void dismissShield();
}
