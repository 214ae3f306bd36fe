/*
 * Single-method callback that delivers one string payload to its implementer.
 */
package com.gd.ddqc.uexgdbaidu;

public interface IOnMapLoadFinishCallback {

	void onMapLoadFinishCallback(String data);
	
}
