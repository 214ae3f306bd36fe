/*
 * Mutable holder for an update download's URL, resume flag and progress counts.
 */
package org.sytavik.wbpalmstar.platform.analytics;

/**
 * 更新包的下载信息
 */
final class UpdateInfo {

	String url;

	boolean resume;

	int downloaded;

	int totalSize;

	UpdateInfo(AnalyticsThread thread) {
	}
}
