/*
 * Backs a grid of pictures kept on the phone. getView shows each item's bitmap, and shows the
 * second image only for positions listed in the marks. Marks are positions written as decimal
 * strings, so they name places in the grid, not pictures, which is why deletePhoto drops them all.
 * addNumber and delNumber do not notify the grid, so a changed mark appears at its next redraw.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sm.bean.ScanImage;
import com.sm.polaroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures kept on the phone, with the positions marked in select mode.
 */
public class LocalScanAdapter extends BaseAdapter {
	/**
	 * Public; an edit made to it directly does not notify the grid.
	 */
	public List<ScanImage> picList = new ArrayList<ScanImage>();
	/** Marked positions, as strings. */
	private List<String> numbers = new ArrayList<String>();
	private Context context;

	public LocalScanAdapter(Context context) {
		this.context = context;
	}

	public void addPhoto(ScanImage image) {
		picList.add(image);
		notifyDataSetChanged();
	}

	/** Takes the items off the grid; the marks, which named their positions, go too. */
	public void deletePhoto(List<ScanImage> images) {
		// ScanImage does not override equals, so only the very instances passed in are removed.
		picList.removeAll(images);
		numbers.clear();
		notifyDataSetChanged();
	}

	public ScanImage getItemL(int position) {
		return picList.get(position);
	}

	public void addNumber(String position) {
		numbers.add(position);
	}

	public void delNumber(String position) {
		// The argument is a String, so this is List.remove(Object): it removes the first equal
		// mark, not the entry at an index.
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
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.local_scan_item, parent, false);
			holder = new ViewHolder();
			holder.image1 = convertView.findViewById(R.id.image1);
			holder.image2 = convertView.findViewById(R.id.image2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image1.setImageBitmap(picList.get(position).getBitmap());
		// Position 3 shows its mark when "3" is in the list.
		holder.image2.setVisibility(numbers.contains(position + "") ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView image1;
		/** The selection mark. */
		public ImageView image2;
	}
}
