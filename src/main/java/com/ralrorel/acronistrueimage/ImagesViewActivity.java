package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.browse.fragments.BaseMediaDetailFragment;
import com.ralrorel.browse.fragments.ImagesViewFragment;
import com.ralrorel.browse.items.PhotoItem;
import com.ralrorel.contracts.Refreshable;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Full-screen pager over the photos of the grid, starting at EXTRA_POSITION, with toolbars that
 * follow the system UI visibility and a button that restores the photo on screen.
 */
public class ImagesViewActivity extends BackupActivity
        implements Refreshable, View.OnSystemUiVisibilityChangeListener, BaseMediaDetailFragment.OnMediaDetailListener
{
    public static final String EXTRA_POSITION = "position";

    private Toolbar toolbar;
    private Toolbar bottomToolbar;
    private ViewGroup restoreButtonLayout;
    private boolean toolbarsVisible;

    private AndroidDeviceBrowser deviceBrowser;
    private ImagesViewFragment imagesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_detail_activity);

        deviceBrowser = (AndroidDeviceBrowser) getIntent().getSerializableExtra("device_browser");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        UIHelper.colorCompoundDrawables((Button) findViewById(R.id.button_restore), R.color.primary_text_color);
        restoreButtonLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
        restoreButtonLayout.setOnClickListener(ImagesViewClickListener.create(this));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // The fragment shows the bars again after its first layout, which shows the toolbars.
        AppHelper.hideSystemUI(this);

        imagesFragment = ImagesViewFragment.getInstance(getIntent().getIntExtra(EXTRA_POSITION, 0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, imagesFragment)
                .commit();
    }

    /**
     * The title follows the photo on screen.
     */
    @Override
    public void refresh()
    {
        getSupportActionBar().setTitle(imagesFragment.resolveTitle());
    }

    void handleClick(View view)
    {
        // Disabled for a while so a second tap does not start another restore.
        UIHelper.disableViewToTime(restoreButtonLayout);
        PhotoItem photo = imagesFragment.getCurrentPhotoItem();
        if (photo != null)
            startRestore(photo);
    }

    private void startRestore(PhotoItem photo)
    {
        try
        {
            // A restore is refused while the engine is backing up.
            if (getService().getEngineState().Current != NativeEngineObserver.EngineState.Value.BackingUp)
            {
                AndroidDeviceBrowser browser = deviceBrowser.Clone();
                browser.AddPhotoAsset(photo.getSourceID(), photo.getItemID(), photo.getProviderItem());

                AppStartUtils.startRestore(this, browser.CreateFilteredDevice());
            }
            else
                AppHelper.showMessage(this, R.string.start_restore_failed);
        }
        catch (EngineNullException exception)
        {
            exception.printStackTrace();
            AppHelper.showMessage(this, R.string.start_restore_failed);
        }
    }

    private void showToolbars()
    {
        toolbar.setTranslationY(AppHelper.getStatusBarHeight());

        // With on-screen keys the bottom bars are lifted by the navigation bar height.
        if (AppHelper.hasSoftKeys(this))
        {
            int navBarHeight = AppHelper.getNavigationBarHeight();
            restoreButtonLayout.setTranslationY(-navBarHeight);
            bottomToolbar.setTranslationY(-navBarHeight);
        }
        else
        {
            restoreButtonLayout.setTranslationY(0);
            bottomToolbar.setTranslationY(0);
        }

        toolbar.setVisibility(View.VISIBLE);
        bottomToolbar.setVisibility(View.VISIBLE);
        restoreButtonLayout.setVisibility(View.VISIBLE);

        toolbarsVisible = true;
    }

    private void hideToolbars()
    {
        toolbar.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        restoreButtonLayout.setVisibility(View.GONE);
        toolbarsVisible = false;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // Bars are shown when the full-screen flag is cleared and hidden when it is set.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            showToolbars();
        else
            hideToolbars();
    }

    @Override
    public boolean getToolbarsVisibility()
    {
        return toolbarsVisible;
    }
}
