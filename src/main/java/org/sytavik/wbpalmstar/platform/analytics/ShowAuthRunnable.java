/*
 * An update prompt built on UpdatePromptRunnable with forced set to false, so the update can be
 * put off.
 */
package org.sytavik.wbpalmstar.platform.analytics;

/**
 * 非强制增量更新的提示框：可以稍后再更新
 */
final class ShowAuthRunnable extends UpdatePromptRunnable {

	ShowAuthRunnable(AnalyticsThread thread, UpdateInfo info, String newAppUrl) {
		super(thread, newAppUrl, info);
		forced = false;
	}
}
