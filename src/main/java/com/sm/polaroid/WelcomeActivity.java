package com.sm.polaroid;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

/**
 * The launcher: records the Wi-Fi state, opens the main screen and finishes.
 */
public class WelcomeActivity extends BaseActivity
{
	/**
	 * The WifiManager state; 3 (WIFI_STATE_ENABLED) lets the card screens talk to the camera.
	 * WifiStateReceiver keeps it current.
	 */
	public static int mWifiID = 0;
	/** Last reply of a camera request. */
	public static String cameraReply;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiID = wifiManager.getWifiState();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
