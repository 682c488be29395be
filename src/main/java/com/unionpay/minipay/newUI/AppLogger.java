/*
 * Static gates around android.util.Log. Each method logs only when the fixed threshold is greater
 * than its level, so output is reduced by lowering the threshold.
 */
package com.unionpay.minipay.newUI;

import android.util.Log;

import java.io.IOException;

/**
 * 日志处理
 */
public class AppLogger {
	/**
	 * A level logs when threshold exceeds it: at 6, levels 1 to 5 all pass; at 4, only error, warn
	 * and info.
	 */
	private static int threshold = 6;
	private static int errorLevel = 1;
	private static int warnLevel = 2;
	private static int infoLevel = 3;
	private static int debugLevel = 4;
	private static int verboseLevel = 5;

	public static void error(String tag, String msg) {
		if (threshold > errorLevel)
			Log.e(tag, msg);
	}

	/**
	 * Uses the same gate as error(tag, msg) and passes the exception on, so Log also prints its
	 * stack trace.
	 */
	public static void error(String tag, String msg, IOException e) {
		if (threshold > errorLevel)
			Log.e(tag, msg, e);
	}

	public static void warn(String tag, String msg) {
		if (threshold > warnLevel)
			Log.w(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (threshold > infoLevel)
			Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (threshold > debugLevel)
			Log.d(tag, msg);
	}
}
