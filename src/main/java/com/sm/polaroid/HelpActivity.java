/*
 * Shows the help string in a text view built in code, at 20sp with 40-pixel padding on every side
 * and no layout file.
 */
package com.sm.polaroid;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A short help text.
 */
public class HelpActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_text);
		text.setTextSize(20);
		text.setPadding(40, 40, 40, 40);
		setContentView(text);
	}
}
