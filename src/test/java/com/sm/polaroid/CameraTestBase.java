package com.sm.polaroid;

import static com.sm.polaroid.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.sm.adapter.ScanAdapter;
import com.sm.polaroidsdcard.ScanSDcard;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Tests of the card: the phone on the camera's Wi-Fi, the camera's stand-in serving a card folder. */
abstract class CameraTestBase {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	HttpServer camera;
	private final List<ActivityController<ScanSDcard>> opened = new ArrayList<>();

	@Before
	public void connectToTheCamera() throws Exception {
		MainActivity.width = 1920;
		MainActivity.height = 1080;
		WelcomeActivity.mWifiID = 3;
		MainScreenTest.setPhoneAddress("127.0.0.5");
		ScanAdapter.picList.clear();
		camera = TestSupport.startCamera(card.getRoot());
	}

	/** Closes the card screens, so that no late thumbnail lays them out in the next test. */
	@After
	public void stopTheCamera() {
		for (ActivityController<ScanSDcard> screen : opened)
			screen.pause().stop().destroy();
		if (camera != null)
			camera.stop(0);
	}

	ScanSDcard show(Intent intent) {
		ActivityController<ScanSDcard> screen = Robolectric.buildActivity(ScanSDcard.class, intent);
		opened.add(screen);
		return screen.setup().get();
	}

	/** Opens the card's photos or videos from the camera's screen, as the user does. */
	ScanSDcard openCard(boolean photos) throws Exception {
		NewlibStartActivity start = Robolectric.buildActivity(NewlibStartActivity.class).setup().get();
		start.findViewById(photos ? R.id.sdphoto : R.id.sdvideo).performClick();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		return show(shadowOf(start).getNextStartedActivity());
	}

	static GridView grid(ScanSDcard screen) {
		return screen.findViewById(R.id.photo_files_grid_view);
	}
}
