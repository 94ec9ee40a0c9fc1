/*
 * Hides the soft keyboard for an EditText, or for every EditText inside a view hierarchy. hide
 * fetches the InputMethodManager from the view's context once and hands it to
 * recursiveLoopChildren, which walks the children depth first from the last index down to the
 * first.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hide(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null view does nothing, and a view that is neither a ViewGroup nor an EditText is
            // ignored.
            if (view instanceof ViewGroup) {
                recursiveLoopChildren(imm, (ViewGroup) view);
            } else if (view instanceof EditText) {
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private static void recursiveLoopChildren(InputMethodManager imm, ViewGroup parent) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                recursiveLoopChildren(imm, (ViewGroup) child);
            } else if (child instanceof EditText) {
                imm.hideSoftInputFromWindow(child.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
