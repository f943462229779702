package com.logic.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * Width and height in pixels. With real true the whole display is measured, system bars
	 * included; otherwise the part an app's window can use.
	 */
	public static int[] getScreenSize(Context context, boolean real) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		if (real)
			display.getRealMetrics(metrics);
		else
			display.getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
