/*
 * Map marker that carries one record's text fields next to its GeoPoint, so a tapped or looked-up
 * marker can report them back. MapUtillity fills the station group or the POI or hall group,
 * depending on the source.
 */
package com.gd.ddqc.uexgdbaidu;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MarkItem extends OverlayItem {

	public String equipNum1;
	public String freeCount1;
	public String equipNum2;
	public String freeCount2;

	public String shortDistance;

	public String statusCode;
	public String stationNo;
	public String stationName;

	public String latItude;
	public String longItude;
	public String sumCount;

	public String stationAddr;

	public String address;
	public String postCode;
	public String ePoiType;
	public String name;
	public String phone;
	public String uid;
	public String latitude;
	public String longitude;
	public String city;
	public String hallId;
	public String hallName;
	public String companyName;
	public String mobileNum;
	public String distance;

	/**
	 * The parsers pass null for title and snippet.
	 */
	public MarkItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

}
