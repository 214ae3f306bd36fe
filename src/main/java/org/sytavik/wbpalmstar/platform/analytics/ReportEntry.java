/*
 * The counted event for one name and event pair, filled in by onEvent.
 */
package org.sytavik.wbpalmstar.platform.analytics;

/**
 * 插件上报的一条事件统计
 */
final class ReportEntry {

	String type;

	String event;

	int count;

	String params;
}
