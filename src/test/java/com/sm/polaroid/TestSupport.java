package com.sm.polaroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import camera.CameraStandIn;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Helpers of the tests. */
class TestSupport {

	/** A real picture, PNG or JPEG by its name. */
	static File picture(String path, int width, long modified) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(
					path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(modified);
		return file;
	}

	/** A file of size bytes. */
	static File file(String path, int size) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	/** The camera's stand-in serving card, where camera.host points. */
	static HttpServer startCamera(File card) throws IOException {
		return CameraStandIn.start(card, Integer.parseInt(WifiStateReceiver.CAMERA_HOST.split(":")[1]));
	}

	/** Runs the main thread's tasks until the condition holds, for at most ten seconds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lays the grid out and gives the view of the item at position. */
	static View item(GridView grid, int position) {
		View root = grid.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1920, 1080);
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Taps the item at position, as the user does. */
	static View tap(GridView grid, int position) {
		View item = item(grid, position);
		grid.performItemClick(item, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}
}
