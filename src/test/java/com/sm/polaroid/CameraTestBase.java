package com.sm.polaroid;

import static com.sm.polaroid.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.sm.adapter.ScanAdapter;
import com.sm.polaroidsdcard.ScanSDcard;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** Tests of the card: the phone on the camera's Wi-Fi, the camera's stand-in serving a card folder. */
abstract class CameraTestBase {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	HttpServer camera;

	@Before
	public void connectToTheCamera() throws Exception {
		MainActivity.width = 1920;
		MainActivity.height = 1080;
		WelcomeActivity.mWifiID = 3;
		MainScreenTest.setPhoneAddress("127.0.0.5");
		ScanAdapter.picList.clear();
		camera = TestSupport.startCamera(card.getRoot());
	}

	@After
	public void stopTheCamera() {
		if (camera != null)
			camera.stop(0);
	}

	/** Opens the card's photos or videos from the camera's screen, as the user does. */
	static ScanSDcard openCard(boolean photos) throws Exception {
		NewlibStartActivity start = Robolectric.buildActivity(NewlibStartActivity.class).setup().get();
		start.findViewById(photos ? R.id.sdphoto : R.id.sdvideo).performClick();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ScanSDcard.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	static GridView grid(ScanSDcard screen) {
		return (GridView) screen.findViewById(R.id.photo_files_grid_view);
	}
}
