/*
 * Lists the photos or videos recorded on the camera's SD card in a grid, marks which already have
 * a local copy, and downloads chosen items one at a time. loadsdcard installs a fresh adapter,
 * runs SdLoadimg to fill it when mWifiID equals WIFI_STATE_ENABLED, and sets the click listener
 * whose dialogs queue, cancel, replace or open files. Each download is appended to threads and
 * saveloadposition, and the same item to currentfileList. myHandler drives the queue: THREAD_BEGIN
 * starts the thread at index threadFinishedCount, PERSENT updates the head of currentfileList, and
 * THREAD_FINISHED advances the index and posts THREAD_BEGIN again.
 */
package com.sm.polaroidsdcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.logic.utils.ToastUtils;
import com.sm.adapter.ScanAdapter;
import com.sm.bean.ScanImage;
import com.sm.polaroid.FileManageSys;
import com.sm.polaroid.MyApplication;
import com.sm.polaroid.MyVideoPlayer;
import com.sm.polaroid.R;
import com.sm.polaroid.WelcomeActivity;
import com.sm.polaroidnetwork.DownloadThread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("HandlerLeak")
public class ScanSdContents {
	
	private GridView reviewgrid;
	private Button reviewsel;
	private Button reviewdel;
	private ScanAdapter sdviewadapter;
	private ScanSDcard review;
	private Context context;
	private boolean photobool;
	/**
	 * Array index equals the which value seen by the downloading listener, so 0 is the cancel
	 * action and 1 does nothing.
	 */
	private final String[] clickfunc={"Cancel Download","Return"};
	/**
	 * Used by the downloaded listener: 0 re-downloads, 1 opens the local copy, 2 falls through
	 * with no action.
	 */
	private final String[] clickvloaded={"Download","Play","Return"};
	/**
	 * File names are appended straight onto these folder paths to build local file paths.
	 */
	private String copypicpath=FileManageSys.get_sdsnapshot_path();
	private String copyvideopath=FileManageSys.get_sdrecord_path();
	private Lock lock=new ReentrantLock();
	/**
	 * Index into threads and saveloadposition of the download that is running or due next; it
	 * equals threads.size() once all have ended.
	 */
	private int threadFinishedCount=0;
	/**
	 * Set by each item click and read later by the dialog listeners, so it names the item whose
	 * dialog was opened last.
	 */
	private int currentposition;
	/**
	 * Number of downloads queued since the last reset; a cancel lowers it along with threads.
	 */
	private int count=0;
	private ScanImage currentfile;
	private List<DownloadThread> threads=new ArrayList<DownloadThread>();
	private List<Integer> saveloadposition=new ArrayList<Integer>();
	/**
	 * Items in download order; its head is the item that PERSENT progress is written to.
	 */
	private List<ScanImage> currentfileList=new ArrayList<ScanImage>();
	private SdPhotoInfo infoPhoto;
	private SdVideoInfo infoVideo;
	/**
	 * HIDEPROGRESS is handled with no action; FRESHPIC and REFRESHADPTER only redraw the grid.
	 */
	private static final int HIDEPROGRESS=100;
	private static final int PERSENT=101;
	private static final int REFRESHADPTER=1011;
	private static final int FRESHPIC=102;
	
	/**
	 * Takes the grid and both buttons from the ScanSDcard held by MyApplication, so that object
	 * must exist before this one is built.
	 */
	public ScanSdContents(Context con,AttributeSet attrs){
		context=con;
		review=MyApplication.getScanSDcard();
		reviewgrid=review.scangrid;
		reviewsel=review.selectbtn;
		reviewdel=review.deletebtn;
	}
	
	/**
	 * photois picks videos (false) or photos (true); a new adapter each call drops the previous
	 * list before SdLoadimg refills it.
	 */
	public void loadsdcard(boolean photois){
		photobool=photois;
		review.cancelSelect();
		sdviewadapter=new ScanAdapter(context);
		reviewgrid.setAdapter(sdviewadapter);
		if(WelcomeActivity.mWifiID==WifiManager.WIFI_STATE_ENABLED){
		new SdLoadimg().execute();
		}
		reviewgrid.setOnItemClickListener(new SdItemClickListener());
	}
	
