/*
 * Single-method callback that passes one string of data to its implementer.
 */
package com.gd.ddqc.uexgdbaidu;

public interface IOnMapLoadSearchCallback {

	void onMapLoadSearchCallback(String data);
	
}
