/*
 * Shows a device's photos or videos in a grid where items can be opened or chosen for restore. The
 * fragment reads the resource kinds and the device browser from its arguments and starts a
 * PhotoBrowseAsyncTask in onCreateView. finishBrowse then sorts the results, builds a
 * PhotoGridAdapter and hides the spinner. Each cell is bound through a PhotoViewHolder, which
 * loads a square thumbnail with Picasso and forwards taps and long presses back to the fragment.
 * Selection state lives in the adapter, while the hosting SelectBrowseActivity shows the matching
 * menu, popup title and restore button.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.ImagesViewActivity;
import com.ralrorel.acronistrueimage.MediaDetailBrowseActivity;
import com.ralrorel.acronistrueimage.SelectBrowseActivity;
import com.ralrorel.acronistrueimage.SelectionHost;
import com.ralrorel.adapter.SelectableListAdapter;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.PhotoBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.tools.MediaTools;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ObjectUtils;
import com.ralrorel.utils.PicassoBuilder;
import com.ralrorel.utils.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import pt.ptempresas.cloudbackup.R;

/**
 * Responsible for showing grid with photos or videos
 */
public class PhotoGridFragment extends Fragment implements SelectionHost, BaseBrowseAsyncResponse<PhotoItem> {

    /**
     * Thumbnail edge in pixels, read from resources in onCreate; every holder uses it for both
     * width and height.
     */
    static int THUMBNAIL_SIZE;
    /**
     * Points at the live fragment from onCreate until onDestroy, which gives other code a way to
     * reach it, for example through getItems.
     */
    public static PhotoGridFragment sInstance;
    /**
     * Static so the static holder class can read it when choosing a placeholder; each onCreate
     * overwrites it.
     */
    static HashSet mResourceKindSet;
    PhotoGridAdapter mAdapter;
    /**
     * Set by injection in onCreate, before the adapter uses it to create a Picasso instance.
     */
    @Inject PicassoBuilder mPicassoBuilder;
    private GridView mGrid;
    private ViewGroup mEmptyLayout;
    private ImageView mEmptyIcon;
    private ProgressBar mSpinner;
    private PhotoBrowseAsyncTask photoBrowseTask;
    private AndroidDeviceBrowser mDeviceBrowser;

    /**
     * Both values travel as serializable arguments, and onCreate reads them back under the same
     * keys.
     */
    public static PhotoGridFragment newInstance(HashSet resourceKindSet, AndroidDeviceBrowser deviceBrowser) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("resource_kind_set", resourceKindSet);
        args.putSerializable("device_browser", deviceBrowser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getAppComponent().inject(this);
        Bundle bundle = getArguments();
        mDeviceBrowser = (AndroidDeviceBrowser) bundle.getSerializable("device_browser");
        mResourceKindSet = (HashSet) bundle.getSerializable("resource_kind_set");

        // Must be set before any cell is bound, because the resize in setItem uses it.
        THUMBNAIL_SIZE = getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photos_fragment, container, false);
        mEmptyLayout = (ViewGroup) view.findViewById(android.R.id.empty);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptyIcon = (ImageView) mEmptyLayout.findViewById(R.id.empty_icon);
        mSpinner = (ProgressBar) view.findViewById(R.id.progressBar);
        mSpinner.setVisibility(View.VISIBLE);

