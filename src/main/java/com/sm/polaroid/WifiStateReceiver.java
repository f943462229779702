package com.sm.polaroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Keeps WelcomeActivity.mWifiID current and tells which network the phone's Wi-Fi is on.
 */
public class WifiStateReceiver extends BroadcastReceiver
{
	/**
	 * The camera's host, or host:port, in every request to it. The system property camera.host
	 * points it at another camera.
	 */
	public static final String CAMERA_HOST = System.getProperty("camera.host", "192.168.1.1");

	@Override
	public void onReceive(Context context, Intent intent)
	{
		WelcomeActivity.mWifiID = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
	}

	/**
	 * 0 when the phone has no Wi-Fi address, 1 when its first three numbers are the camera
	 * host's, 2 on any other network.
	 */
	public static int getNetworkKind(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0)
			return 0;
		// The lowest byte holds the address's first number.
		String network = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
		return CAMERA_HOST.startsWith(network) ? 1 : 2;
	}

	/**
	 * True when the phone is connected to a Wi-Fi network, which gives it an address.
	 */
	public static boolean isWifiConnected(Context context)
	{
		return getNetworkKind(context) != 0;
	}
}
