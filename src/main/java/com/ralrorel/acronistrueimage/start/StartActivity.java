/*
 * Shows a swipeable tutorial and two buttons that open the cloud or local backup start screens.
 * The three resource arrays of six entries each are handed together to TutorialPagerAdapter. The
 * dot navigator is sized from the adapter's page count and starts on the first dot. A
 * StartPageChangeListener built with this activity is registered for page changes.
 */
package com.ralrorel.acronistrueimage.start;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.widgets.DotNavigator;

import pt.ptempresas.cloudbackup.R;

public class StartActivity extends BackupActivity {
    private static final String TAG = StartActivity.class.getName();

    private ViewPager pager;

    DotNavigator dotNavigator;

    /**
     * Passed to the adapter together with the title and description arrays, so the three arrays
     * should keep the same order and length.
     */
    private final int[] pageImages = new int[]{
            R.drawable.ic_onboarding_anywhere_ref,
            R.drawable.ic_onboarding_protected_ref,
            R.drawable.ic_onboarding_local_and_cloud_ref,
            R.drawable.ic_onboarding_all_data_ref,
            R.drawable.ic_onboarding_continuous_ref,
            R.drawable.ic_onboarding_faster_ref
    };

    private final int[] pageTitles = new int[]{
            R.string.anywhere_title,
            R.string.protected_title,
            R.string.local_and_cloud_title,
            R.string.all_data_title,
            R.string.continuous_title,
            R.string.faster_title
    };

    private final int[] pageDescriptions = new int[]{
            R.string.anywhere_desc,
            R.string.protected_desc,
            R.string.local_and_cloud_desc,
            R.string.all_data_desc,
            R.string.continuous_desc,
            R.string.faster_desc
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(TAG, "--------------------------------------------- onCreate");

        // Set content view
        setContentView(R.layout.activity_start_page);

        // setupViews must run before setupPager, because setupPager uses the pager and
        // dotNavigator that setupViews looks up, and both need the content view set first.
        setupViews();
        setupPager();
    }

    private void setupViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        dotNavigator = (DotNavigator) findViewById(R.id.dot_navigator);
        findViewById(R.id.backup_to_cloud).setOnClickListener(view -> onCloudClicked(view));
        findViewById(R.id.backup_to_local).setOnClickListener(view -> onLocalClicked(view));
    }

    void onCloudClicked(View cloud) {
        AppStartUtils.startStartCloudActivity(this);
    }

    void onLocalClicked(View cloud) {
        // The true flag is passed as is to the local start screen launcher.
        AppStartUtils.startStartLocalActivity(this, true);
    }

    private void setupPager() {
        PagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager(),
                pageImages, pageTitles, pageDescriptions);

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new StartPageChangeListener(this));

        dotNavigator.setItemResId(R.drawable.dot_navigator_radiobutton);
        // The count comes from the adapter rather than the arrays, so the dots follow whatever
        // page count the adapter reports.
        dotNavigator.setItemCount(adapter.getCount());
        dotNavigator.setCheckedItemIndex(0);
    }
}
