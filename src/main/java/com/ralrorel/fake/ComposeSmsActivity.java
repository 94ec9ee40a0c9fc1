/*
 * Activity with no overrides; all behaviour comes from Activity itself.
 */
package com.ralrorel.fake;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {
}
