/*
 * Shows files from the camera's SD card in a grid and lets the user select them and delete them,
 * both on the camera and from the local copy folders. onCreate builds the views, sizes them from
 * the screen dimensions in initlayout and has ScanSdContents load the list. In select mode each
 * grid tap goes through selectItemClick into selectfilesList. The delete button opens a dialog,
 * and its confirm removes the items from the adapter and starts Deletethread. That thread sends
 * one delete request per file, removes the local file (and, for a video, its cover), then posts
 * ui_thread on EventBus so that Update_UI resets the selection on the main thread.
 */
package com.sm.polaroidsdcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sm.adapter.ScanAdapter;
import com.sm.bean.ScanImage;
import com.sm.polaroid.FileManageSys;
import com.sm.polaroid.MainActivity;
import com.sm.polaroid.MyApplication;
import com.sm.polaroid.R;
import com.sm.polaroid.WelcomeActivity;
import com.sm.polaroid.WifiStateReceiver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ScanSDcard extends Activity {

	public ProgressBar loadprogress;// 加载动画
	public Button selectbtn, deletebtn, scanback;
	public GridView scangrid;
	private ImageView photoicon;
	private ScanAdapter scanadapter;
	private ScanSdContents sdcontent;

	public static final String SCAN_PHOTO = "scan_photo";

	/**
	 * Screen size is copied from MainActivity when the activity object is built; every size and
	 * margin in initlayout is a fraction of these two values.
	 */
	private int X = MainActivity.width;
	private int Y = MainActivity.height;

	private Context mContext;
	/**
	 * Static, so it is shared across instances; onDestroy clears both its memory cache and its
	 * disc cache.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read from the SCAN_PHOTO extra in onCreate, true when the extra is absent, and passed to
	 * loadsdcard.
	 */
	public static boolean scanphotois;
	private String photopath = FileManageSys.get_sdsnapshot_path();
	private String videopath = FileManageSys.get_sdrecord_path();
	/**
	 * Holds the items picked in select mode, in tap order; the delete thread works from a copy,
	 * and cancelSelect empties the list.
	 */
	private List<ScanImage> selectfilesList = new ArrayList<>();
	/**
	 * True while select mode is on; SelectListener turns it on and cancelSelect turns it off.
	 */
	public boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.filesphoto);
		// Registered here and unregistered in onDestroy; the delete thread's event reaches
		// Update_UI only while registered.
		EventBus.getDefault().register(this);
		mContext = this;
		((MyApplication) this.getApplication()).setScanSDcard(this);
		loadprogress = findViewById(R.id.loadprogress);
		selectbtn = findViewById(R.id.select);
		deletebtn = findViewById(R.id.delete);
		scanback = findViewById(R.id.back);
		photoicon = findViewById(R.id.photoicon);
		scangrid = findViewById(R.id.photo_files_grid_view);
		initlayout();
		sdcontent = new ScanSdContents(this, null);
		scanphotois = getIntent().getBooleanExtra(SCAN_PHOTO, true);
		scanadapter = new ScanAdapter(this);
		selectbtn.setOnClickListener(new SelectListener());
		deletebtn.setOnClickListener(new DelectListener());
		sdcontent.loadsdcard(scanphotois);
	}

	private void initlayout() {
		// Icon height is Y/10 with integer division and its width is 1.4 times that: Y = 1080
		// gives 108 high and 151 wide.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Y / 10 * 1.4), Y / 10);
		params.setMargins((int) (X * 0.065), (int) (Y * 0.11), 0, 0);
		photoicon.setBackgroundResource(R.drawable.photoicon);
		photoicon.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.626), (int) (Y * 0.07));
		// This left margin puts the back button's right edge at 93.5% of X, mirroring the 6.5%
		// inset on the left.
		params1.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626), (int) (Y * 0.13), 0, 0);
		scanback.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 2.3287), (int) (Y * 0.07));
		// Each button further left is placed one gap of 0.07·Y past the previous one. With Y =
		// 1000, back is about 114 wide and delete about 163, so delete starts 114 + 70 + 163 = 347
		// left of 0.935·X.
		params2.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - Y * 0.07 - Y * 0.07 * 2.3287), (int) (Y * 0.13), 0, 0);
		deletebtn.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 2.3287), (int) (Y * 0.07));
		params3.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - Y * 0.07 - Y * 0.07 * 2.3287 - Y * 0.07 - Y * 0.07 * 2.3287),
				(int) (Y * 0.13), 0, 0);
		selectbtn.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.height = (int) (Y * 0.65);
		params4.width = (int) (X - X * 0.065 * 2);
		// The grid top is the button row top plus 1.5 button heights, and its width leaves the
		// 6.5% inset on both sides.
		params4.setMargins((int) (X * 0.065), (int) (Y * 0.13 + Y * 0.07 * 1.5), 0, 0);
		scangrid.setHorizontalSpacing((int) (Y * 0.6 / 30));
		scangrid.setVerticalSpacing((int) (Y * 0.6 / 30));
		scangrid.setLayoutParams(params4);
	}

	/**
	 * Only the back id is handled; the activity finishes with the same slide-down transition as
	 * onBackPressed.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			break;
		}
	}

	private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {// 删除相册图片
		public void onClick(DialogInterface dialog, int which) {
			// When Wi-Fi is not enabled the confirm does nothing and the selection stays.
			if (WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
				// The adapter drops the items first. The thread then deletes a copy of
				// selectfilesList, so taps while it runs change nothing it deletes.
				scanadapter.deleteFiles(selectfilesList);
				new Thread(new Deletethread(), "Deletethread").start();
			}
		}
	};

	/**
	 * Toggles one item, so a second tap on the same item removes it. The adapter passed in
	 * replaces the field, and its number markers are keyed by the position as a string. The delete
	 * button stays enabled only while at least one item is selected.
	 */
	public void selectItemClick(ScanAdapter.ScanHolder holder, ScanAdapter scanadapter, int position) {
		this.scanadapter = scanadapter;
		ScanImage currentfile = this.scanadapter.getItem(position);
		if (selectfilesList.contains(currentfile)) {
			holder.selecticon.setVisibility(View.GONE);
			this.scanadapter.delNumber(position + "");
			selectfilesList.remove(currentfile);
		} else {
			holder.selecticon.setVisibility(View.VISIBLE);
			this.scanadapter.addNumber(position + "");
			selectfilesList.add(currentfile);
		}
		if (selectfilesList.size() != 0) {
			// The background changes only when the button is enabled; disabling it keeps the last
			// drawable.
			deletebtn.setBackgroundResource(R.drawable.delete_bg);
			deletebtn.setEnabled(true);
		} else
			deletebtn.setEnabled(false);

	}

	public void cancelSelect() {
		isSelect = false;
		selectbtn.setBackgroundResource(R.drawable.selectoff);
		deletebtn.setEnabled(false);
		selectfilesList.clear();
	}

	private class SelectListener implements View.OnClickListener { // 选择删除相册图片

		public void onClick(View arg0) {
			if (!isSelect) {
				isSelect = true;
				selectbtn.setBackgroundResource(R.drawable.selectpress);
			} else {
				// Leaving select mode calls the adapter's clear before resetting this activity's
				// own selection state.
				scanadapter.clear();
				cancelSelect();
			}
		}
	}

	private class DelectListener implements View.OnClickListener {// 弹出对话框

		public void onClick(View arg0) {
			AlertDialog.Builder builderdel = new AlertDialog.Builder(ScanSDcard.this);
			builderdel.setTitle("Are you sure to delete the selected file?");
			// The deleting listener is on the negative button, labelled Yes; the positive button,
			// labelled No, has no listener and only closes the dialog.
			builderdel.setNegativeButton("Yes", deletelistener);
			builderdel.setPositiveButton("No", null);
			builderdel.create().show();
		}
	}

	class Deletethread extends Thread {
		public void run() {
			super.run();
			deleteSelectedFiles();
		}
	}

	private void deleteSelectedFiles() {
		// Without a Wi-Fi connection nothing is deleted and no event is posted, so the selection
		// stays on screen.
		if (WifiStateReceiver.isWifiConnected(ScanSDcard.this)) {
			for (ScanImage fileimg : new ArrayList<>(selectfilesList)) {
				if (fileimg.getVideoPath() != null) {
					// The camera is asked to delete the file first, then the local copies are
					// removed; getHtml returns null, so cameraReply becomes null here.
					WelcomeActivity.cameraReply = getHtml("http://" + WifiStateReceiver.CAMERA_HOST + "/del_record.cgi?user=admin&pwd=&name=" + fileimg.getFileName());
					File filev = new File(videopath + fileimg.getFileName());
					// Local deletion is skipped for any name whose canonical path leaves the
					// record folder.
					if (isInsideFolder(videopath, filev.getPath()) && filev.exists())
						filev.delete();
					// Uses the same cover rule as the download side, the text before the first dot
					// plus .jpg, so it targets the cover saved next to the video.
					String sdpicname = fileimg.getFileName().substring(0, fileimg.getFileName().indexOf(".")) + ".jpg";
					File filepic = new File(videopath + sdpicname);
					if (isInsideFolder(videopath, filepic.getPath()) && filepic.exists())
						filepic.delete();
				} else {
					WelcomeActivity.cameraReply = getHtml("http://" + WifiStateReceiver.CAMERA_HOST + "/del_snapshot.cgi?user=admin&pwd=&name=" + fileimg.getFileName());
					File filep = new File(photopath + fileimg.getFileName());
					if (isInsideFolder(photopath, filep.getPath()) && filep.exists())
						filep.delete();
				}
				try {
					// Waits 10 ms between files; an interrupt is only logged and the loop goes on.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Posted from the worker thread; the MAIN mode on the subscriber below moves the
			// handling onto the main thread.
			EventBus.getDefault().post("ui_thread");
		}
	}

	@Subscriber(mode = ThreadMode.MAIN)
	public void Update_UI(String message) {
		if (message.equals("ui_thread")) {
			cancelSelect();
			if (scanadapter.getCount() == 0) {
				selectbtn.setEnabled(false);
			}
		}
	}

	/**
	 * Same check as in the download thread: the canonical target must start with the canonical
	 * folder followed by a separator.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * getResponseCode forces the request to be sent. The body is never read, the connection is
	 * released and null is always returned.
	 */
	private String getHtml(String path) {
		try {

			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Each delete request gets a 1.5 s connect timeout.
			connection.setConnectTimeout(1500);
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// picList is static on ScanAdapter, so without this it would outlive the activity.
		ScanAdapter.picList.clear();
		EventBus.getDefault().unregister(this);
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
