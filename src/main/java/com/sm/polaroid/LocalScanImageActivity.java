/*
 * Lists the photos or the videos kept in one local folder as a grid, lets the user pick several to
 * delete, and opens a tapped item in a viewer or player. onCreate picks the folder from the
 * isPhoto extra and starts AsyncLoadedVideo. That task reads the folder on a worker thread and
 * feeds each image to be shown to the adapter through publishProgress. Select mode, switched by
 * the select button, routes grid taps into selectFileLs and selectVideoLs. The delete button then
 * confirms through a dialog whose positive button removes the files. In video mode each grid cell
 * shows a thumbnail image, and videolisttrue holds the matching video at the same position.
 */
package com.sm.polaroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sm.adapter.LocalScanAdapter;
import com.sm.bean.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalScanImageActivity extends BaseActivity
{
	public static String videoPath;
	private Button fileback, delete, select;
	private ImageView photoicon;
	private GridView grid;

	private ScanImage loadimg;
	private LocalScanAdapter saImageItems;

	/**
	 * Screen size is copied from MainActivity's statics when this activity is constructed, so
	 * MainActivity.onCreate must have filled them first; otherwise both are 0 and every size in
	 * initLayout collapses to 0.
	 */
	private int X = MainActivity.width, Y = MainActivity.height;

	private boolean isSelect = false;
	private List<ScanImage> selectFileLs = new ArrayList<ScanImage>();

	private List<ScanImage> photolist = new ArrayList<ScanImage>();
	private List<String> videolist = new ArrayList<String>();
	/**
	 * Videos that have a matching thumbnail image, in the order their thumbnails were added to the
	 * grid, so after loading index i here is the video for grid position i.
	 */
	private List<String> videolisttrue = new ArrayList<String>();
	/**
	 * Paths of the selected videos, kept next to selectFileLs in video mode so one delete removes
	 * both the thumbnail and the video.
	 */
	private List<String> selectVideoLs = new ArrayList<String>();

	String path = "";
	/**
	 * One Intent is reused for every item tap; each tap sets its class and extras again before
	 * starting it.
	 */
	Intent intent = new Intent();
	private boolean isLocalPhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filesphoto);

		fileback = findViewById(R.id.back);
		delete = findViewById(R.id.delete);
		select = findViewById(R.id.select);
		photoicon = findViewById(R.id.photoicon);
		grid = findViewById(R.id.photo_files_grid_view);

		initLayout();

		// A missing extra means photo mode. This runs after initLayout, so the icon chosen here
		// replaces the one initLayout sets.
		isLocalPhoto = getIntent().getBooleanExtra("isPhoto", true);

		if (isLocalPhoto) {
			photoicon.setBackgroundResource(R.drawable.photoicon);
			path = FileManageSys.get_snapshot_path();
		} else {
			photoicon.setBackgroundResource(R.drawable.recordicon);
			path = FileManageSys.get_record_path();
		}

		// Loading starts before the adapter exists below; this works because onProgressUpdate is
		// posted to this main thread and so runs only after onCreate returns.
		new AsyncLoadedVideo().execute();

		fileback.setOnClickListener(new BackListener());
		delete.setOnClickListener(new DeleteListener());
		select.setOnClickListener(new SelectListener());
		saImageItems = new LocalScanAdapter(this);
		grid.setAdapter(saImageItems);

		grid.setOnItemClickListener(new MyItemClick());

	}

	/**
	 * Sizes the header icon, the three buttons and the grid from screen size X by Y. Buttons are
	 * 0.07*Y high and lined up right to left from 0.935*X, with a gap of one button height between
	 * them. For 1920x1080 the back button is 122 wide starting at 1672, and delete is 176 wide
	 * starting at 1420. The grid starts 1.5 button heights below the button row.
	 */
	private void initLayout(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (X*0.065), (int) (Y*0.11), 0, 0);
		// Y/10 is integer division done first: for Y = 1080 the icon is 108 high and 151 wide.
		params.width = (int) (Y/10*1.4);
		params.height = Y/10;
		photoicon.setBackgroundResource(R.drawable.recordicon);
		photoicon.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.setMargins((int) (X*0.935-Y*0.07*1.626), (int) (Y*0.13), 0, 0);
		params1.width = (int) (Y*0.07*1.626);
		params1.height = (int) (Y*0.07);
		fileback.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins((int) (X*0.935-Y*0.07*1.626-Y*0.07-Y*0.07*2.3287), (int) (Y*0.13), 0, 0);
		params2.width = (int) (Y*0.07*2.3287);
		params2.height = (int) (Y*0.07);
		delete.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins((int) (X*0.935-Y*0.07*1.626-Y*0.07-Y*0.07*2.3287-Y*0.07-Y*0.07*2.3287), (int) (Y*0.13), 0, 0);
		params3.width = (int) (Y*0.07*2.3287);
		params3.height = (int) (Y*0.07);
		select.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.height = (int) (Y*0.65);
		params4.width = (int) (X-X*0.065*2.0);
		params4.setMargins((int) (X*0.065), (int) (Y*0.13+Y*0.07*1.5), 0, 0);
		// Spacing is Y/50, so 21 pixels for Y = 1080.
		grid.setHorizontalSpacing((int) (Y*0.6/30.0));
		grid.setVerticalSpacing((int) (Y*0.6/30.0));
		grid.setLayoutParams(params4);
	}

	/**
	 * Attaches the confirm action to the builder and returns it; AlertDialog.Builder setters
	 * return that same builder, so the caller may ignore the result.
	 */
	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder)
	{
		return builder.setPositiveButton("delete", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The adapter drops the selected cells first, then each file is removed from
				// storage and rescanned.
				saImageItems.deletePhoto(selectFileLs);
				// In video mode these entries are the thumbnail images. The images are deleted
				// here, and the videos themselves are deleted below from selectVideoLs.
				for (ScanImage loadimg : selectFileLs) {
					File file = new File(loadimg.getFileName());
					file.delete();
					updateGallery(file.getAbsolutePath());
				}
				// removeAll with the list itself empties it.
				selectFileLs.removeAll(selectFileLs);

				// Drops the deleted videos from videolisttrue, the list that item taps index by
				// grid position.
				for(String img :selectVideoLs){
					if(videolisttrue.contains(img)){
						videolisttrue.remove(img);
					}
				}
				for (String itemvideo : selectVideoLs) {
					File file = new File(itemvideo);
					file.delete();
					updateGallery(file.getAbsolutePath());
				}
				selectVideoLs.removeAll(selectVideoLs);

				// Deleting ends select mode and resets both button images.
				isSelect = false;
				select.setBackgroundResource(R.drawable.selectoff);
				delete.setBackgroundResource(R.drawable.deleteoff);
			}
		});
	}

	/**
	 * Cancel only closes the dialog; the selection and select mode both stay.
	 */
	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder)
	{
		return builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
	}

	/**
	 * Asks the media scanner to rescan the path so the system media index follows the file's
	 * removal; the completion callback does nothing.
	 */
	private void updateGallery(String filename)
	{
		MediaScannerConnection.scanFile(this, new String[] { filename }, null, new MediaScannerConnection.OnScanCompletedListener()
		{
			public void onScanCompleted(String path, Uri uri)
			{
			}
		});
	}


	class BackListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		}
	}

	/**
	 * Toggles select mode. Entering it needs at least one grid item. Leaving it resets both
	 * buttons, calls the adapter's clear and empties both selection lists, so no old picks carry
	 * into the next round.
	 */
	class SelectListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			if (!isSelect) {
				if (saImageItems.getCount() != 0) {
					isSelect = true;
					select.setBackgroundResource(R.drawable.selectpress);
				}
			} else {
				isSelect = false;
				select.setBackgroundResource(R.drawable.selectoff);
				delete.setBackgroundResource(R.drawable.deleteoff);
				if (saImageItems.getCount() != 0) {
					saImageItems.clear();
					selectFileLs.removeAll(selectFileLs);
					selectVideoLs.removeAll(selectVideoLs);
				}
			}
		}
	}

	/**
	 * Acts only in select mode. With nothing picked it shows a toast and returns; otherwise it
	 * shows a confirmation dialog whose buttons come from setPositiveButton and setNegativeButton.
	 */
	class DeleteListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			if (isSelect) {
				delete.setBackgroundResource(R.drawable.delete_bg);
				if (selectFileLs.isEmpty()) {
					if (isLocalPhoto)
						Toast.makeText(LocalScanImageActivity.this, "Select Photo", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(LocalScanImageActivity.this, "Select Video", Toast.LENGTH_SHORT).show();

					return;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(LocalScanImageActivity.this).setTitle("Tips");
					setPositiveButton(builder);
					setNegativeButton(builder);


					builder.create().show();

				}
			}
		}
	}


	/**
	 * Scans path on a worker thread. Each image to show goes through publishProgress, and the
	 * Boolean result is true once at least one item was published.
	 */
	class AsyncLoadedVideo extends AsyncTask<Object, ScanImage, Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params)
		{
			boolean result = false;
			File file = new File(path);
			// A missing folder is created, so a first run lists an empty folder instead of
			// failing.
			if (!file.exists())
				file.mkdirs();
			File[] files = file.listFiles();
			// A folder that cannot be listed, as without the storage permission, shows as empty.
			if (files == null)
				return result;

			// newest files first
			Arrays.sort(files, new Comparator<File>()
			{
				public int compare(File f1, File f2)
				{
					// The long difference is turned into -1, 0 or 1 rather than cast to int, so
					// large time gaps cannot wrap to the wrong sign.
					long diff = f2.lastModified() - f1.lastModified();
					if (diff > 0)
						return 1;
					else if (diff == 0)
						return 0;
					else
						return -1;
				}
			});

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String fileName = files[i].getName();
					// Every accepted extension is four characters counting the dot, which the
					// base-name matching below relies on.
					if ((fileName.endsWith(".mov") || fileName.endsWith(".mp4") || fileName.endsWith(".avi"))) {
						String filePath = files[i].getAbsolutePath();
						videolist.add(filePath);
					} else if ((fileName.endsWith(".jpg") || fileName.endsWith(".png"))) {
						String filePath = files[i].getAbsolutePath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at half width and height, a quarter of the pixels: 1920x1080
						// becomes 960x540. Files that fail to decode are skipped.
						options.inSampleSize = 2;
						Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
						if (bitmap != null) {
							ScanImage loadImage = new ScanImage(filePath, bitmap);
							photolist.add(loadImage);
							// In video mode images are only collected here; they are shown later
							// only when paired with a video.
							if (isLocalPhoto) {
								publishProgress(loadImage);
								result = true;
							}
						}
					}
				}
			}

			// a video is listed only if an image with the same base name exists as its thumbnail
			if (!isLocalPhoto){
				for (String itemv : videolist) {
					// Cutting four characters strips the extension: /d/a.mp4 and /d/a.jpg both
					// give /d/a and pair up. The break shows each video at most once, with its
					// first matching image in newest-first order.
					String itemvname = itemv.substring(0, itemv.length() - 4);
					for (ScanImage itemp : photolist) {
						String itempname = itemp.getFileName().substring(0, itemp.getFileName().length() - 4);
						if (itemvname.equals(itempname)) {
							videolisttrue.add(itemv);
							publishProgress(itemp);
							result = true;
							break;
						}
					}
				}
			}

			return result;
		}

		@Override
		public void onProgressUpdate(ScanImage... value)
		{
			// Runs on the main thread, and is the only place the grid gets its items.
			for (ScanImage loadImage : value) {
				saImageItems.addPhoto(loadImage);
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// A toast appears only when nothing was published to the grid.
			if (!result) {
				if (isLocalPhoto)
					Toast.makeText(LocalScanImageActivity.this, "No Photo", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(LocalScanImageActivity.this, "No Video", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * In select mode a tap toggles the item's image2 mark, its position in the adapter's numbers
	 * and its place in the selection lists. Otherwise the tap opens the item: photos in
	 * ImagePagerActivity, videos in MyVideoPlayer.
	 */
	private class MyItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			loadimg = saImageItems.getItemL(position);
			LocalScanAdapter.ViewHolder holder = (LocalScanAdapter.ViewHolder) view.getTag();
			if (!isLocalPhoto)
				videoPath = videolisttrue.get(position);
			if (isSelect) {
				if(selectFileLs.contains(loadimg)){
					holder.image2.setVisibility(View.GONE);
					saImageItems.delNumber(position+"");
					selectFileLs.remove(loadimg);
					if(!isLocalPhoto)
						selectVideoLs.remove(videoPath);
				}else {
					holder.image2.setVisibility(View.VISIBLE);
					saImageItems.addNumber(position+"");
					selectFileLs.add(loadimg);
					if(!isLocalPhoto)
						selectVideoLs.add(videoPath);

				}

			} else {
				if (isLocalPhoto) {
					intent.setClass(LocalScanImageActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("filename", loadimg.getFileName());
					intent.putExtra("modechose", false);
				} else {
					intent.setClass(LocalScanImageActivity.this, MyVideoPlayer.class);
					intent.putExtra("video path", videoPath);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Empties the adapter's picList when the activity is destroyed.
		saImageItems.picList.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide animation as the back button.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

	}


	
}
