/*
 * Robolectric tests of the main screen on a 1920x1080 landscape mdpi display: where the start icon
 * leads for each kind of network, how the icons are sized, how WifiStateReceiver classifies the
 * phone's address, the Wi-Fi broadcast, the help screen, the storage permission flow and the
 * camera screen's gallery buttons. setPhoneAddress sets the connection info of the application's
 * WifiManager, and every network result below follows from that. startMain clears the activities
 * the setup itself started, so getNextStartedActivity afterwards returns only what a click
 * started. WelcomeActivity.mWifiID and the JH_App folders are static, so their values outlive each
 * test.
 */
package com.sm.polaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joyhonest.jh_ui.JH_App;
import com.joyhonest.jh_ui.PlayActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainScreenTest {

	/** Gives the phone this Wi-Fi address, or none. The camera host is 127.0.0.1 (pom.xml). */
	static void setPhoneAddress(String address) throws Exception {
		// A fresh info carries no address, so passing null leaves the phone with no address;
		// getNetworkKind then gives 0 and isWifiConnected gives false.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (address != null)
			shadowOf(info).setInetAddress(InetAddress.getByName(address));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setting up MainActivity already starts the permission request (see the permission test),
		// so it is dropped here; otherwise a click's intent would come second.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/**
	 * Gives the activity that tapping the start icon starts, or null when the tap starts none.
	 */
	private static Intent clickStart(String address) throws Exception {
		setPhoneAddress(address);
		MainActivity main = startMain();
		main.findViewById(R.id.starticonv).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void startOpensTheScreenOfTheNetworkThePhoneIsOn() throws Exception {
		assertEquals(NewlibStartActivity.class.getName(), clickStart("127.0.0.9").getComponent().getClassName());
		assertEquals(PlayActivity.class.getName(), clickStart("10.0.0.9").getComponent().getClassName());
		assertNull(clickStart(null));
		// After these clicks JH_App holds the app's folders, so the other camera's screens save
		// where FileManageSys keeps files.
		assertEquals(FileManageSys.get_snapshot_path(), JH_App.mSnapshotPath);
		assertEquals(FileManageSys.getJhSdRecordPath(), JH_App.mSdRecordPath);
	}

	@Test
	public void iconsAreSizedFromTheScreenAndShowTheirImages() {
		MainActivity main = startMain();
		ImageView start = main.findViewById(R.id.starticonv);
		ImageView help = main.findViewById(R.id.helpiconv);
		assertEquals(494, start.getLayoutParams().width);
		assertEquals(126, start.getLayoutParams().height);
		// The start icon's bottom edge, its topMargin plus its height of 126, lands at 1036 on the
		// 1080 high screen, which makes the topMargin 910.
		assertEquals(1036, ((RelativeLayout.LayoutParams) start.getLayoutParams()).topMargin + 126);
		assertEquals(271, help.getLayoutParams().width);
		assertEquals(97, help.getLayoutParams().height);
		assertNotNull(start.getDrawable());
		assertNotNull(help.getDrawable());
	}

	@Test
	public void getNetworkKindComparesTheFirstThreeNumbersWithTheCameraHost() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		setPhoneAddress("127.0.0.200");
		assertEquals(1, WifiStateReceiver.getNetworkKind(context));
		assertTrue(WifiStateReceiver.isWifiConnected(context));
		setPhoneAddress("127.0.1.1");
		assertEquals(2, WifiStateReceiver.getNetworkKind(context));
		// The same numbers in another order still give 2, so the numbers are compared by position,
		// not as a set.
		setPhoneAddress("1.0.0.127");
		assertEquals(2, WifiStateReceiver.getNetworkKind(context));
		setPhoneAddress(null);
		assertEquals(0, WifiStateReceiver.getNetworkKind(context));
		assertFalse(WifiStateReceiver.isWifiConnected(context));
	}

	@Test
	public void wifiStateBroadcastKeepsTheStateCurrent() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		// The broadcast is only queued on the paused main looper; idling delivers it before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WifiManager.WIFI_STATE_DISABLED, WelcomeActivity.mWifiID);
	}

	@Test
	public void helpOpensTheHelpText() {
		MainActivity main = startMain();
		main.findViewById(R.id.helpiconv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Robolectric records the started intent but does not run the activity, so the help screen
		// is built from that intent.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// The help screen's own view is the first child of android.R.id.content, and it is
		// expected to be a TextView.
		TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());
	}

	@Test
	public void eachResumeAsksForStoragePermissionsWithRationaleAndSettings() {
		// startMain is not used, since the permission request it would clear is what this test
		// reads.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

		// Refused before: the rationale dialog, whose retry asks again.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", true);
		Robolectric.buildActivity(PermissionActivity.class, request).setup();
		// The title is the one the app gives its rationale dialog.
		AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("友好提醒", shadowOf(rationale).getTitle().toString());
		// The positive button retries, and idling lets that retry start a new PermissionActivity
		// from the main screen.
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		request = shadowOf(main).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

		// Always denied: AndPermission's settings.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", false);
		PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
		String[] permissions = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
		// Both results are denied while no rationale is to be shown, the case of a permission
		// refused for good, so the request ends in the app's system settings page.
		asking.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void cameraScreenOpensThePhoneGalleries() {
		// Built on its own, without the main screen or a network check.
		NewlibStartActivity screen = Robolectric.buildActivity(NewlibStartActivity.class).setup().get();
		assertEquals("Photos", ((Button) screen.findViewById(R.id.localphoto)).getText().toString());
		screen.findViewById(R.id.localvideo).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocalScanImageActivity.class.getName(), intent.getComponent().getClassName());
		// The default given is true, so false proves the video button sets the extra itself.
		assertFalse(intent.getBooleanExtra("isPhoto", true));
	}
}
