/*
 * Forwards a message to Android's debug log under the given tag.
 */
package com.peltanex;

import android.util.Log;

public class LogUtil {
	public static void debug(String tag, String logContent) {
		
		Log.d(tag, logContent);
	
	}
}
