/*
 * Converts between map data and JSON text: station and hall or POI marker lists are parsed from a
 * "markInfo" array into MarkItem objects, and stations and Baidu POI search results are written
 * back out as JSON. Coordinates travel as decimal degrees in JSON and as degrees times one million
 * inside GeoPoint. The station writer uses the station parser's keys, and each POI object written
 * carries the keys that the POI branch of parseMarkItemJsonOther reads.
 */
package com.gd.ddqc.uexgdbaidu;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtillity {

	/**
	 * Returns null if the text can't be parsed or has no "markInfo" array, since itemArray is
	 * still unset when that throws. Otherwise it returns a list, possibly empty, holding only the
	 * entries that parsed.
	 */
	public static ArrayList<MarkItem> parseMarkJson(String propsStr) {
		ArrayList<MarkItem> itemArray = null;
		try {
			JSONObject jsonObj = new JSONObject(propsStr);
			JSONArray jsonArray = jsonObj.getJSONArray("markInfo");
			int count = jsonArray.length();
			itemArray = new ArrayList<MarkItem>(count);

			for (int i = 0; i < count; i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				// A non-object entry or a non-numeric freeCount gives null and is skipped.
				MarkItem item = parseJsonToStation(obj);
				if (item != null) {
					itemArray.add(item);
				}
			}
			return itemArray;
		} catch (Exception e) {
			e.printStackTrace();
			return itemArray;
		}
	}

	/**
	 * Every listed key must be present, and both free counts must parse as integers, or it returns
	 * null; getString also returns numbers as their text. Example: freeCount1 "3" and freeCount2
	 * "2" give a sum of 5, stored in sumCount after the label text.
	 */
	public static MarkItem parseJsonToStation(JSONObject obj) {

		MarkItem item = null;

		try {
			String statusCode = obj.getString("statusCode");
			String stationNo = obj.getString("stationNo");
			String stationName = obj.getString("stationName");
			String equipNum1 = obj.getString("equipNum1");
			String freeCount1 = obj.getString("freeCount1");
			String equipNum2 = obj.getString("equipNum2");
			String freeCount2 = obj.getString("freeCount2");
			String shortDistance = obj.getString("shortDistance");
			String stationAddr = obj.getString("stationAddr");

			double latitude = obj.getDouble("latItude");
			double longitude = obj.getDouble("longItude");
			// Degrees are scaled by 1E6 and truncated toward zero to fit GeoPoint's integers: 31.5
			// becomes 31500000.
			GeoPoint point = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			int free1=Integer.parseInt(freeCount1);
			int free2=Integer.parseInt(freeCount2);
			int sum=free1+free2;
			String sumCount="充电桩空闲数："+sum;
			item = new MarkItem(point, null, null);
			item.stationNo = stationNo;
			item.stationName = stationName;
			item.equipNum1 = equipNum1;
			item.freeCount1 = freeCount1;
			item.equipNum2 = equipNum2;
			item.freeCount2 = freeCount2;
			item.shortDistance = shortDistance;
			item.statusCode = statusCode;
			item.sumCount = sumCount;
			item.stationAddr = stationAddr;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return item;
	}

	/**
	 * Uses the same keys parseJsonToStation reads, including "latItude" and "longItude", so the
	 * output can be parsed back. 39915123 becomes 39.915123.
	 */
	public static String stationJsonString(MarkItem markItem) {
		JSONObject res = new JSONObject();
		try {
			// JSONObject.put with a null value drops the key, so a null field is missing from the
			// output; sumCount is not written.
			res.put("stationNo", markItem.stationNo);
			res.put("stationName", markItem.stationName);
			res.put("longItude", markItem.getPoint().getLongitudeE6() / 1E6);
			res.put("latItude", markItem.getPoint().getLatitudeE6() / 1E6);
			res.put("equipNum1", markItem.equipNum1);
			res.put("freeCount1", markItem.freeCount1);
			res.put("equipNum2", markItem.equipNum2);
			res.put("freeCount2", markItem.freeCount2);
			res.put("shortDistance", markItem.shortDistance);
			res.put("statusCode", markItem.statusCode);
			res.put("stationAddr", markItem.stationAddr);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("json 转换错误");
		}
		return res.toString();
	}
	
	/**
	 * Writes the paging counts and a "list" array of converted POIs; a null POI list gives an
	 * empty array.
	 */
	public static String poiSearchFujinJsonString(MKPoiResult result) {
		JSONObject res = new JSONObject();
		try {
			res.put("pageNum", result.getNumPages());
			res.put("currPoiNum", result.getCurrentNumPois());
			res.put("totalPoiNum", result.getNumPois());
			res.put("pageIndex", result.getPageIndex());
			ArrayList<MKPoiInfo> arrayList = result.getAllPoi();
			JSONArray ja = new JSONArray();
			if (arrayList != null) {
				for (MKPoiInfo info : arrayList) {
					ja.put(mkPoiInfo2Json(info));
				}
			}
			res.put("list", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res.toString();
	}

	/**
	 * Quotes are stripped from the name, and a null postCode becomes an empty string so the key is
	 * kept. A null address, city, phone or uid drops its key, and parseMarkItemJsonOther then
	 * rejects the object; name and pt must be non-null.
	 */
	public static JSONObject mkPoiInfo2Json(MKPoiInfo info) {
		JSONObject res = new JSONObject();
		try {
			res.put("address", info.address);
			res.put("city", info.city);
			res.put("ePoiType", info.ePoiType);
			res.put("name", info.name.replace("'", ""));
			res.put("phone", info.phoneNum);
			res.put("postCode", info.postCode == null ? "" : info.postCode);
			res.put("longitude", info.pt.getLongitudeE6() / 1E6);
			res.put("latitude", info.pt.getLatitudeE6() / 1E6);
			res.put("uid", info.uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same shape and null rules as parseMarkJson, but each entry goes through
	 * parseMarkItemJsonOther.
	 */
	public static ArrayList<MarkItem> parseMarkJsonOther(String propsStr) {
		ArrayList<MarkItem> itemArray = null;
		try {
			JSONObject jsonObj = new JSONObject(propsStr);
			JSONArray jsonArray = jsonObj.getJSONArray("markInfo");
			int count = jsonArray.length();
			itemArray = new ArrayList<MarkItem>(count);
			for (int i = 0; i < count; i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				MarkItem item = parseMarkItemJsonOther(obj);
				if (item != null) {
					itemArray.add(item);
				}
			}
			return itemArray;
		} catch (Exception e) {
			e.printStackTrace();
			return itemArray;
		}
	}

	/**
	 * Both branches need every key they read, with plain "latitude" and "longitude" keys, or they
	 * return null; a null entry also gives null. Without "uid", the entry is a hall with hallId,
	 * companyName, mobileNum and distance.
	 */
	public static MarkItem parseMarkItemJsonOther(JSONObject obj) {
		MarkItem item = null;
		try {
			// A "uid" key selects the POI branch.
			if(obj.has("uid")){
				String uid = obj.getString("uid");
				String phone = obj.getString("phone");
				String address = obj.getString("address");
				String name = obj.getString("name");
				String ePoiType = obj.getString("ePoiType");
				String postCode = obj.getString("postCode");
				double latitude = obj.getDouble("latitude");
				double longitude = obj.getDouble("longitude");
				String city = obj.getString("city");
				GeoPoint point = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				item = new MarkItem(point, null, null);
				item.uid = uid;
				item.phone = phone;
				item.address = address;
				item.name = name;
				item.ePoiType = ePoiType;
				item.postCode = postCode;
				item.city = city;
			}else{
				String name = obj.getString("name");
				String hallId = obj.getString("hallId");
				String companyName = obj.getString("companyName");
				String mobileNum = obj.getString("mobileNum");
				String distance = obj.getString("distance");
				double latitude = obj.getDouble("latitude");
				double longitude = obj.getDouble("longitude");
				GeoPoint point = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				item = new MarkItem(point, null, null);
				item.name = name;
				item.hallId = hallId;
				item.companyName = companyName;
				item.mobileNum = mobileNum;
				item.distance = distance;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return item;
	}
}
