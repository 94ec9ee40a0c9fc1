/*
 * Shows photos full screen in a ViewPager with one page per PhotoItem, opening at the index passed
 * in the arguments. The item list is taken from PhotoGridFragment.sInstance when the activity is
 * created; if that instance is null the pager has no pages. Each page is a PhotoDetailFragment
 * built from the item's asset browser. A host implementing Refreshable is refreshed after the
 * first layout and on every page change, so the title from resolveTitle follows the photo on
 * screen.
 */
package com.ralrorel.browse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralrorel.acronistrueimage.ImagesViewActivity;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.contracts.Refreshable;
import com.ralrorel.contracts.TitleProvider;
import com.ralrorel.utils.AppHelper;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class ImagesViewFragment extends Fragment
        implements IPhotoItemsHolder, TitleProvider {

    private FragmentAdapter mAdapter;
    private ViewPager mViewPager;

    /**
     * The position is the index in the item list of the photo to open first.
     */
    public static ImagesViewFragment getInstance(int position) {
        ImagesViewFragment f = new ImagesViewFragment();
        Bundle args = new Bundle();
        args.putInt(ImagesViewActivity.EXTRA_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images_view, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The listener removes itself, so the system UI is shown and the host refreshed once,
        // after the first layout only.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AppHelper.showSystemUI(getActivity());
                if (getContext() instanceof Refreshable) {
                    ((Refreshable) getContext()).refresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int page = getArguments().getInt(ImagesViewActivity.EXTRA_POSITION);
        List items = PhotoGridFragment.sInstance != null ? PhotoGridFragment.sInstance.getItems() : null;
        // The pager's pages come from the child fragment manager, so the page fragments belong to
        // this fragment.
        mAdapter = new FragmentAdapter(items, getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getContext() instanceof Refreshable) {
                    ((Refreshable) getContext()).refresh();
                }
            }

        });
        mViewPager.setPageMarginDrawable(R.drawable.viewpager_divider);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.screen_edge_margin));
        // Selected after setAdapter, so the pager already has the pages the index refers to.
        mViewPager.setCurrentItem(page);
    }

    @Override
    public CharSequence resolveTitle() {
        // Falls back to an empty title when there is no item list.
        return getCurrentPhotoItem() != null ? getCurrentPhotoItem().getDisplayName() : "";
    }

    @Override
    public List getItems() {
        return mAdapter.getItems();
    }

    @Override
    public PhotoItem getCurrentPhotoItem() {
        // Indexes the item list by the pager's current page; mAdapter must already be set by
        // onActivityCreated, otherwise getItems throws NullPointerException.
        return getItems() != null ? (PhotoItem) getItems().get(mViewPager.getCurrentItem()) : null;
    }

    /**
     * Creates each page fragment on demand from the list. getCount returns 0 for a null list, so
     * the pager does not ask getItem for a page in that case.
     */
    static class FragmentAdapter extends FragmentStatePagerAdapter {

        private List mList;

        FragmentAdapter(List items, FragmentManager fm) {
            super(fm);
            mList = items;
        }

        @Override
        public Fragment getItem(int position) {

            PhotoDetailFragment f = null;

            if (mList != null) {

                PhotoItem photoItem = (PhotoItem) mList.get(position);

                f = new PhotoDetailFragment();
                Bundle args = new Bundle();
                // Each page gets only the photo's asset browser, under the key asset_browser.
                args.putSerializable("asset_browser", photoItem.getAssetBrowser());
                f.setArguments(args);

            }

            return f;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        List getItems() {
            return mList;
        }

    }

}
