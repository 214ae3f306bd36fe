package com.gd.ddqc.uexgdbaidu;

/**
 * Receives a position as doubles, with longitude first and latitude second.
 */
public interface LocationCallback {
	void onLocationed(double longitude, double latitude);
}
