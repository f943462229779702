package com.sm.bean;

import android.graphics.Bitmap;

/**
 * One grid item: a picture kept on the phone, or a file on the camera's card with its download
 * state.
 */
public class ScanImage {
	private String fileName;
	private Bitmap bitmap;
	private String photoPath;
	private String videoPath;
	/** 1 not downloaded, 2 downloading, 3 downloaded; a download thread sets it. */
	private volatile int loadmode;
	private volatile int loadProgress;

	/** A picture on the phone, fileName being its full path. */
	public ScanImage(String fileName, Bitmap bitmap) {
		this.fileName = fileName;
		this.bitmap = bitmap;
	}

	/**
	 * A file on the card: photoPath is the photo, or a video's preview, on the card; videoPath is
	 * null for a photo.
	 */
	public ScanImage(String photoPath, String videoPath, String fileName, int loadmode, int loadProgress) {
		this.photoPath = photoPath;
		this.videoPath = videoPath;
		this.fileName = fileName;
		this.loadmode = loadmode;
		this.loadProgress = loadProgress;
	}

	public String getFileName() {
		return fileName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public int getLoadmode() {
		return loadmode;
	}

	public void setLoadmode(int loadmode) {
		this.loadmode = loadmode;
	}

	public int getLoadProgress() {
		return loadProgress;
	}

	public void setLoadProgress(int loadProgress) {
		this.loadProgress = loadProgress;
	}
}
