package com.gd.ddqc.uexgdbaidu;

/**
 * Receives a position as doubles, with latitude first and longitude second.
 */
public interface LocationCallback {
	void onLocationed(double latItude, double longItude);
}
