/*
 * Shows one photo full screen. The fragment injects a PicassoBuilder, reads an
 * AndroidPhotoAssetBrowser from its arguments, and loads the subclass's image URI through its own
 * Picasso instance, using itself as the Target. The Target callbacks switch between a spinner, the
 * loaded bitmap and a placeholder. Tapping the image asks the attached listener whether the
 * toolbars are showing, then hides or shows the system UI to match. Subclasses provide the layout
 * and the URI, and they call loadImage.
 */
package com.ralrorel.browse.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.engine.tools.MetadataTools;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PicassoBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import pt.ptempresas.cloudbackup.R;

public abstract class BaseMediaDetailFragment extends AnalyticsFragment implements Target {

    private static final String LOG_TAG = BaseMediaDetailFragment.class.getName();

    private ImageView mImageView;
    private ProgressBar mSpinner;
    private int mTargetWidth, mTargetHeight;
    private AndroidPhotoAssetBrowser mAssetBrowser;
    private Picasso mPicasso;
    private OnMediaDetailListener mCallback;
    @Inject
    PicassoBuilder mPicassoBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before mPicassoBuilder is used at the end of this method.
        AppContext.getAppComponent().inject(this);

        // Called for its side effect of caching the asset browser, so a missing argument fails at
        // creation rather than on the first load.
        getAssetBrowser();
        // The usable screen size becomes the resize bound for every load.
        Point screenSize = AppHelper.getAppUsableScreenSize(getActivity());
        mTargetWidth = screenSize.x;
        mTargetHeight = screenSize.y;
        mPicasso = mPicassoBuilder.newPicassoInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the builder that produced mPicasso once the fragment itself is destroyed.
        mPicassoBuilder.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending load aimed at this fragment, so the Target callbacks do not touch
        // views after they are gone.
        mPicasso.cancelRequest(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnMediaDetailListener. Otherwise the cast fails and
            // is rethrown with a message naming the required interface.
            mCallback = (OnMediaDetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    OnMediaDetailListener.class.getSimpleName());
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mSpinner.setVisibility(View.GONE);
        mImageView.setImageBitmap(bitmap);
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mSpinner.setVisibility(View.GONE);
        mImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_photo_placeholder, null));
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        mSpinner.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
    }

    protected void loadImage() {
        try {
            // A null or empty URI skips Picasso and shows the placeholder straight away.
            if (TextUtils.isEmpty(getImageUri())) {
                onBitmapFailed(null);
                return;
            }
            int orientation = MetadataTools.getExifOrientationFromMeta(mAssetBrowser.GetMetadata());
            // onlyScaleDown with centerInside shrinks large images to fit the screen while keeping
            // their aspect ratio, and leaves smaller ones at their size. For a 4000x3000 photo on
            // a 1080x1920 screen, the scale is min(1080/4000, 1920/3000) = 0.27, which gives
            // 1080x810. The result is then rotated by the EXIF-derived degrees.
            mPicasso.load(getImageUri())
                    .resize(mTargetWidth, mTargetHeight)
                    .onlyScaleDown()
                    .centerInside()
                    .rotate(MediaTools.getDegreesOrientation(orientation))
                    .into(this);

        } catch (NativeBrowseException e) {
            // On a metadata failure the spinner is hidden and the placeholder is shown.
            LogUtils.e(LOG_TAG, String.format("Get data from asset browses failed: %s", e.getMessage()), e);
            onBitmapFailed(null);
        }
    }

    protected void setupViews(View view) {
        // Both views start hidden; onPrepareLoad and the bitmap callbacks decide which one shows.
        mSpinner = (ProgressBar) view.findViewById(R.id.progress);
        mSpinner.setVisibility(View.GONE);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mImageView.setVisibility(View.GONE);
        mImageView.setOnClickListener(v -> toggleToolbarsVisibility());
    }

    protected abstract int getLayoutResId();

    protected abstract String getImageUri() throws NativeBrowseException;

    public ProgressBar getSpinner() {
        return mSpinner;
    }

    public void hideSystemUI() {
        // Does nothing while the fragment is not visible, so a fragment that is not on screen
        // leaves the system UI unchanged.
        if (isVisible()) {
            AppHelper.hideSystemUI(getActivity());
        }
    }

    public void showSystemUI() {
        if (isVisible()) {
            AppHelper.showSystemUI(getActivity());
        }
    }

    public void toggleToolbarsVisibility() {
        // visible already
        if (mCallback.getToolbarsVisibility()) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }

    /**
     * Lazily reads the browser from the "asset_browser" argument and caches it; throws
     * IllegalArgumentException when the argument is absent.
     */
    public AndroidPhotoAssetBrowser getAssetBrowser() {
        if(mAssetBrowser == null) {
            mAssetBrowser = (AndroidPhotoAssetBrowser) getArguments().getSerializable("asset_browser");

            if (mAssetBrowser == null) {
                throw new IllegalArgumentException("asset_browser must be set!");
            }
        }
        return mAssetBrowser;
    }

    public OkHttpClient getOkHttpClient() {
        return mPicassoBuilder.getOkHttpClient();
    }

    // the context this fragment is attached to must implement this interface
    public interface OnMediaDetailListener {
        boolean getToolbarsVisibility();
    }
}
