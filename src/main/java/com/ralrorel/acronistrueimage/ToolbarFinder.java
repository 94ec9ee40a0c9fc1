/*
 * Contract for building a Toolbar from a view and a name.
 */
package com.ralrorel.acronistrueimage;

import android.support.v7.widget.Toolbar;
import android.view.View;

public interface ToolbarFinder {
    Toolbar createToolbar(View view, CharSequence name);
}
