/*
 * Stand-in for the live view of another camera's SDK, which no registry serves: a screen that
 * says what it is.
 */
package com.joyhonest.jh_ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Stand-in of the other camera's SDK live view");
		setContentView(text);
	}
}