	/**
	 * Traced with two queued downloads: index 0 and thread 0 not started, so it starts; a second
	 * THREAD_BEGIN finds it started and does nothing; after the first finishes the index is 1 and
	 * thread 1 starts; after that the index is 2, size 2 is not above it, so the queue is reported
	 * complete and reset.
	 */
	private void ThreadBegin(){
		lock.lock();
		try{
		if(threads.size()>count||threads.size()<=threadFinishedCount){
			Toast.makeText(context, "Download complete!", Toast.LENGTH_SHORT).show();
			// The last entry of saveloadposition is the most recently queued item. It is played
			// only if it is a video that arrived.
			ScanImage downlast=sdviewadapter.getItem(saveloadposition.get(saveloadposition.size()-1));
			if(downlast.getVideoPath()!=null&&downlast.getLoadmode()==3&&WelcomeActivity.mWifiID==WifiManager.WIFI_STATE_ENABLED){
				String videopath=copyvideopath+downlast.getFileName();
				Intent intent=new Intent(context,MyVideoPlayer.class);
				intent.putExtra("video path", videopath);
				context.startActivity(intent);
   			}
			// New lists replace the old ones, so the next download begins at index 0 again.
			count=0;
			threadFinishedCount=0;
			threads=new ArrayList<DownloadThread>();
			saveloadposition=new ArrayList<Integer>();
			return;
		}
		else{
		// isStarted stops a second start of a thread that is already running when
		// THREAD_BEGIN arrives more than once.
		if(threads.size()>threadFinishedCount&&!threads.get(threadFinishedCount).isStarted()){
		threads.get(threadFinishedCount).start();
		return;
			}
		}
		}
		finally{
			lock.unlock();
		}
		return;
	}
	
