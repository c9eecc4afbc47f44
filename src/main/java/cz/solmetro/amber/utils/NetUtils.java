/*
 * Checks connectivity through the system ConnectivityManager and its active network.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers.
 */
public final class NetUtils {
	private NetUtils() {
	}

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as offline instead of throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active; a network that is still
		// connecting counts as offline.
		return info != null && info.isConnected();
	}
}
