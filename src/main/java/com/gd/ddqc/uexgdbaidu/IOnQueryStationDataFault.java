/*
 * Single-method callback that reports one string of data to its implementer.
 */
package com.gd.ddqc.uexgdbaidu;

public interface IOnQueryStationDataFault {

	void onQueryStationDataFault(String data);
	
}