        mGrid = (GridView) view.findViewById(R.id.gridView);
        // The task is created only after the views are found, because finishBrowse writes into the
        // grid, the empty layout and the spinner.
        photoBrowseTask = new PhotoBrowseAsyncTask(this, mResourceKindSet);
        photoBrowseTask.Execute(mDeviceBrowser);
        return view;
    }

    @Override
    public void onProgress(PhotoItem progress) {
    }

    @Override
    public void finishBrowse(List<PhotoItem> result, Class inType) {
        Collections.sort(result, new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem firstPhoto, PhotoItem secondPhoto) {
                // Swapping the arguments gives the reverse of the order ObjectUtils.compare
                // defines.
                return ObjectUtils.compare(secondPhoto, firstPhoto);
            }
        });
        mAdapter = new PhotoGridAdapter(this, result);

        // With results, the select menu item is shown. With none, the empty layout appears using
        // the icon of the first resource kind in the set, so the set must not be empty or
        // iterator().next() throws.
        if (mAdapter.getCount() > 0) {
            getBaseActivity().showSelectMenuItem();
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyIcon.setImageResource(ProviderItem.getProviderEmptyDrawable((ProviderItem) mResourceKindSet.iterator().next()));
        }
        mGrid.setAdapter(mAdapter);
        // The spinner made visible in onCreateView is hidden in both cases.
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a browse that may still be running, then releases the Picasso builder and
        // disposes unselected photos before dropping the static reference.
        if (photoBrowseTask != null) {
            photoBrowseTask.cancel(true);
        }
        mPicassoBuilder.release();
        disposePhotoAdapter();
        sInstance = null;
    }

    @Override
    public void setRestoreMode(boolean restoreMode) {
        // The activity's selection UI switches first. The popup title is set only when entering
        // restore mode, and then the adapter switches mode.
        getBaseActivity().setSelectionModeUi(restoreMode);
        if (restoreMode) {
            setPopupMenuTitle();
        }
        mAdapter.setRestoreMode(restoreMode);
    }

    public boolean isRestore() {
        // Returns false while no adapter exists, that is, before finishBrowse has run.
        return mAdapter != null && mAdapter.isRestore();
    }

    @Override
    public void selectAll() {
        // Like getSelectedItems and isRestorePossible, this uses mAdapter directly, so it relies
        // on finishBrowse having already run.
        mAdapter.selectAll();
        setPopupMenuTitle();
    }

    @Override
    public HashMap getSelectedItems() {
        return mAdapter.getSelectedItems();
    }

    @Override
    public boolean isRestorePossible() {
        return mAdapter.isRestorePossible();
    }

    final SelectBrowseActivity getBaseActivity() {
        return (SelectBrowseActivity) getActivity();
    }

    final void setPopupMenuTitle() {
        // The popup button shows a title built from the adapter's count of selected items.
        getBaseActivity().setPopupButtonText(AppHelper.getSelectedTitle(mAdapter.getSelectedItemsCount()));
    }

    /**
     * Photos open ImagesViewActivity at their grid position, so that screen locates the item by
     * index rather than by id.
     */
    private void showDetail(int position) {
        Intent intent = new Intent(getActivity(), ImagesViewActivity.class);
        intent.putExtra("device_browser", mDeviceBrowser);
        intent.putExtra(ImagesViewActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }

    /**
     * Other media open MediaDetailBrowseActivity with the ids, provider kind, asset browser and
     * display name of the single item; the new-task flag starts it in a new task.
     */
    private void showDetail(PhotoItem photo) {
        Intent intent = new Intent(getActivity(), MediaDetailBrowseActivity.class);
        intent.putExtra("device_browser", mDeviceBrowser);
        intent.putExtra("source_id", photo.getSourceID());
        intent.putExtra("item_id", photo.getItemID());
        intent.putExtra("source_kind", photo.getProviderItem().name());
        intent.putExtra("asset_browser", photo.getAssetBrowser());
        intent.putExtra("photo_title", photo.getDisplayName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    public List getItems() {
        // Returns an empty list before finishBrowse has built the adapter.
        return mAdapter != null ? mAdapter.getListItems() : Collections.EMPTY_LIST;
    }

    private void disposePhotoAdapter() {
        //Before release references, dispose photos unutilized
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PhotoItem pi = (PhotoItem) mAdapter.getItem(i);
                // Only unselected items are disposed; selected ones are left as they are.
                if (!pi.isSelected()) {
                    pi.disposePhoto();
                }
            }
        }
    }

    /**
     * The main adapter that backs the GridView.
     */
    static class PhotoGridAdapter extends SelectableListAdapter {
        /**
         * Holders get the fragment from here, along with one Picasso instance from the fragment's
         * builder that every cell shares.
         */
        private final PhotoGridFragment mGridFragment;
        private final Picasso mPicasso;

        /**
         * Takes its Picasso instance from mPicassoBuilder, so injection must already have
         * happened.
         */
        PhotoGridAdapter(PhotoGridFragment context, List result) {
            super(context.getActivity(), result, false);
            mGridFragment = context;
            mPicasso = context.mPicassoBuilder.newPicassoInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            PhotoViewHolder viewHolder;
            View view;
            // A new cell is inflated and gets a holder stored in its tag, while a recycled cell
            // reuses the holder from its tag. In both cases setItem rebinds the holder to the item
            // at this position.
            if (convertView == null) {
                view = getInflater().inflate(R.layout.photo_item, container, false);
                viewHolder = new PhotoViewHolder(view, mGridFragment, mPicasso);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (PhotoViewHolder) view.getTag();
            }
            PhotoItem photoItem = (PhotoItem) getItem(position);
            viewHolder.setItem(photoItem, position);
            return view;
        }
    }

    static class PhotoViewHolder {
        private final PhotoGridFragment mGridFragment;
        private final ImageView mImage;
        private final View mImageForeground;
        private final ImageView mImageCheck;
        private final FrameLayout mLayout;
        private final Picasso mPicasso;

        /**
         * Rebound by setItem each time the cell is reused, so the listeners set once in the
         * constructor always act on the current item.
         */
        private PhotoItem mPhotoItem;
        private int mPosition;

        PhotoViewHolder(View view, PhotoGridFragment context, Picasso picasso) {
            mGridFragment = context;
            mImage = (ImageView) view.findViewById(R.id.image);
            mImageForeground = view.findViewById(R.id.image_foreground);
            mImageCheck = (ImageView) view.findViewById(R.id.image_check);
            // The check icon is tinted once per holder, since the holder lives as long as its
            // view.
            UIHelper.colorDrawable(mImageCheck.getDrawable(), R.color.accent);
            mLayout = (FrameLayout) view.findViewById(R.id.selectableItem);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In restore mode a tap toggles selection; otherwise it opens a detail screen
                    // chosen by the item's provider kind.
                    if (mGridFragment.isRestore()) {
                        toggleItemSelection();
                    } else {
                        boolean isPhoto = mPhotoItem.getProviderItem() == ProviderItem.PHOTOS;
                        if (isPhoto) {
                            mGridFragment.showDetail(mPosition);
                        } else {
                            //Items other than photos open the media detail activity
                            mGridFragment.showDetail(mPhotoItem);
                        }
                    }
                }
            });

            mLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press enters selection mode and selects this item in one gesture. It
                    // is ignored before the adapter exists or while selection is already active,
                    // and returning false leaves the press unconsumed.
                    if (mGridFragment.mAdapter != null && !mGridFragment.isRestore()) {
                        mGridFragment.getBaseActivity().toggleSelectMode();
                        toggleItemSelection();
                        return true;
                    }
                    return false;
                }
            });
            mPicasso = picasso;
        }

        private void toggleItemSelection() {
            // The adapter flips the item's selection, and then the popup title, the restore button
            // and this cell's overlay are refreshed to match.
            mGridFragment.mAdapter.toggleItem(mPhotoItem);
            mGridFragment.setPopupMenuTitle();
            mGridFragment.getBaseActivity().updateRestoreButton();
            updateView();
        }

        void setItem(PhotoItem item, int position) {
            mPosition = position;
            mPhotoItem = item;
            // updateView runs on every bind, so a reused cell shows this item's selection state
            // rather than the previous item's.
            updateView();

            // Trigger the download of the URL asynchronously into the image view.
            int drawableId = PhotoGridFragment.mResourceKindSet.contains(ProviderItem.VIDEOS) ?
                    R.drawable.ic_video_placeholder : R.drawable.ic_photo_placeholder;
            // The placeholder is a video icon if the shared resource kind set contains VIDEOS and
            // a photo icon otherwise, tinted with the primary color.
            Drawable placeholderImage = ContextCompat.getDrawable(mGridFragment.getActivity(), drawableId);
            UIHelper.colorDrawable(placeholderImage, R.color.primary);
            String imageUri = mPhotoItem.getThumbnailUri();
            // Without a thumbnail URI the placeholder is set directly and Picasso is not called.
            if (TextUtils.isEmpty(imageUri)) {
                mImage.setImageDrawable(placeholderImage);
            } else {
                // Picasso loads the thumbnail asynchronously and shows the placeholder meanwhile.
                // It scales the image to a THUMBNAIL_SIZE square with a center crop and rotates it
                // by the degrees MediaTools derives from the item's orientation.
                mPicasso.load(imageUri)
                        .placeholder(placeholderImage)
                        .resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop()
                        .rotate(MediaTools.getDegreesOrientation(item.getOrientation()))
                        .into(mImage);
            }
        }

        private void updateView() {
            mImageForeground.setVisibility(mPhotoItem.isSelected() ? View.VISIBLE : View.GONE);
            // The check icon copies the foreground's visibility, so both show only for selected
            // items.
            mImageCheck.setVisibility(mImageForeground.getVisibility());
        }
    }
}
