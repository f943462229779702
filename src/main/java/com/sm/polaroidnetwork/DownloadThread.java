/*
 * Copies one camera file, either a photo or a video plus its cover image, over HTTP into a local
 * snapshot or record folder on a background thread, and reports to a Handler. run picks the
 * branch, download opens the connection, and getFiles checks the length, starts a 100 ms timer and
 * lets read stream the body while adding bytes to sumSize. The timer thread reads sumSize through
 * getPercent, so sumSize is shared between two threads and is volatile. THREAD_FINISHED carries
 * arg1 0 with load mode 3 on success, or arg1 -1 with load mode 1 on failure; REFRESH_DOWNLOAD
 * carries progress.
 */
package com.sm.polaroidnetwork;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.sm.bean.ScanImage;
import com.sm.polaroid.FileManageSys;
import com.sm.polaroid.WelcomeActivity;
import com.sm.polaroid.WifiStateReceiver;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadThread extends Thread {

	/** 开始下载 */
	public static final int THREAD_BEGIN = 1;
	/** 正在下载 */
	public static final int REFRESH_DOWNLOAD = 2;
	/** 下载结束 */
	public static final int THREAD_FINISHED = 3;

	/**
	 * Taken from Content-Length of the current response; it is -1 when the server sends none,
	 * which getFiles treats as too small.
	 */
	private int fileSize;
	/** 下载状态 */
	private int mDownStatus;
	private String copypicpath;
	private String copyvideopath;
	/** 线程是否已启动 */
	private boolean isStarted;
	/** 已下载的文件大小 */
	private volatile int sumSize;

	private Handler mHandler;
	private ScanImage currentfile;

	/**
	 * sumSize starts at 0 and only read raises it, so each instance measures a single download()
	 * call.
	 */
	public DownloadThread(ScanImage currentfile, Handler mHandler) {
		this.copypicpath = FileManageSys.get_sdsnapshot_path();
		this.copyvideopath = FileManageSys.get_sdrecord_path();
		this.mHandler = mHandler;
		sumSize = 0;
		isStarted = false;
		this.currentfile = currentfile;
	}

	public void run() {
		// Set before any check, so isStarted reports true even when nothing gets downloaded.
		isStarted = true;
		boolean downsuccess;
		try {
			// A non-null video path selects the video branch, otherwise the item is handled as a
			// photo; neither branch does anything unless the Wi-Fi state is WIFI_STATE_ENABLED.
			if (currentfile.getVideoPath() != null) {
				// 先下载预览图
				if (WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
					String sdpicurl = currentfile.getPhotoPath();
					String coverpath = "http://" + WifiStateReceiver.CAMERA_HOST + "/get_record.cgi?path=" + sdpicurl + "&user=admin&pwd=";
					// The cover name keeps the text before the first dot: clip.mp4 gives clip.jpg
					// and a.b.mp4 gives a.jpg. A name with no dot makes substring throw, and the
					// catch at the end of run absorbs it.
					String sdpicname = currentfile.getFileName().substring(0, currentfile.getFileName().indexOf(".")) + ".jpg";
					String sdpicpath = copyvideopath + sdpicname;
					// Both the cover target and the video target are checked before either
					// download starts, so a name that resolves outside the record folder writes
					// nothing.
					if (!isInsideFolder(copyvideopath, sdpicpath)
							|| !isInsideFolder(copyvideopath, copyvideopath + currentfile.getFileName())) {
						return;
					}
					// Cover errors are only logged inside downloadpic, so the video download still
					// runs.
					downloadpic(coverpath, sdpicpath);
					// 再下载视频文件
					String sdurl = currentfile.getVideoPath();
					String targeturl = copyvideopath + currentfile.getFileName();
					String path = "http://" + WifiStateReceiver.CAMERA_HOST + "/get_record.cgi?path=" + sdurl + "&user=admin&pwd=";
					downsuccess = download(path, targeturl);
					if (!downsuccess) {
						// 说明这次视频下载失败,删除预览图
						File videocover = new File(sdpicpath);
						if (videocover.exists()) {
							videocover.delete();
						}
					}
				}
			} else {
				if (WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
					String sdurl = currentfile.getPhotoPath();
					String targeturl = copypicpath + currentfile.getFileName();
					if (!isInsideFolder(copypicpath, targeturl)) {
						return;
					}
					String path = "http://" + WifiStateReceiver.CAMERA_HOST + "/get_record.cgi?path=" + sdurl + "&user=admin&pwd=";
					// The result is not used here because download has already reported a failure
					// through the Handler.
					download(path, targeturl);
				}
			}
		} catch (Exception e) {
			// Runtime errors such as the substring failure above land here, and no Handler message
			// is sent for them.
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve '..' and links before the compare. The added separator stops a
	 * sibling prefix from matching: folder /a/rec accepts /a/rec/x.jpg but not /a/record/x.jpg. A
	 * path that cannot be canonicalised counts as outside.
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

	private boolean getFiles(HttpURLConnection connection,String targeturl) throws IOException {

		boolean result = false;
		// A length of -1 (unknown) or under 1024 bytes is reported as a failure before the body is
		// read, so no target file is created.
		if (fileSize < 1024) {
			currentfile.setLoadmode(1);
			Message msg = new Message();
			msg.arg1 = -1;
			msg.what = THREAD_FINISHED;
			mHandler.sendMessage(msg);
			result =  false;
		} else {
			// The timer polls every 100 ms from the start. It sends THREAD_FINISHED and stops when
			// the percent reaches 100. For example, 1024 of 2048 bytes gives 50.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					double completeRate = getPercent();
					// The cast truncates, so 2047 of 2048 bytes gives 99 and only a complete file
					// reaches 100.
					mDownStatus = (int) (completeRate * 100);
					if(mDownStatus >= 100){
						timer.cancel();
						currentfile.setLoadmode(3);
						Message msg = new Message();
						msg.arg1 = 0;
						msg.what = THREAD_FINISHED;
						mHandler.sendMessage(msg);
						
					}else {
						currentfile.setLoadProgress(mDownStatus);
						Message msg = new Message();
						msg.what = REFRESH_DOWNLOAD;
						mHandler.sendMessage(msg);
					}
				}
			}, 0, 100);
			// This blocks until the stream ends. True is returned whether or not the timer has
			// posted completion yet. A stream that breaks or ends short never reaches 100, so its
			// timer is stopped and the download fails.
			try {
				read(connection.getInputStream(), targeturl);
				if (sumSize < fileSize) {
					throw new EOFException("stream ended at " + sumSize + " of " + fileSize + " bytes");
				}
			} catch (IOException e) {
				timer.cancel();
				throw e;
			}
			result = true;
		}
		return result;
	}

	/**
	 * download<br>
	 * (文件下载)<br>
	 * <br>
	 * 
	 * @param path (下载地址)<br>
	 * @param targeturl (保存路径)<br>
	 * @return (是否下载成功)<br>
	 */
	private boolean download(String path,String targeturl) {
		boolean downsuccess = false;
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5 * 1000);
			// getContentLength opens the connection, so the connect timeout has to be set before
			// this call.
			fileSize = connection.getContentLength();
			System.out.println("fileSize = "+fileSize);
			// A non-200 response or an IOException returns false and reports a failed file, whose
			// partial copy is removed.
			if (connection.getResponseCode() == 200) {			
				downsuccess = getFiles(connection,targeturl);
			} else {
				throw new IOException("response " + connection.getResponseCode());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			// Removes whatever read had written so far; if the file was never created, delete
			// simply returns false.
			new File(targeturl).delete();
			currentfile.setLoadmode(1);
			Message msg = new Message();
			msg.arg1 = -1;
			msg.what = THREAD_FINISHED;
			mHandler.sendMessage(msg);
		}
		return downsuccess;
	}
	
	
	/**
	 * Fetches the cover without a size check, progress or Handler message; a non-200 reply writes
	 * nothing and an IOException is only logged.
	 */
	private void downloadpic(String path,String targeturl) {
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5 * 1000);
			if (connection.getResponseCode() == 200) {
				InputStream inStream = connection.getInputStream();
				@SuppressWarnings("resource")
				RandomAccessFile file = new RandomAccessFile(targeturl, "rw");
				try {
					// Truncates any older file at the same path so none of its tail survives a
					// shorter download.
					file.setLength(0);
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = inStream.read(buffer)) != -1) {
						file.write(buffer, 0, len);
					}
				} finally {
					inStream.close();
					file.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * read<br>
	 * (将已经连接的输入流写入目标文件)<br>
	 * <br>
	 * 
	 * @param inStream (输入流)<br>
	 * @param targetFile (目标文件)<br>
	 * @throws IOException<br>
	 */
	@SuppressWarnings("resource")
	private byte[] read(InputStream inStream, String targetFile) throws IOException {
		// Mode rw creates the file when it is absent, and setLength(0) then drops any older
		// contents.
		RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
		try {
			file.setLength(0);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				// Each chunk is counted only after it is written, so getPercent never includes
				// bytes that are not yet on disk.
				sumSize += len;
			}
		} finally {
			inStream.close();
			file.close();
		}
		// Always returns null; callers rely only on the written file and on sumSize.
		return null;
	}

	/**
	 * getPercent<br>
	 * (获取已下载的百分比)<br>
	 * <br>
	 * @return <br>
	 */
	public double getPercent() {
		// Returns the fraction of fileSize read so far, which is 1 for a full stream: 512 of 2048
		// bytes gives 0.25. The timer thread calls it while read updates sumSize.
		return sumSize * 1.0 / fileSize;
	}

	/**
	 * isStarted<br>
	 * (判断线程是否已经被启动过)<br>
	 * <br>
	 * @return <br>
	 */
	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * setHandler<br>
	 * (设置handler)<br>
	 */
	public void setHandler(Handler mHandler) {
		// Redirects later messages, including those the progress timer sends after this call.
		this.mHandler = mHandler;
	}
}
