/*
 * Robolectric tests of ScanSDcard, the browser of the camera's SD card, against files written into
 * the card folder: listing videos with their download state and thumbnails, deleting marked videos
 * on the camera and the phone, an empty card, Wi-Fi off and a camera that does not answer. card,
 * camera, openCard and grid come from CameraTestBase; openCard(true) is used with the photo folder
 * and openCard(false) with the video folder. Lists and thumbnails load off the main thread, so
 * each test polls with waitUntil, which idles the main looper between checks. Native graphics lets
 * the written pictures decode into real bitmaps.
 */
package com.sm.polaroid;

import static com.sm.polaroid.TestSupport.file;
import static com.sm.polaroid.TestSupport.picture;
import static com.sm.polaroid.TestSupport.tap;
import static com.sm.polaroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sm.adapter.ScanAdapter;
import com.sm.polaroidsdcard.ScanSDcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdCardTest extends CameraTestBase {
	@Test
	public void videosAreListedWithThumbnailsAndDownloadState() throws Exception {
		file(card.getRoot() + "/video/v1.mp4", 3000);
		picture(card.getRoot() + "/video/v1.jpg", 30, 1_000_000L);
		file(card.getRoot() + "/video/v2.mp4", 4000);
		picture(card.getRoot() + "/video/v2.jpg", 30, 1_000_000L);
		// The phone's folder of downloaded videos is used as a prefix of the file names, so it
		// ends with a separator.
		String copies = FileManageSys.get_sdrecord_path();
		file(copies + "v1.mp4", 3000);
		// This copy holds 100 bytes against 4000 on the card, so it counts as an unfinished
		// download.
		File stale = file(copies + "v2.mp4", 100);

		ScanSDcard screen = openCard(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// v1's copy matches the card's size and gets mode 3, while v2 gets mode 1 and its short
		// copy is removed, as the next check shows.
		assertEquals(3, ScanAdapter.picList.get(0).getLoadmode());
		assertEquals(1, ScanAdapter.picList.get(1).getLoadmode());
		assertFalse(stale.exists());

		View item = TestSupport.item(grid, 0);
		assertEquals("Downloaded", ((TextView) item.findViewById(R.id.loadstate)).getText().toString());
		ImageView thumbnail = item.findViewById(R.id.scanimage);
		// Thumbnails go through RoundedBitmapDisplayer, so a RoundedDrawable means the preview was
		// fetched and decoded.
		waitUntil(() -> thumbnail.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void markedVideosAreDeletedOnTheCameraAndThePhone() throws Exception {
		File video = file(card.getRoot() + "/video/v1.mp4", 3000);
		File preview = picture(card.getRoot() + "/video/v1.jpg", 30, 1_000_000L);
		File other = file(card.getRoot() + "/video/v2.mp4", 3000);
		picture(card.getRoot() + "/video/v2.jpg", 30, 1_000_000L);
		File copy = file(FileManageSys.get_sdrecord_path() + "v1.mp4", 3000);
		File cover = file(FileManageSys.get_sdrecord_path() + "v1.jpg", 300);

		ScanSDcard screen = openCard(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// Selection mode must be on, or a tap would not mark the item.
		screen.selectbtn.performClick();
		View item = tap(grid, 0);
		assertEquals(View.VISIBLE, item.findViewById(R.id.selecticon).getVisibility());
		assertTrue(screen.deletebtn.isEnabled());
		// In the dialog that follows, the negative button is the one that goes ahead with the
		// delete.
		screen.deletebtn.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !screen.isSelect);
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(screen.deletebtn.isEnabled());
		// The delete removes the video and its same-named .jpg preview on the card as well as the
		// phone's copy and cover, while the unmarked v2 stays.
		assertFalse(video.exists() || preview.exists() || copy.exists() || cover.exists());
		assertTrue(other.exists());

		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyCardDisablesSelectAndDelete() throws Exception {
		new File(card.getRoot(), "photo").mkdirs();
		// A file where the download folder belongs cannot be listed.
		new File(FileManageSys.get_sdsnapshot_path()).delete();
		// The zero-byte file takes the folder's place.
		file(FileManageSys.get_sdsnapshot_path(), 0);
		ScanSDcard screen = openCard(true);
		// The toast arrives from the background load, hence the polling.
		waitUntil(() -> "SD card is empty!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.selectbtn.isEnabled());
		assertFalse(screen.deletebtn.isEnabled());
	}

	@Test
	public void withWifiOffNothingIsLoaded() throws Exception {
		picture(card.getRoot() + "/photo/p1.jpg", 30, 1_000_000L);
		// 1 is WifiManager.WIFI_STATE_DISABLED; the field is static, so it is set before the
		// screen opens.
		WelcomeActivity.mWifiID = 1;
		ScanSDcard screen = openCard(true);
		// No condition can be polled for work that should never happen, so the test waits a fixed
		// time, runs the queued tasks and then checks that neither a list nor an empty-card toast
		// came.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid(screen).getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void silentCameraOpensNoScreen() throws Exception {
		// The server is stopped at once, so nothing answers on the camera port when the SD photo
		// button is tapped.
		camera.stop(0);
		camera = null;
		NewlibStartActivity start = Robolectric.buildActivity(NewlibStartActivity.class).setup().get();
		start.findViewById(R.id.sdphoto).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The camera does not answer", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
