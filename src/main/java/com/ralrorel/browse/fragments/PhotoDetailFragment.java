/*
 * Shows one photo: the layout is fragment_photo_detail, and once the view exists the image is
 * loaded from the content URI the asset browser supplies.
 */
package com.ralrorel.browse.fragments;

import android.os.Bundle;
import android.view.View;

import com.ralrorel.exceptions.NativeBrowseException;

import pt.ptempresas.cloudbackup.R;

public class PhotoDetailFragment extends BaseMediaDetailFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photo_detail;
    }

    @Override
    protected String getImageUri() throws NativeBrowseException {
        return getAssetBrowser().GetContentUri();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
    }
}
