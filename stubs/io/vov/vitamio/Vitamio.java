/*
 * Stand-in for Vitamio, a native video player library that no registry serves. The app plays
 * its videos with Android's VideoView; this only answers the start-up check.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
