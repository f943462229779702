/*
 * Stand-in for the SDK of another camera, which no registry serves: keeps the folders it is
 * given.
 */
package com.joyhonest.jh_ui;

import android.content.Context;

public class JH_App {
	public static Context mContext;
	public static String mSnapshotPath, mRecordPath, mSdPhotoPath, mSdRecordPath;

	public static void init(Context context, String snapshotPath, String recordPath, String sdPhotoPath, String sdRecordPath) {
		mContext = context;
		mSnapshotPath = snapshotPath;
		mRecordPath = recordPath;
		mSdPhotoPath = sdPhotoPath;
		mSdRecordPath = sdRecordPath;
	}
}
