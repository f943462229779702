/*
 * Decodes the file named by the filename extra and shows it in a plain image view; a file that
 * cannot be decoded leaves the view blank.
 */
package com.sm.polaroid;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo at the "filename" extra.
 */
public class ImagePagerActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filename")));
		setContentView(image);
	}
}
