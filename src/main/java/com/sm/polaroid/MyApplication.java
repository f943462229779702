/*
 * Process-wide setup. Before any activity runs, onCreate makes the four storage folders, sets the
 * shared image loader options and configuration, and loads three sounds into a SoundPool. Static
 * fields hold the display options, the sound pool with its id map and the SD card scan objects, so
 * other classes reach them through the class without an instance.
 */
package com.sm.polaroid;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sm.polaroidsdcard.ScanSDcard;
import com.sm.polaroidsdcard.SdPhotoInfo;
import com.sm.polaroidsdcard.SdVideoInfo;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends Application {
	public static DisplayImageOptions		defaultOptions;

	private static SoundPool                       mSoundPool;

	/**
	 * Maps keys 1 to 3 to the sample ids that SoundPool.load returned.
	 */
	private static HashMap<Integer, Integer>        soundID = new HashMap<Integer, Integer>();
	public static ScanSDcard                       sdcard = null;
	public static SdPhotoInfo minfoPhoto = null;
	public static  SdVideoInfo minfoVideo = null;
	/**
	 * Paths are read when the application object is built, before onCreate creates the folders.
	 */
	private  String photopath = FileManageSys.get_snapshot_path();
	private  String videopath = FileManageSys.get_record_path();
	private  String sdvideopath = FileManageSys.get_sdrecord_path();
	private  String sdphotopath = FileManageSys.get_sdsnapshot_path();




		@Override
		public void onCreate()
		{
			super.onCreate();

			CreatFilePath();

			Vitamio.isInitialized(this);

			// Shared display options: empty_photo for a missing or failed image, stretched to the
			// view, RGB_565 at 2 bytes per pixel instead of 4, and rounded corners of radius 10.
			defaultOptions	= new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true)
					.cacheOnDisk(false)
					.cacheInMemory(false)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(10))
					.build();

			// Disk cache of up to 50 MB (52428800 bytes) and 1000 files, with three loading
			// threads; init must run before any ImageLoader use.
			ImageLoaderConfiguration config	= new ImageLoaderConfiguration.Builder(getApplicationContext())
					.discCacheSize(50 * 1024 * 1024)
					.discCacheFileCount(1000)
					.threadPoolSize(3)
					.build();

			ImageLoader.getInstance().init(config);


			initSound();


		}


		public void initSound(){
			// From API 21 the builder allows 4 streams on the music stream type; older systems use
			// the constructor with 3 streams on the system stream.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				SoundPool.Builder builder = new SoundPool.Builder();
				builder.setMaxStreams(4);
				AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
				attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
				builder.setAudioAttributes(attrBuilder.build());
				mSoundPool = builder.build();
			} else {
				mSoundPool = new SoundPool(3,
						AudioManager.STREAM_SYSTEM,
						5);
			}

			soundID.put(1, mSoundPool.load(this, R.raw.speaknumber1, 1));
			soundID.put(2, mSoundPool.load(this, R.raw.takephoto, 1));
			soundID.put(3, mSoundPool.load(this, R.raw.takevideo, 1));
		}


		/**
		 * index must be 1, 2 or 3, and onCreate must have run: any other key gives null from the
		 * map, and unboxing it throws NullPointerException. Plays at full volume, priority 0 and
		 * normal rate; loop 0 plays once and -1 repeats until stopped.
		 */
		public static int playSound(int index, int loop) {
			return mSoundPool.play(soundID.get(index), 1, 1, 0, loop, 1);
		}

		/**
		 * Creates each of the four folders that is missing; mkdirs also makes any missing parent
		 * folders.
		 */
		private void CreatFilePath()
		{
			File photofolder = new File(photopath);
			File videofolder = new File(videopath);
			File sdvideofolder = new File(sdvideopath);
			File sdphotofolder = new File(sdphotopath);
			if (!photofolder.exists()) {

				if (photofolder.mkdirs()) {
				} else {
				}
			}
			if (!videofolder.exists()) {

				if (videofolder.mkdirs()) {

				} else {
				}
			}
			if (!sdvideofolder.exists()) {
				if (sdvideofolder.mkdirs()) {
				} else {
				}
			}
			if (!sdphotofolder.exists()) {
				if (sdphotofolder.mkdirs()) {
				} else {
				}
			}
		}
		/**
		 * The SD card scanner is a static shared across the process: setScanSDcard stores it
		 * through an instance, and getScanSDcard reads it statically.
		 */
		public static ScanSDcard getScanSDcard()
		{
			return sdcard;
		}
		public void setScanSDcard(ScanSDcard sd)
		{
			sdcard = sd;
		}
}
