/*
 * Helpers for the analytics classes: MD5 hashing, a timestamp, a per-install token kept in
 * SharedPreferences, recursive deletion, and the network type.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

final class AnalyticsUtil {

	/** 各字符串依次拼接后的md5 */
	static String md5(String[] parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (String part : parts) {
				// Parts are hashed back to back, so {"ab","c"} and {"a","bc"} give the same hash;
				// a null part is hashed as the text null.
				md.update(String.valueOf(part).getBytes("UTF-8"));
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Two lowercase hex digits per byte give a 32-character string; any failure
				// returns null instead.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 当前时间，new Date(String)可读回 */
	static String getCurrentTime() {
		// Locale.US keeps the digits and format fixed whatever the device locale.
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
	}

	/** 本设备上本应用的标识，生成一次后存在prefs中 */
	static String getSoftToken(Context context, String appKey, String prefs) {
		SharedPreferences sp = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
		String token = sp.getString("softToken", null);
		// A random UUID makes the token differ per install; once saved, it is reused until the
		// prefs are cleared.
		if (token == null) {
			token = md5(new String[] { appKey, UUID.randomUUID().toString() });
			sp.edit().putString("softToken", token).commit();
		}
		return token;
	}

	/** 删除dir下的一切，root本身和keep目录除外 */
	static void deleteFiles(File dir, String root, String keep) {
		// A directory whose path equals keep is skipped along with everything under it. Paths are
		// compared as plain strings. Children go first, so each directory is empty when it is
		// deleted.
		if (dir.getPath().equals(keep)) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child, root, keep);
			}
		}
		if (!dir.getPath().equals(root)) {
			dir.delete();
		}
	}

	/** 网络类型，Wi-Fi时为"WIFI" */
	static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
	}
}
