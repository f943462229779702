/*
 * Drives downloads from the camera's card through ScanSDcard, against the HTTP server
 * CameraTestBase serves from a temporary card folder. The tests check that a video arrives with
 * its .jpg preview and plays, and that queued downloads run one at a time with one cancelled. They
 * also check that a cut-off transfer leaves no file and that an existing photo can be replaced and
 * opened. The last test checks that a small file, or a name leaving the download folder, is
 * refused.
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
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sm.adapter.ScanAdapter;
import com.sm.polaroidsdcard.ScanSDcard;
import com.sm.polaroidsdcard.SdPhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends CameraTestBase {
	/** Taps the item, then the button or list entry of the dialog that opens. */
	private static void choose(GridView grid, int position, int which) {
		tap(grid, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// AlertDialog's button constants are negative, BUTTON_NEGATIVE being -2, while list
		// entries count from 0, so the sign picks a button or an entry.
		if (which < 0)
			dialog.getButton(which).performClick();
		else
			shadowOf(dialog).clickOnItem(which);
		// The reset makes the next getLatestDialog return only a dialog opened after this one;
		// idling then runs the main-thread work the click posted.
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String state(GridView grid, int position) {
		// Reads the load-state text that ScanAdapter.getView wrote for that cell.
		return ((TextView) TestSupport.item(grid, position).findViewById(R.id.loadstate)).getText().toString();
	}

	@Test
	public void videoArrivesWholeWithItsPreviewAndPlays() throws Exception {
		File video = file(card.getRoot() + "/video/v1.mp4", 300_000);
		File preview = picture(card.getRoot() + "/video/v1.jpg", 30, 1_000_000L);
		ScanSDcard screen = openCard(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 1);

		// On a video item the negative button starts the download.
		choose(grid, 0, AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> "Download complete!".equals(ShadowToast.getTextOfLatestToast()));
		File copy = new File(FileManageSys.get_sdrecord_path() + "v1.mp4");
		assertEquals(video.length(), copy.length());
		assertEquals(preview.length(), new File(FileManageSys.get_sdrecord_path() + "v1.jpg").length());
		assertEquals("Downloaded", state(grid, 0));
		// After the download the screen starts MyVideoPlayer on the downloaded copy.
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(copy.getPath(), player.getStringExtra("video path"));
	}

	@Test
	public void queuedDownloadsRunOneAtATimeAndOneIsCancelled() throws Exception {
		for (String name : new String[] { "v1", "v2", "v3" }) {
			file(card.getRoot() + "/video/" + name + ".mp4", 5000);
			file(card.getRoot() + "/video/" + name + ".jpg", 100);
		}
		// The first video waits until released, so the others stay queued behind it.
		CountDownLatch release = new CountDownLatch(1);
		camera.createContext("/get_record.cgi", exchange -> {
			// Keeps just the path value, so path=/video/v1.mp4&user=... gives /video/v1.mp4.
			String path = exchange.getRequestURI().getQuery().replaceAll("path=([^&]*).*", "$1");
			try {
				// The hold lasts at most 10 seconds, after which v1 is served anyway.
				if (path.endsWith("v1.mp4"))
					release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			byte[] body = Files.readAllBytes(new File(card.getRoot(), path).toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		ScanSDcard screen = openCard(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++)
			choose(grid, i, AlertDialog.BUTTON_NEGATIVE);
		// A queued item already shows 0%, which means load mode 2 with no progress.
		assertEquals("0%", state(grid, 2));
		// List entry 0 on a queued item cancels it, and it returns to Not downloaded.
		choose(grid, 2, 0);
		assertEquals("Not downloaded", state(grid, 2));

		release.countDown();
		waitUntil(() -> "Download complete!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5000, new File(FileManageSys.get_sdrecord_path() + "v1.mp4").length());
		assertEquals(5000, new File(FileManageSys.get_sdrecord_path() + "v2.mp4").length());
		// The cancelled v3 is never written.
		assertFalse(new File(FileManageSys.get_sdrecord_path() + "v3.mp4").exists());
		assertEquals("Not downloaded", state(grid, 2));
	}

	@Test
	public void brokenTransferFailsAndLeavesNothing() throws Exception {
		file(card.getRoot() + "/video/v1.mp4", 5000);
		file(card.getRoot() + "/video/v1.jpg", 100);
		// The camera promises the whole video but stops after 2000 bytes.
		camera.createContext("/get_record.cgi", exchange -> {
			// The .jpg request promises 100 bytes and gets all 100; only the .mp4 is cut, at 2000
			// of 5000.
			int length = exchange.getRequestURI().getQuery().contains(".mp4") ? 5000 : 100;
			exchange.sendResponseHeaders(200, length);
			exchange.getResponseBody().write(new byte[Math.min(length, 2000)]);
			exchange.close();
		});
		ScanSDcard screen = openCard(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		choose(grid, 0, AlertDialog.BUTTON_NEGATIVE);
		// The complete toast still comes; the error toast and the state show that the download
		// failed.
		waitUntil(() -> "Download complete!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("error file!"));
		assertEquals("Not downloaded", state(grid, 0));
		assertFalse(new File(FileManageSys.get_sdrecord_path() + "v1.mp4").exists());
		// The whole preview arrived, yet it is removed along with the broken video.
		assertFalse(new File(FileManageSys.get_sdrecord_path() + "v1.jpg").exists());
		// No player starts for a failed video.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void downloadedPhotoIsReplacedAndOpens() throws Exception {
		File photo = file(card.getRoot() + "/photo/p1.jpg", 4000);
		// A 10-byte copy already sits where p1.jpg downloads to, so the download asks before
		// replacing it.
		File copy = file(FileManageSys.get_sdsnapshot_path() + "p1.jpg", 10);
		ScanSDcard screen = openCard(true);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 1);

		// For a photo, list entry 0 downloads and entry 1 opens.
		choose(grid, 0, 0);
		AlertDialog replace = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Replace existing file?", shadowOf(replace).getMessage().toString());
		// The negative button here confirms the replace.
		replace.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> "Download complete!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(photo.length(), copy.length());

		choose(grid, 0, 1);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals("file://" + copy.getPath(), view.getData().toString());
	}

	@Test
	public void smallFileAndOutsideNameReportAnError() throws Exception {
		// A 500-byte photo is refused, while 4000-byte photos download in the other tests.
		file(card.getRoot() + "/photo/small.jpg", 500);
		ScanSDcard screen = openCard(true);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		choose(grid, 0, AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> ShadowToast.showedToast("error file!"));
		assertEquals("Not downloaded", state(grid, 0));
		assertFalse(new File(FileManageSys.get_sdsnapshot_path() + "small.jpg").exists());

		// A camera that names a file outside the download folder.
		ShadowToast.reset();
		// The item list is static, so the first listing is cleared before the next screen fills
		// it.
		ScanAdapter.picList.clear();
		file(card.getRoot() + "/photo/x.jpg", 4000);
		// A 10-byte file one folder above the download folder, where ../x.jpg would land.
		File outside = file(FileManageSys.get_sdsnapshot_path() + "../x.jpg", 10);
		// The list is set directly, skipping NewlibStartActivity's fetch, and names x.jpg as
		// ../x.jpg.
		MyApplication.minfoPhoto = new Gson().fromJson(
				"{\"result\":1,\"snapshot\":[{\"path\":\"/photo/x.jpg\",\"name\":\"../x.jpg\"}]}", SdPhotoInfo.class);
		ScanSDcard evil = show(new Intent().putExtra(ScanSDcard.SCAN_PHOTO, true));
		GridView evilGrid = grid(evil);
		waitUntil(() -> evilGrid.getAdapter().getCount() == 1);
		choose(evilGrid, 0, AlertDialog.BUTTON_NEGATIVE);
		// Checked with no wait: the refusal is shown once the tap's main-thread work has run.
		assertEquals("error file!", ShadowToast.getTextOfLatestToast());
		// The file above the folder keeps its 10 bytes.
		assertEquals(10, outside.length());
		assertEquals("Not downloaded", state(evilGrid, 0));
	}
}
