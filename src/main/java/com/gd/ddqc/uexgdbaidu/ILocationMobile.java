/*
 * Single-method callback that hands its implementer one string of location data.
 */
package com.gd.ddqc.uexgdbaidu;

public interface ILocationMobile {
	void onLocationMobile(String data);
}
