package com.sm.polaroid;

import android.app.Activity;

/**
 * Base of the app's screens. Full screen and landscape come from the manifest's theme and
 * orientation.
 */
public class BaseActivity extends Activity
{
}
