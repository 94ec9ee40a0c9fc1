/*
 * Grid of photos or videos from a backup for selection and restore. When a device browser is
 * present, the resource_kind_set extra is required. It picks the title and, with the device
 * browser, builds the grid fragment that becomes the selection host. Triggering restore requests a
 * PHOTOS restore.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;

import com.ralrorel.browse.fragments.PhotoGridFragment;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;
import com.ralrorel.engine.ProviderItem;

import java.util.HashSet;

import pt.ptempresas.cloudbackup.R;

public class PhotoBrowseActivity extends SelectBrowseActivity implements ClickAction
{
    //region Fields

    private PhotoGridFragment photoGridFragment;

    private HashSet resourceKindSet;

    //endregion

    //region Activity methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(deviceBrowser != null){

            Intent intent = getIntent();

            if (!intent.hasExtra("resource_kind_set"))
                throw new IllegalArgumentException("Extra resource_kind_set must be set!");

            resourceKindSet = (HashSet) intent.getSerializableExtra("resource_kind_set");

            // PHOTOS wins when the set holds both kinds. If it holds neither, the title is left
            // unchanged.
            if(resourceKindSet.contains(ProviderItem.PHOTOS)){
                super.setTitle(getResources().getString(R.string.photos));
            }

            else if(resourceKindSet.contains(ProviderItem.VIDEOS)){
                super.setTitle(getResources().getString(R.string.videos));
            }

            setRestoreClickListener(new ClickActionListener(this));
            offsetBottomBars();
            // Follows offsetBottomBars(), which creates photoGridFragment; before that the field
            // is still null.
            setSelectionHost(photoGridFragment);
        }
    }

    //endregion

    //region Private methods

    private void offsetBottomBars(){

        // The fragment is built from the same kind set and device browser this activity received.
        photoGridFragment = PhotoGridFragment.newInstance(resourceKindSet, deviceBrowser);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, photoGridFragment)
                .commit();
    }

    //endregion

    @Override
    public void onActionTriggered() {
        // The PHOTOS type is requested whether the grid shows photos or videos.
        requestRestore(RestoreItemType.PHOTOS);
    }
}
