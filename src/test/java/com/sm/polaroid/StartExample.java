/*
 * Takes the intent WelcomeActivity starts and builds MainActivity from it, since Robolectric
 * records started activities without running them. It then idles the main looper so posted work is
 * done before the view tree is printed depth first and the decor view is drawn into a bitmap of
 * its own laid-out size.
 */
package com.sm.polaroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, prints the views of the screen it opens and writes its
 * picture to target/main-screen.png. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.sm.polaroid", WelcomeActivity.class.getName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		System.out.println(main.getClass().getSimpleName() + " shows:");
		print(root, "  ");
		// The decor view's size comes from the 1920x1080 mdpi qualifiers, so the picture has that
		// size.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		// The path is relative to the working directory, and its target folder must already exist,
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/main-screen.png");
	}

	private static void print(View view, String indent) {
		int[] position = new int[2];
		// getLocationOnScreen gives window coordinates, unlike getLeft and getTop, which are
		// relative to the parent.
		view.getLocationOnScreen(position);
		// Views without an id hold View.NO_ID (-1) and print "-", since they have no resource name
		// to look up.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
		System.out.println(indent + id + " " + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
				+ view.getHeight() + " at " + position[0] + "," + position[1]);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
