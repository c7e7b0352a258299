package com.welmerel.bizcal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Connectivity check before the app goes online (weather, holidays, attachments, sync).
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** True when the device has a network connection that reaches the internet. */
	@SuppressWarnings("deprecation")
	public static boolean checkNetworkConnection(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = manager.getActiveNetwork();
			if (network == null) {
				return false;
			}
			NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
			return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
