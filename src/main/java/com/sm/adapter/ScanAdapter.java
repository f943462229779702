/*
 * Backs the grid of files on the camera's card. Each cell loads its thumbnail from the camera over
 * HTTP, shows the item's download state as text, and shows a mark for positions listed, as decimal
 * strings, in the marks. The item list is static, so every instance and screen sees the same
 * files. A download thread changes an item's state, and refreshadapter redraws the cells.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sm.bean.ScanImage;
import com.sm.polaroid.MyApplication;
import com.sm.polaroid.R;
import com.sm.polaroid.WifiStateReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The files on the camera's card, their thumbnails fetched from the camera, with their download
 * state and the positions marked in select mode.
 */
public class ScanAdapter extends BaseAdapter {
	/**
	 * Static and shared, it outlives any screen; the card tests clear it before each run.
	 */
	public static List<ScanImage> picList = new ArrayList<ScanImage>();
	/** Marked positions, as strings. */
	private List<String> numbers = new ArrayList<String>();
	private Context context;

	public ScanAdapter(Context context) {
		this.context = context;
	}

	public void addFiles(ScanImage image) {
		picList.add(image);
		notifyDataSetChanged();
	}

	/**
	 * Redraws the cells, such as after an item's load mode or progress changes.
	 */
	public void refreshadapter() {
		notifyDataSetChanged();
	}

	/** Takes the items off the grid; the marks, which named their positions, go too. */
	public void deleteFiles(List<ScanImage> images) {
		// ScanImage does not override equals, so only these very instances are removed; marks name
		// positions, so they all go.
		picList.removeAll(images);
		numbers.clear();
		notifyDataSetChanged();
	}

	public void addNumber(String position) {
		numbers.add(position);
	}

	public void delNumber(String position) {
		// A String argument picks List.remove(Object), which drops the first equal mark.
		numbers.remove(position);
	}

	/** Drops every mark. */
	public void clear() {
		numbers.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public ScanImage getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.scan_item, parent, false);
			holder = new ScanHolder();
			holder.scanimage = convertView.findViewById(R.id.scanimage);
			holder.selecticon = convertView.findViewById(R.id.selecticon);
			holder.loadstate = convertView.findViewById(R.id.loadstate);
			convertView.setTag(holder);
		} else {
			holder = (ScanHolder) convertView.getTag();
		}
		ScanImage item = picList.get(position);
		// For photoPath /photo/p1.jpg the request goes to the camera host's get_record.cgi with
		// path=/photo/p1.jpg; ImageLoader fetches it with MyApplication.defaultOptions.
		ImageLoader.getInstance().displayImage("http://" + WifiStateReceiver.CAMERA_HOST + "/get_record.cgi?path="
				+ item.getPhotoPath() + "&user=admin&pwd=", holder.scanimage, MyApplication.defaultOptions);
		// Load mode 2 shows the progress, so 45 reads "45%". Mode 3 shows Downloaded, and 1 or any
		// other value shows Not downloaded.
		if (item.getLoadmode() == 2)
			holder.loadstate.setText(item.getLoadProgress() + "%");
		else
			holder.loadstate.setText(item.getLoadmode() == 3 ? "Downloaded" : "Not downloaded");
		holder.selecticon.setVisibility(numbers.contains(position + "") ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public static class ScanHolder {
		public ImageView scanimage;
		/** The selection mark. */
		public ImageView selecticon;
		public TextView loadstate;
	}
}
