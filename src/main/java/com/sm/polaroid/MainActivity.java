/*
 * Start screen: it records the screen size in statics that other screens size their views from,
 * initializes JH_App with the four storage paths, and places the start and help icons. On every
 * resume it reads the network kind into mWifiID and asks for storage read and write permission.
 * The start icon then uses mWifiID to choose which screen to open.
 */
package com.sm.polaroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.joyhonest.jh_ui.JH_App;
import com.joyhonest.jh_ui.PlayActivity;
import com.logic.utils.ScreenUtils;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public class MainActivity extends BaseActivity
{
	/**
	 * Screen width and height in pixels, filled in onCreate and read by other activities such as
	 * LocalScanImageActivity when they are built.
	 */
	public static int width, height;
	private ImageView starticon, helpicon;
	private int[] screen = new int[2];
	/**
	 * Network kind from WifiStateReceiver.getNetworkKind, refreshed on create and on every resume.
	 */
	public static int mWifiID = 0;


	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getScreenSize returns the width at index 0 and the height at index 1; initView below
		// reads the stored values.
		screen = ScreenUtils.getScreenSize(this, false);
		width = screen[0];
		height = screen[1];
		
		setContentView(R.layout.activity_main);
		JH_App.init(getApplicationContext(), FileManageSys.get_snapshot_path(), FileManageSys.get_record_path(), FileManageSys.getJhSdPhotoPath(), FileManageSys.getJhSdRecordPath());
		initView();
		helpicon.setOnClickListener(new HelpListener());
		starticon.setOnClickListener(new StartListener());
		mWifiID = WifiStateReceiver.getNetworkKind(this);
	}

	/**
	 * Handles only request code 200, the storage request made in onResume; other codes match no
	 * case and do nothing.
	 */
	private PermissionListener listener = new PermissionListener()
	{
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			switch (requestCode) {
			case 200: {
				Toast.makeText(MainActivity.this, "授权成功", Toast.LENGTH_SHORT).show();

			}
			break;

			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			switch (requestCode) {
			case 200:
				// When the user chose never to be asked again, a settings dialog is set up with
				// request code 400.
				if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
					SettingService settingService =
							AndPermission.defineSettingDialog(MainActivity.this, 400);
					settingService.execute();
					settingService.cancel();
				}
				break;

			}
		}
	};

	@Override
	protected void onResume()
	{
		// Read on every resume, so a network change made while away is picked up before the next
		// tap on start.
		mWifiID = WifiStateReceiver.getNetworkKind(this);
		super.onResume();
		// The permission request runs on every resume. The rationale dialog either resumes the
		// request or cancels it, by the user's choice.
		AndPermission.with(this)
				.requestCode(200)
				.permission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						AlertDialog.newBuilder(MainActivity.this)
								.setTitle("友好提醒")
								.setMessage("你已拒绝过存储权限！再次拒绝您将无法存储照片录像，请慎重选择")
								.setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										rationale.resume();
									}
								}).setNegativeButton("我拒绝", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									rationale.cancel();
								}
							}).show();
					}
				}).callback(listener).start();
	}




	private void initView(){
		starticon = findViewById(R.id.starticonv);
		helpicon = findViewById(R.id.helpiconv);
		// Size follows screen height: 11.7% high with a 3.91379 width ratio, so height 1080 gives
		// a 494x126 icon. Its bottom edge is at 95.98% of the height.
		RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams((int) (height*0.117*3.91379), (int) (height*0.117));
		startParams.setMargins((int)(width*0.7494), (int)(height*(0.9598-0.117)), 0, 0);
		starticon.setLayoutParams(startParams);

		// The help icon is 0.09074 of the height tall with a 2.7755 width ratio, so 271x97 for
		// height 1080. It sits at the left edge, 0.7592 of the height down (819 px).
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int) (height*0.09074*2.7755), (int) (height*0.09074));
		params5.setMargins(0, (int)(height*0.7592), 0, 0);
		helpicon.setLayoutParams(params5);
	}

	class StartListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			// Value 1 opens NewlibStartActivity with a slide, 2 opens PlayActivity, and any other
			// value does nothing.
			if(MainActivity.mWifiID == 1){
				startActivity(new Intent(MainActivity.this, NewlibStartActivity.class));
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			} else if (MainActivity.mWifiID == 2) {
				startActivity(new Intent(MainActivity.this , PlayActivity.class));
			}
		}
	}

	class HelpListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			Intent intent=new Intent();
			intent.setClass(MainActivity.this, HelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
		}
	}
}
