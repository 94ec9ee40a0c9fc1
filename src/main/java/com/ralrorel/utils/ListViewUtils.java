/*
 * Applies a shared look to a ListView: a white background, either an inset divider or none, and a
 * wrap-content height. Colors, drawables and dimensions come from the application context captured
 * when the class loads.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.AppContext;

import pt.ptempresas.cloudbackup.R;

public class ListViewUtils {
	/**
	 * Read during class initialization, so AppContext must already hold the application before
	 * this class is first used.
	 */
	private static final Context mAppContext = AppContext.getApplication();

	public static void setDividerAndFooterView(ListView listView, boolean isDivider) {
		listView.setBackgroundColor(ContextCompat.getColor(mAppContext, R.color.white));

		if (isDivider) {
			listView.setDivider(ContextCompat.getDrawable(mAppContext, R.drawable.divider_inset));
			listView.setDividerHeight(mAppContext.getResources().getDimensionPixelSize(R.dimen.divider_height));
			listView.setFooterDividersEnabled(false);
			// Only on API level 19 exactly, the overscroll footer is set to the window background
			// color and a 1-pixel bottom padding is added.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				listView.setOverscrollFooter(ContextCompat.getDrawable(mAppContext, R.color.windows_background));
				listView.setPaddingRelative(0, 0, 0, 1);
			}
		} else {
			listView.setDivider(null);
		}

		// The list must already have layout params, because params.height is set without a null
		// check.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Setting the params back makes the view lay itself out again with the wrap-content
		// height.
		listView.setLayoutParams(params);
	}
}