	private DialogInterface.OnClickListener downloadlistener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try{
				// The folder is chosen by whether the item has a video path; the check rejects a
				// name that resolves outside it, such as one containing "..".
				String targetfolder=currentfile.getVideoPath()!=null?copyvideopath:copypicpath;
				if(!isInsideFolder(targetfolder,new File(targetfolder+currentfile.getFileName()))){
					ToastUtils.showToast(context,"error file!");
					return;
				}
				// Any existing local copy is deleted first, which is how the "Replace existing
				// file?" choice overwrites it.
				if(currentfile.getVideoPath()!=null){
				File filev=new File(copyvideopath+currentfile.getFileName());
				if(filev.exists()){
				filev.delete();
				}
				}
				else{
					File filep=new File(copypicpath+currentfile.getFileName());
					if(filep.exists()){
					filep.delete();
					}
				}
			 // The thread reports through myHandler, so its progress and finish messages are
			 // handled on the handler's looper.
			 DownloadThread loadthread=new DownloadThread(currentfile,myHandler);
			 count++;
			 // Mode 2 makes a later click show the cancel dialog instead of the download one.
			 currentfile.setLoadmode(2);
			 currentfile.setLoadProgress(0);
			 sdviewadapter.refreshadapter();
			 // The two lists are filled together under the lock so the same index names the same
			 // download in both. contains keeps a repeated download from adding the item twice.
			 lock.lock();
			 saveloadposition.add(currentposition);
			 threads.add(loadthread);
			 if(!currentfileList.contains(currentfile)){
				 currentfileList.add(currentfile);
			 }
			 lock.unlock();
			 // THREAD_BEGIN runs ThreadBegin on the handler thread, which starts this download only
			 // if no earlier one is still running.
			 Message message =new Message();
			 message.what=DownloadThread.THREAD_BEGIN;
			 myHandler.sendMessage(message);
			}
    		catch(Exception e){
    			e.printStackTrace();
    		}
	}
	};
	/**
	 * Canonical paths resolve ".." and links before comparing; a separator is appended so folder
	 * /a/pic does not accept /a/pics/x. Example: /a/pic/../x.jpg becomes /a/x.jpg and fails.
	 */
	private static boolean isInsideFolder(String folder,File file) throws IOException{
		String base=new File(folder).getCanonicalPath();
		String target=file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator)?base:base+File.separator);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object; all queue
	 * bookkeeping below runs there.
	 */
	private Handler myHandler=new Handler(){

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case HIDEPROGRESS:
				break;
			case DownloadThread.THREAD_BEGIN:
				 ThreadBegin();
				break;
			case DownloadThread.REFRESH_DOWNLOAD:
				sdviewadapter.refreshadapter();
				break;
			// THREAD_FINISHED means one download ended. A result of -1 in arg1 marks a failed
			// file. Counting it and posting THREAD_BEGIN moves the queue on to the next thread.
			case DownloadThread.THREAD_FINISHED:
				lock.lock();
				if(threads.size()>=threadFinishedCount){
					threadFinishedCount++;
					if(msg.arg1==-1){
						ToastUtils.showToast(context,"error file!");
						// The failed item leaves currentfileList, so the next download's progress
						// is not shown on it.
						currentfileList.remove(sdviewadapter.getItem(saveloadposition.get(threadFinishedCount-1)));
					}
					sdviewadapter.refreshadapter();
				Message message=new Message();
			    message.what=DownloadThread.THREAD_BEGIN;
			    sendMessage(message);
				}
			    
			    lock.unlock();
				break;
				
			case FRESHPIC:
				sdviewadapter.refreshadapter();
				break;
			
			case PERSENT:
				// obj must be an Integer percentage, or the cast fails.
				int mDownStatus=(Integer)msg.obj;
                // At 100 or more the head is marked downloaded (mode 3) and dropped, and a
                // THREAD_FINISHED message with arg1 0 reports success.
                if (mDownStatus >= 100) {
                    // Assumes the head of currentfileList is the running download.
                    currentfileList.get(0).setLoadmode(3);
                	currentfileList.remove(0);
                     Message mmsg = Message.obtain();
                        mmsg.arg1=0;
                     mmsg.what=DownloadThread.THREAD_FINISHED;
                    sendMessage(mmsg);
                } else {
                currentfileList.get(0).setLoadProgress(mDownStatus);
                Message mmsg = Message.obtain();
                mmsg.what=DownloadThread.REFRESH_DOWNLOAD;
                sendMessage(mmsg);
                }
				break;
				
			case REFRESHADPTER:
				sdviewadapter.refreshadapter();
				break;
			}
		}
		
		
	};
	
	/**
	 * Handles the dialog for an item in mode 2; only choice 0, cancel, acts.
	 */
	private DialogInterface.OnClickListener downloading =new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which==0){
				if(currentfile.getLoadmode()==2){
					int cancelp=-1;
					for(int i=threadFinishedCount;i<saveloadposition.size();i++){
						if(saveloadposition.get(i)==currentposition){
							cancelp=i;
							break;
						}
					}
					// Only a queued download can be cancelled, so the search starts at
					// threadFinishedCount, the running one, which is skipped. The same index is
					// removed from both queue lists so they stay aligned, and currentfileList loses
					// the item.
					if(cancelp != -1&&cancelp!=threadFinishedCount){
						// count drops with threads so the pair stays equal after a cancel.
						count--;
						currentfileList.remove(currentfile);
						threads.remove(cancelp);
	    				saveloadposition.remove(cancelp);
	    				// Mode 1 lets the item be queued again from the download dialog.
	    				currentfile.setLoadmode(1);
	    				sdviewadapter.refreshadapter();
	    				
					}
				}
			}
		}
	};
	
	/**
	 * Runs only while mWifiID equals WIFI_STATE_ENABLED; the check inside the else branch repeats
	 * the outer one.
	 */
	private DialogInterface.OnClickListener downloaded =new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
				if (which == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("File already exists");
					builder.setMessage("Replace existing file?");
					// The "Yes" answer sits on the negative button and runs downloadlistener,
					// which deletes the local copy and queues a new download.
					builder.setNegativeButton("Yes", downloadlistener);
					builder.setPositiveButton("No", null);
					builder.create().show();
				} else if (which == 1 && WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
					if (currentfile.getVideoPath() != null) {
						String videopath = copyvideopath + currentfile.getFileName();
						Intent intent = new Intent(context, MyVideoPlayer.class);
						intent.putExtra("video path", videopath);
						context.startActivity(intent);
					} else {
						Intent localIntent = new Intent(Intent.ACTION_VIEW);
						localIntent.setDataAndType(Uri.parse("file://" + copypicpath + currentfile.getFileName()), "image/*");
						localIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						context.startActivity(localIntent);
					}
				}
			}
		}
	};
	
	// Load modes: 1 = not downloaded, 2 = downloading, 3 = downloaded
	class SdItemClickListener implements AdapterView.OnItemClickListener{

		/**
		 * Dispatches by load mode; in selection mode items in mode 1 or 3 toggle their selection
		 * instead of opening a dialog, while mode 2 always shows the cancel dialog.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentposition=position;
			currentfile=sdviewadapter.getItem(position);
    		if(currentfile.getLoadmode()==1){
				if(review.isSelect){
					ScanAdapter.ScanHolder holder=(ScanAdapter.ScanHolder)view.getTag();
					review.selectItemClick(holder,sdviewadapter,position);
				}else {
					if(WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context)
								.setTitle("Options");
						builder.setNegativeButton("Download", downloadlistener);
						builder.setPositiveButton("Return", null);
						builder.create().show();

					}
				}
			}
			else if(currentfile.getLoadmode()==2){
				AlertDialog.Builder builder =new AlertDialog.Builder(context);
				builder.setTitle("Options");
				builder.setItems(clickfunc, downloading);
				builder.show();
			}
			
			// A separate if rather than else-if is harmless here, since the mode 2 branch only
			// shows a dialog and leaves the mode unchanged.
			if(currentfile.getLoadmode()==3){
				if(review.isSelect){
					ScanAdapter.ScanHolder holder=(ScanAdapter.ScanHolder)view.getTag();
					review.selectItemClick(holder,sdviewadapter,position);
				}else {
					if(WelcomeActivity.mWifiID == WifiManager.WIFI_STATE_ENABLED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Options");
						builder.setItems(clickvloaded, downloaded);
						builder.show();
					}
			} 
			}
	}
	}
	
	
	/**
	 * Builds one ScanImage per usable card record on a background thread; result is true once any
	 * item has been published, and false drives the empty-card state.
	 */
	class SdLoadimg extends AsyncTask<Object,ScanImage,Boolean>{

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean result=false;
			// Both local folders are created if missing so the listings below have a folder to
			// read.
			File folder_photo =new File(copypicpath);
			if(!folder_photo.exists()){
				folder_photo.mkdirs();
			}
			
			File folder_video =new File(copyvideopath);
			if(!folder_video.exists()){
				folder_video.mkdirs();
			}
			
			File[] photoname=folder_photo.listFiles();
			File[] videoname=folder_video.listFiles();
			// A folder that cannot be listed counts as empty.
			if(photoname==null)
				photoname=new File[0];
			if(videoname==null)
				videoname=new File[0];
			// Both listings are ordered newest first by lastModified; below they serve only to
			// look up local files by name.
			Arrays.sort(photoname, new Comparator<File>(){
				public int compare(File f1,File f2){
					long diff=f2.lastModified()-f1.lastModified();
					if(diff>0)
						return 1;
					else if(diff==0)
						return 0;
					else
						return -1;
				}
			});
			Arrays.sort(videoname, new Comparator<File>(){
				public int compare(File f1,File f2){
					long diff=f2.lastModified()-f1.lastModified();
					if(diff>0)
						return 1;
					else if(diff==0)
						return 0;
					else
						return -1;
				}
			});
			infoPhoto = MyApplication.minfoPhoto;
			infoVideo = MyApplication.minfoVideo;
		    if(photobool==false){
		    	 // infoVideo.result gives how many records are read from record; a record without
		    	 // a path or preview is skipped.
		    	 for(int i=0;i<infoVideo.result;i++){
		 			MyBeanVideo video=infoVideo.record.get(i);
		 			if (video != null && video.path!=null && video.preview_path!=null){
		 				boolean videohas=false;
		 				for(int j=0;j<videoname.length;j++){
		 					if(video.name.equals(videoname[j].getName())) {
		 						// A local copy with a different size is stale and gets removed
		 						if(video.size != FileManageSys.getFileSize(videoname[j])){
		 							videoname[j].delete();
		 						} else {
		 							videohas=true;
		 						}
		 						break;
		 					}
		 				}
		 				ScanImage loadImage;
		 				if(videohas){ 
		 				// Arguments are preview path, video path, name, load mode and progress; a
		 				// present copy starts at mode 3 and 100.
		 				loadImage =new ScanImage(video.preview_path,video.path, video.name,3,100);
		 				}
		 				else{
		 					loadImage=new ScanImage(video.preview_path,video.path, video.name,1,0);	 					
		 				}
		 				publishProgress(loadImage);
		 				result=true;

		 			}
		 		}
		    }
		    else{
		 	    for(int i=0;i<infoPhoto.result;i++){
		 	    	SdPhotoInfo.MyBeanPhoto photo =infoPhoto.snapshot.get(i);
		 			// Photos are matched by name only, with no size check, and get a null video
		 			// path, which the other code uses to tell them from videos.
		 			if (photo != null && photo.path != null){
		 				boolean photohas=false;
		 				for(int j=0;j<photoname.length;j++){
		 					if(photo.name.equals(photoname[j].getName())){
		 						photohas=true;
		 						break;
		 					}
		 				}
		 				ScanImage loadImage;
		 				if(photohas){
		 					 loadImage =new ScanImage(photo.path,null, photo.name,3,100);
		 					}
		 					else{
		 						loadImage=new ScanImage(photo.path,null, photo.name,1,0);	 					
		 					}
		 				publishProgress(loadImage);
		 				result=true;
			 			
		 			}
		 	    }
		    }
		    return result;
	}
		
		@Override
		public void onProgressUpdate(ScanImage... value){
			// Runs on the UI thread, so each item is added to the adapter as soon as it is
			// published.
			for(ScanImage loadImage:value){
				sdviewadapter.addFiles(loadImage);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// With nothing published both buttons are disabled; otherwise only the select button
			// is re-enabled.
			if(!result){
				Toast.makeText(context,"SD card is empty!", Toast.LENGTH_SHORT).show();
				reviewdel.setEnabled(false);
				reviewsel.setEnabled(false);
			}
			else{
				reviewsel.setBackgroundResource(R.drawable.selectoff);
				reviewsel.setEnabled(true);
			}
		}
	}
}
