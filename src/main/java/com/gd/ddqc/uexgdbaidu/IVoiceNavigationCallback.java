/*
 * Single-method callback whose implementer receives one string of data.
 */
package com.gd.ddqc.uexgdbaidu;

public interface IVoiceNavigationCallback {
	public void onYuYinDaohang(String data);
}
