/*
 * Plays the file at the video path extra in a VideoView built in code, which is attached as
 * content before its path is set and playback starts.
 */
package com.sm.polaroid;

import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the file at the "video path" extra.
 */
public class MyVideoPlayer extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setVideoPath(getIntent().getStringExtra("video path"));
		video.start();
	}
}
