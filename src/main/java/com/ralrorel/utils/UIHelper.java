/*
 * Static view helpers used across screens. They set start/end margins on older API levels, tint
 * images, drawables and toolbars from color resource ids, and format relative times with an
 * English fallback. They also size a ListView to its content, disable a view briefly, find the
 * first visible RecyclerView item and build a snackbar with a custom layout. Color lookups go
 * through the application context from AppContext, so they do not depend on an activity.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.LanguageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.ptempresas.cloudbackup.R;

public class UIHelper {
    public static final int MIN_PASSWORD_LENGTH = 1;
    /**
     * Resolved once when the class loads, so AppContext.getApplication must already return the
     * application the first time UIHelper is touched.
     */
    public static final int COLOR_RED = ContextCompat.getColor(AppContext.getApplication(), R.color.red);
    public static final int COLOR_PRIMARY = ContextCompat.getColor(AppContext.getApplication(), R.color.primary);
    public static final Date JAN_1970 = new Date(0);

    /**
     * Before API 17 margins have no start/end notion, so start is written as the left margin
     * (left-to-right layout assumed).
     */
    public static void setMarginStart(final ViewGroup.MarginLayoutParams mlp, final int start) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mlp.setMarginStart(start);
        } else {
            mlp.setMargins(start, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        }
    }

    /**
     * Before API 17 end is written as the right margin.
     */
    public static void setMarginEnd(final ViewGroup.MarginLayoutParams mlp, final int end) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mlp.setMarginEnd(end);
        } else {
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, end, mlp.bottomMargin);
        }
    }

    /**
     * fontFace is an asset path; createFromAsset loads a new Typeface on every call.
     */
    public static Typeface getTypeFace(Context context, final String fontFace) {
        return Typeface.createFromAsset(context.getResources().getAssets(), fontFace);
    }

    public static Bundle createBundle(String key, String value) {
        final Bundle result = new Bundle();
        result.putString(key, value);
        return result;
    }

    public static int getColorInt(int colorId) {
        Context context = AppContext.getApplication();
        return ContextCompat.getColor(context, colorId);
    }

    public static void colorImageView(final ImageView imageView) {
        UIHelper.colorImageView(imageView, R.color.primary);
    }

    /**
     * color is a color resource id, not a color int. SRC_IN keeps the image's alpha and replaces
     * its colors with the tint.
     */
    public static void colorImageView(final ImageView imageView, final int color) {
        if (imageView != null) {
            final Context context = AppContext.getApplication();
            final int colorId = ContextCompat.getColor(context, color);
            final PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            imageView.setColorFilter(porterDuffColorFilter);
        }
    }

    public static void colorDrawable(final Drawable drawable, final int color) {
        if (drawable != null) {
            final Context context = AppContext.getApplication();
            final int colorId = ContextCompat.getColor(context, color);
            final PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            drawable.setColorFilter(porterDuffColorFilter);
        }
    }

    /**
     * getCompoundDrawables always yields four slots (left, top, right, bottom); empty slots are
     * null and colorDrawable skips them.
     */
    public static void colorCompoundDrawables(final TextView textView, final int color) {
        if (textView != null) {
            Drawable[] drawables = textView.getCompoundDrawables();
            //left, top, right, and bottom
            for(final Drawable drawable : drawables) {
                UIHelper.colorDrawable(drawable, color);
            }
        }
    }

    /**
     * The title color is resolved with the toolbar's own context, while the icon tint uses the
     * application context.
     */
    public static void colorToolbar(final Toolbar toolbar, final int color) {
        if (toolbar != null) {
            final Drawable drawable = toolbar.getNavigationIcon();
            UIHelper.colorDrawable(drawable, color);

            toolbar.setTitleTextColor(ContextCompat.getColor(toolbar.getContext(), color));
        }
    }

    /**
     * A null date means no backup has finished and shows the "incomplete" string; otherwise the
     * text is relative to now at one-second resolution.
     */
    public static CharSequence lastBackupToString(Context context, Date lastBackup) {
        if (lastBackup == null) {
            return context.getString(R.string.incomplete);
        } else {
            return getRelativeTimeSpanString(lastBackup, DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * If the default locale's language is not in supportedLanguages, the process-wide default is
     * switched to English just for this call and then restored. For example, a language outside
     * the list yields English text such as "5 minutes ago".
     */
    public static CharSequence getRelativeTimeSpanString(Date date, long minResolution) {
        final Locale defaultLocale = Locale.getDefault();
        final boolean langNotSupported = !LanguageConfig.supportedLanguages.contains(defaultLocale.getLanguage());
        if (langNotSupported) {
            Locale.setDefault(new Locale("en"));
        }
        final CharSequence result = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), minResolution);
        if (langNotSupported) {
            Locale.setDefault(defaultLocale);
        }
        return result;
    }

    /**
     * Sizes the ListView to show every row without scrolling. For example, three rows 50 px tall
     * with a 2 px divider give 150 + 2 × 2 = 154 px.
     */
    public static void setListViewHeightBasedOnChildren(final ListView listView) {
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int height = 0;
        final int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous view is passed back as convertView, so an adapter that recycles it
            // keeps the layout params set on the first row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += view.getMeasuredHeight();
        }

        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows; Math.max keeps an empty adapter from producing a
        // negative count of -1.
        params.height = height + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Adds up the heights of leaf views only, ignoring group padding and margins. An empty
     * ViewGroup gives 0, and heights are 0 until layout has run.
     */
    public static int getChildHeight(View view){
        int height = 0;
        if(view instanceof ViewGroup){
            for(int a = 0; a < ((ViewGroup)view).getChildCount(); a++){
                height += getChildHeight(((ViewGroup)view).getChildAt(a));
            }
        }else{
            height = view.getHeight();
        }
        return  height;
    }

    /**
     * Blocks repeated taps for 250 ms; re-enabling is posted to the view's own message queue.
     */
    public static void disableViewToTime(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 250L);
    }

    /**
     * A null RecyclerView, or a layout manager that is neither linear nor staggered, gives
     * NO_POSITION. The layout manager itself must be non-null.
     */
    public static int getFirstVisibleItemPosition(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            final Class<? extends RecyclerView.LayoutManager> layoutManagerClass = recyclerView.getLayoutManager().getClass();
            if (layoutManagerClass == LinearLayoutManager.class || LinearLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
                return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            } else if (layoutManagerClass == StaggeredGridLayoutManager.class || StaggeredGridLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
                final int[] firstVisibleItemIds = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
                final List<Integer> firstVisibleItemList = new ArrayList<>();
                for (final int s : firstVisibleItemIds) {
                    firstVisibleItemList.add(s);
                }
                // Staggered grids report one first position per span, and the smallest wins. For
                // example, spans at [4, 2, 5] give 2.
                return Collections.min(firstVisibleItemList);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * The built-in text and action are hidden rather than removed, so the layout keeps its size.
     * The custom view is inserted at index 0 and shows the message in white. The shown snackbar is
     * returned so the caller can dismiss it.
     */
    public static Snackbar showSnackbar(final View view, final String message, final int duration) {
        final Snackbar snackbar = Snackbar.make(view, "", duration);
        final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
        snackbarLayout.findViewById(R.id.snackbar_action).setVisibility(View.INVISIBLE);
        final LayoutInflater inflater = LayoutInflater.from(view.getContext());
        final View customSnackView = inflater.inflate(R.layout.snack_bar_custom_view, null, false);
        final TextView textView = customSnackView.findViewById(R.id.snackbar_text);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        snackbarLayout.addView(customSnackView, 0);
        snackbar.show();
        return snackbar;
    }

}
