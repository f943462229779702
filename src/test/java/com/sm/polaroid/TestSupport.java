package com.sm.polaroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.util.function.BooleanSupplier;

/** Helpers of the tests. */
class TestSupport {

	/** Runs the main thread's tasks until the condition holds, for at most ten seconds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lays the grid out and taps the item at position, as the user does. */
	static View tap(GridView grid, int position) {
		View root = grid.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1920, 1080);
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(item, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}
}
