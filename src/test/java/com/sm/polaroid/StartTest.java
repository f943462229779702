/*
 * Checks in one run what launching WelcomeActivity does: it records the Wi-Fi state, starts
 * MainActivity and finishes, creates the four folders, initializes ImageLoader and leaves
 * MyApplication able to play its sounds.
 */
package com.sm.polaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherRecordsWifiOpensMainScreenAndFoldersExist() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertEquals(WifiManager.WIFI_STATE_ENABLED, WelcomeActivity.mWifiID);
		// The folder's path is the failure message, so a failed check names the folder that is
		// missing.
		for (String folder : new String[] { FileManageSys.get_snapshot_path(), FileManageSys.get_record_path(),
				FileManageSys.get_sdsnapshot_path(), FileManageSys.get_sdrecord_path() })
			assertTrue(folder, new File(folder).isDirectory());
		assertTrue(ImageLoader.getInstance().isInited());
		// There is no assertion here: the test fails only if playing sound 1, 2 or 3 throws.
		for (int sound = 1; sound <= 3; sound++)
			MyApplication.playSound(sound, 0);
	}
}
