/*
 * A Handler that runs its messages on the looper it is given.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * 统计线程在主线程上的Handler
 */
final class MainHandler extends Handler {

	MainHandler(AnalyticsThread thread, Looper looper) {
		super(looper);
	}
}
