/*
 * Full-screen viewer for one photo or video from a backup, with an option to restore that single
 * item. Required extras are read first, then the matching detail fragment is shown with the asset
 * browser. The toolbars and restore button follow the system UI: they show when the system bars
 * appear and hide in fullscreen. A restore clones the device browser, narrows it to the one asset
 * and starts the restore flow, unless the engine is backing up.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.browse.fragments.BaseMediaDetailFragment;
import com.ralrorel.browse.fragments.PhotoDetailFragment;
import com.ralrorel.browse.fragments.VideoDetailFragment;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidPhotoAssetBrowser;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;

import pt.ptempresas.cloudbackup.R;

public class MediaDetailBrowseActivity extends BackupActivity
        implements View.OnSystemUiVisibilityChangeListener, BaseMediaDetailFragment.OnMediaDetailListener
{
    //region Constants

    private final static String DEVICE_BROWSER = "device_browser";
    /**
     * Intent extra keys. readIntentExtras requires every one of them and throws if any is absent.
     */
    private final static String SOURCE_ID = "source_id";
    private final static String ITEM_ID = "item_id";
    private final static String PHOTO_TITLE = "photo_title";
    private final static String SOURCE_KIND = "source_kind";

    //endregion

    //region Fields

    private Toolbar toolbar;
    private Toolbar bottomToolbar;

    private ViewGroup restoreButtonLayout;
    private Button restoreButton;

    /**
     * Records which toolbar state was last applied, so onConfigurationChanged can apply it again
     * and getToolbarsVisibility can report it.
     */
    public boolean toolbarsVisible;

    /**
     * Full device browser from the intent. It is cloned before filtering, so it stays unchanged
     * across repeated restores.
     */
    private AndroidDeviceBrowser deviceBrowser;
    private String sourceId;
    private String itemId;
    private String photoTitle;
    private ProviderItem sourceKind;
    private AndroidPhotoAssetBrowser photoAssetBrowser;

    /**
     * The same key names both the intent extra and the fragment argument that carries the asset
     * browser.
     */
    private final static String ASSET_BROWSER = "asset_browser";

    //endregion

    //region Activity methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_detail_activity);

        // Extras must be read before the views and title are set up, since the title uses
        // photoTitle and the fragment choice uses sourceKind.
        readIntentExtras();
        initViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(photoTitle);

        // The listener is registered before the system UI is hidden, so the visibility change that
        // follows reaches onSystemUiVisibilityChange.
        setSystemUiListener();
        AppHelper.hideSystemUI(this);

        showDetailFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Applying the state again recomputes the bar offsets, since status and navigation bar
        // heights can change with the configuration.
        if (toolbarsVisible)
            showToolbars();
        else
            hideToolbars();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region Private methods

    private Fragment createDetailFragment()
    {
        Fragment result;

        // Only PHOTOS and VIDEOS have a detail fragment. Any other kind throws, which ends
        // onCreate.
        switch (sourceKind)
        {
            case PHOTOS:
                result = new PhotoDetailFragment();
                break;
            case VIDEOS:
                result = new VideoDetailFragment();
                break;
            default:
                throw new IllegalArgumentException("Not support MediaDetailFragment: " + sourceKind);
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable(ASSET_BROWSER, photoAssetBrowser);
        result.setArguments(arguments);

        return result;
    }

    private void showDetailFragment()
    {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createDetailFragment())
                .commit();
    }

    public void startRestore()
    {
        try
        {
            // Restore is refused with a message while the engine is in the BackingUp state.
            if (getService().getEngineState().Current != NativeEngineObserver.EngineState.Value.BackingUp)
            {
                // Works on a clone, so only this one asset is added to the filtered device that
                // gets restored.
                AndroidDeviceBrowser browser = deviceBrowser.Clone();
                browser.AddPhotoAsset(sourceId, itemId, sourceKind);

                AppStartUtils.startRestore(this, browser.CreateFilteredDevice());
            }
            else
                AppHelper.showMessage(this, R.string.start_restore_failed);
        }
        catch (EngineNullException exception)
        {
            // An engine exception is logged; no restore starts and the user gets a message.
            exception.printStackTrace();
            AppHelper.showMessage(this, R.string.start_restore_failed);
        }
    }

    //endregion

    //region Other methods

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);

        restoreButton = (Button) findViewById(R.id.button_restore);
        UIHelper.colorCompoundDrawables(restoreButton, R.color.primary_text_color);
        restoreButtonLayout = (ViewGroup) findViewById(R.id.button_restore_layout);
        restoreButtonLayout.setOnClickListener(MediaDetailClickListener.create(this));
    }

    void onRestoreClick(View v) {
        // Disables the button for a while first, so a quick second tap does not start a second
        // restore.
        UIHelper.disableViewToTime(restoreButtonLayout);
        startRestore();
    }

    private void showToolbars()
    {
        // Pushes the top toolbar below the status bar, since the window is laid out full-screen.
        toolbar.setTranslationY(AppHelper.getStatusBarHeight());

        if (AppHelper.hasSoftKeys(this))
        {
            // Lifts the bottom bars above on-screen navigation keys. Example: a navigation bar 48
            // px high gives a translation of -48. Without soft keys they return to 0.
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

    private void setSystemUiListener()
    {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // A cleared FULLSCREEN flag means the system bars are showing, so the toolbars come back
        // with them.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
        {
            showToolbars();
        }
        else
        {
            hideToolbars();
        }
    }

    /**
     * Collects every missing key before throwing, e.g. with two absent the message reads Extra
     * [source_id, item_id] must be set!
     */
    private void checkExtras(String... keys)
    {
        ArrayList<String> notFoundList = new ArrayList<String>();

        Intent intent = getIntent();
        for (String key : keys)
        {
            if (!intent.hasExtra(key))
                notFoundList.add(key);
        }

        if (notFoundList.size() > 0)
        {
            String[] mNotFoundList = notFoundList.toArray(new String[notFoundList.size()]);
            throw new IllegalArgumentException("Extra " + Arrays.toString(mNotFoundList) + " must be set!");
        }
    }

    private void readIntentExtras()
    {
        checkExtras(
                DEVICE_BROWSER,
                SOURCE_ID,
                ITEM_ID,
                SOURCE_KIND,
                PHOTO_TITLE,
                ASSET_BROWSER
        );

        Intent intent = getIntent();

        deviceBrowser = (AndroidDeviceBrowser) intent.getSerializableExtra(DEVICE_BROWSER);
        sourceId = intent.getStringExtra(SOURCE_ID);
        itemId = intent.getStringExtra(ITEM_ID);
        // Enum.valueOf throws IllegalArgumentException if the stored name matches no ProviderItem
        // constant.
        sourceKind = ProviderItem.valueOf(intent.getStringExtra(SOURCE_KIND));
        photoTitle = intent.getStringExtra(PHOTO_TITLE);

        photoAssetBrowser = (AndroidPhotoAssetBrowser) intent.getSerializableExtra(ASSET_BROWSER);
    }

    //endregion

    @Override
    public boolean getToolbarsVisibility()
    {
        return toolbarsVisible;
    }
}
