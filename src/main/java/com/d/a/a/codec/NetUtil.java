/*
 * Reports whether the device currently has an active network that is connected, using the platform
 * connectivity service.
 */
package com.d.a.a.codec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** Whether the device has a connected network. */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives false, and so does having no active network.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
