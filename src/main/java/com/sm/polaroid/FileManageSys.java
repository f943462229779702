package com.sm.polaroid;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its files in, each ending in a separator so a file name can be appended.
 */
public class FileManageSys {

	private static String root()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Polaroid/";
	}

	/** Photos kept on the phone. */
	public static String get_snapshot_path()
	{
		return root() + "Photo/";
	}

	/** Videos kept on the phone. */
	public static String get_record_path()
	{
		return root() + "Video/";
	}

	/** Photos downloaded from the camera's card. */
	public static String get_sdsnapshot_path()
	{
		return root() + "SDPhoto/";
	}

	/** Videos downloaded from the camera's card, with their .jpg covers. */
	public static String get_sdrecord_path()
	{
		return root() + "SDVideo/";
	}

	public static String getJhSdPhotoPath()
	{
		return root() + "JHSDPhoto/";
	}

	public static String getJhSdRecordPath()
	{
		return root() + "JHSDVideo/";
	}

	public static long getFileSize(File file)
	{
		return file.length();
	}
}
