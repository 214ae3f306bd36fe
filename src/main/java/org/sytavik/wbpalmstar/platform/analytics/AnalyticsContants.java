/*
 * Holds the SharedPreferences file name shared by the analytics classes.
 */
package org.sytavik.wbpalmstar.platform.analytics;

final class AnalyticsContants {

	/** 统计数据的本地存储 */
	static final String PREFS_NAME = "analytics";
}
