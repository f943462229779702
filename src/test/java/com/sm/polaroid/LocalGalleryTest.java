/*
 * Exercises LocalScanImageActivity on the phone's photo and video folders from FileManageSys. The
 * tests cover which files are listed and in what order, and the empty-folder message. They also
 * cover opening a photo in ImagePagerActivity or a video in MyVideoPlayer, and deleting marked
 * videos with their pictures. Pictures are made with a given width and modification time.
 */
package com.sm.polaroid;

import static com.sm.polaroid.TestSupport.file;
import static com.sm.polaroid.TestSupport.picture;
import static com.sm.polaroid.TestSupport.tap;
import static com.sm.polaroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sm.adapter.LocalScanAdapter;

import org.junit.Before;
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
public class LocalGalleryTest {

	/**
	 * Fixes MainActivity's static screen size before each screen is built, as CameraTestBase does
	 * for the card.
	 */
	@Before
	public void screenSize() {
		MainActivity.width = 1920;
		MainActivity.height = 1080;
	}

	private static LocalScanImageActivity open(boolean isPhoto) {
		// The isPhoto extra picks the photo folder when true and the video folder when false, as
		// NewlibStartActivity passes it.
		return Robolectric.buildActivity(LocalScanImageActivity.class,
				new Intent().putExtra("isPhoto", isPhoto)).setup().get();
	}

	private static GridView grid(LocalScanImageActivity screen) {
		return screen.findViewById(R.id.photo_files_grid_view);
	}

	@Test
	public void photosAreListedNewestFirstAndOpenInThePager() throws Exception {
		String folder = FileManageSys.get_snapshot_path();
		picture(folder + "old.jpg", 80, 1_000_000L);
		File newest = picture(folder + "new.png", 60, 9_000_000L);
		// A .txt file is skipped, so the count is 2.
		file(folder + "notes.txt", 0);
		LocalScanImageActivity screen = open(true);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// new.png, modified at 9,000,000 ms against 1,000,000, comes first.
		assertEquals(newest.getAbsolutePath(), ((LocalScanAdapter) grid.getAdapter()).getItemL(0).getFileName());

		tap(grid, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		// The content frame's first child is the image view ImagePagerActivity set as its content.
		ImageView image = (ImageView) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		// Width 60 shows that the pager decoded new.png, not old.jpg at 80.
		assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void emptyOrUnlistableFolderSaysSoAndSelectStaysOff() throws Exception {
		LocalScanImageActivity screen = open(true);
		waitUntil(() -> "No Photo".equals(ShadowToast.getTextOfLatestToast()));
		// With nothing listed, select does not take effect, so delete repeats No Photo.
		screen.findViewById(R.id.select).performClick();
		screen.findViewById(R.id.delete).performClick();
		assertEquals("No Photo", ShadowToast.getTextOfLatestToast());
		// A file where the video folder belongs cannot be listed.
		new File(FileManageSys.get_record_path()).delete();
		file(FileManageSys.get_record_path(), 0);
		// The failed listing reads as No Video, the same as an empty folder.
		open(false);
		waitUntil(() -> "No Video".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void onlyVideosWithAPictureAreListedAndPlay() throws Exception {
		String folder = FileManageSys.get_record_path();
		File cover = picture(folder + "clip1.jpg", 50, 1_000_000L);
		File clip = file(folder + "clip1.mp4", 0);
		// clip2.mp4 has no picture and lone.jpg has no video, so only clip1 is listed.
		file(folder + "clip2.mp4", 0);
		picture(folder + "lone.jpg", 50, 2_000_000L);
		LocalScanImageActivity screen = open(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		// The listed item is the picture; tapping it passes the matching .mp4 as the video path
		// extra.
		assertEquals(cover.getAbsolutePath(), ((LocalScanAdapter) grid.getAdapter()).getItemL(0).getFileName());

		tap(grid, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(clip.getAbsolutePath(), intent.getStringExtra("video path"));
		MyVideoPlayer player = Robolectric.buildActivity(MyVideoPlayer.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(clip.getAbsolutePath(), shadowOf(video).getVideoPath());
	}

	@Test
	public void markedVideosAreDeletedWithTheirPictures() throws Exception {
		String folder = FileManageSys.get_record_path();
		File cover = picture(folder + "a.jpg", 50, 1_000_000L);
		File clip = file(folder + "a.mp4", 0);
		clip.setLastModified(5_000_000L);
		// Covers are at 1,000,000 and 2,000,000 ms but videos at 5,000,000 and 3,000,000; a being
		// at position 0 shows the order follows the video's time.
		File keptCover = picture(folder + "b.jpg", 50, 2_000_000L);
		file(folder + "b.mp4", 0).setLastModified(3_000_000L);
		LocalScanImageActivity screen = open(false);
		GridView grid = grid(screen);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		screen.findViewById(R.id.select).performClick();
		screen.findViewById(R.id.delete).performClick();
		// Delete in select mode with nothing marked asks for a selection.
		assertEquals("Select Video", ShadowToast.getTextOfLatestToast());

		View item = tap(grid, 0);
		// Tapping in select mode marks the item, which shows its image2.
		assertEquals(View.VISIBLE, item.findViewById(R.id.image2).getVisibility());
		screen.findViewById(R.id.delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Tips", shadowOf(dialog).getTitle().toString());
		// Confirming deletes a.jpg and a.mp4 and leaves b in the grid.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(cover.exists());
		assertFalse(clip.exists());
		assertTrue(keptCover.exists());

		// Back finishes the screen.
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}
}
