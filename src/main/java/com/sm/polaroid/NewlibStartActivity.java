/*
 * Opens the phone-gallery or camera-card screens for photos or videos. The phone buttons start
 * LocalScanImageActivity at once with an isPhoto extra. The card buttons first fetch the camera's
 * list on a background thread and parse its JSON into MyApplication's static minfoPhoto or
 * minfoVideo. Only on success do they start ScanSDcard, which the card tests show taking its list
 * from there; a failed fetch shows a toast instead.
 */
package com.sm.polaroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sm.polaroidsdcard.ScanSDcard;
import com.sm.polaroidsdcard.SdPhotoInfo;
import com.sm.polaroidsdcard.SdVideoInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The camera's screen: the photos and videos kept on the phone, and those on the camera's card.
 */
public class NewlibStartActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlib_start);
		// Each button gets its own listener instance, which carries whether it is for photos.
		findViewById(R.id.localphoto).setOnClickListener(new LocalListener(true));
		findViewById(R.id.localvideo).setOnClickListener(new LocalListener(false));
		findViewById(R.id.sdphoto).setOnClickListener(new SdListener(true));
		findViewById(R.id.sdvideo).setOnClickListener(new SdListener(false));
	}

	class LocalListener implements View.OnClickListener
	{
		private boolean isPhoto;

		LocalListener(boolean isPhoto)
		{
			this.isPhoto = isPhoto;
		}

		@Override
		public void onClick(View arg0)
		{
			Intent intent = new Intent(NewlibStartActivity.this, LocalScanImageActivity.class);
			intent.putExtra("isPhoto", isPhoto);
			startActivity(intent);
			// Called right after startActivity so these animations apply to that transition.
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
		}
	}

	/**
	 * Fetches the card's list on a background thread, then opens the card screen, or says that
	 * the camera does not answer.
	 */
	class SdListener implements View.OnClickListener
	{
		private boolean isPhoto;

		SdListener(boolean isPhoto)
		{
			this.isPhoto = isPhoto;
		}

		@Override
		public void onClick(View arg0)
		{
			// Android forbids network calls on the main thread, so the fetch runs here; each tap
			// starts its own thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final boolean loaded = loadList(isPhoto);
					// Starting a screen and showing a toast happen back on the main thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (loaded) {
								Intent intent = new Intent(NewlibStartActivity.this, ScanSDcard.class);
								intent.putExtra(ScanSDcard.SCAN_PHOTO, isPhoto);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
							} else
								Toast.makeText(NewlibStartActivity.this, "The camera does not answer", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}, "LoadList").start();
		}
	}

	/**
	 * Reads the camera's photo or video list into MyApplication.minfoPhoto or minfoVideo.
	 */
	private boolean loadList(boolean isPhoto)
	{
		String list = isPhoto ? "get_snapshot_list.cgi" : "get_record_list.cgi";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + WifiStateReceiver.CAMERA_HOST + "/" + list + "?user=admin&pwd=").openConnection();
			// An absent camera fails the connect within 1.5 s, and a stalled reply fails after 5 s
			// of silence.
			connection.setConnectTimeout(1500);
			connection.setReadTimeout(5000);
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				// Gson yields null for an empty reply; a null list counts as failure, though it is
				// still stored.
				if (isPhoto)
					return (MyApplication.minfoPhoto = new Gson().fromJson(reader, SdPhotoInfo.class)) != null;
				return (MyApplication.minfoVideo = new Gson().fromJson(reader, SdVideoInfo.class)) != null;
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// Any failure ends as false: a refused connection, a timeout, an error status making
			// getInputStream throw, or malformed JSON.
			e.printStackTrace();
			return false;
		}
	}
}
