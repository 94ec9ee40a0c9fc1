/*
 * Shows the signed-in user's name and login and, depending on configuration, bars for the
 * device-count and cloud-storage quotas. After the view is built, two tasks are posted in order.
 * The first shows whatever AccountInfoController holds now. The second, on custom builds only,
 * asks the engine for fresh data and shows the spinner until the callback redraws the screen. The
 * login passed to newInstance is kept in the arguments and is shown as the fallback name.
 * showAccountInfo feeds showQuotas, which draws device slots with SegmentedProgressDrawable and
 * storage as a bar scaled to pixels.
 */
package com.ralrorel.acronistrueimage.account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.engine.AccountInfo;
import com.ralrorel.engine.AccountInfoController;
import com.ralrorel.engine.CustomerType;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Screen with account information
 */

public class AccountFragment extends BaseEngineFragment {

	private static final String TAG = AccountFragment.class.getName();

	private ProgressBar progressBar;

	private TextView accountHeader;

	private ImageView accountImage;

	private TextView accountName;

	private TextView accountLogin;

	private ViewGroup quotasLayout;

	private ViewGroup mobileDevicesLayout;

	private TextView mobileDevicesInfo;

	private TextView mobileDevicesQuotaExceeded;

	private ProgressBar mobileDevicesProgress;

	private ViewGroup cloudStorageLayout;

	private TextView cloudStorageInfo;

	private ProgressBar cloudStorageProgress;

	private ViewGroup supportLayout;

	/**
	 * The login is stored under "login" in the arguments, and showAccountInfo reads it back for
	 * the name or login line.
	 */
	public static AccountFragment newInstance(String login) {
		AccountFragment fragment = new AccountFragment();

		Bundle args = UIHelper.createBundle("login", login);
		fragment.setArguments(args);
		return fragment;
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed for onCreateOptionsMenu to be called, which adds the sign-out action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.prepareActivity(getActivity());
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_account, container, false);

        // Tapping the support row opens the about screen through showSupportPage.
        rootView.findViewById(R.id.account_support_layout).setOnClickListener(view -> {
        	this.showSupportPage(view);
		});

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		// INVISIBLE keeps the bar's space in the layout, so the content does not shift when the
		// spinner appears.
		progressBar.setVisibility(View.INVISIBLE);

		accountHeader = (TextView) rootView.findViewById(R.id.account_header);
		accountHeader.setVisibility(View.GONE);

		accountImage = (ImageView) rootView.findViewById(R.id.account_image);
		UIHelper.colorImageView(accountImage);
		// This must run after accountHeader and accountImage are looked up, because showSohoHeader
		// toggles both of them.
		showSohoHeader();

		accountName = (TextView) rootView.findViewById(R.id.account_name);
        accountLogin = (TextView) rootView.findViewById(R.id.account_login);

        quotasLayout = (ViewGroup) rootView.findViewById(R.id.account_quotas_layout);

        mobileDevicesLayout = (ViewGroup) rootView.findViewById(R.id.account_mobile_devices_layout);
        mobileDevicesInfo = (TextView) mobileDevicesLayout.findViewById(R.id.account_mobile_devices_info);
        mobileDevicesQuotaExceeded = (TextView) mobileDevicesLayout.findViewById(R.id.account_mobile_devices_quota_exceeded);
        mobileDevicesProgress = (ProgressBar) mobileDevicesLayout.findViewById(R.id.account_mobile_devices_progress);

        cloudStorageLayout = (ViewGroup) rootView.findViewById(R.id.account_cloud_storage_layout);
        cloudStorageInfo = (TextView) rootView.findViewById(R.id.account_cloud_storage_info);
        cloudStorageProgress = (ProgressBar) rootView.findViewById(R.id.account_cloud_storage_progress);

        supportLayout = (ViewGroup) rootView.findViewById(R.id.account_support_layout);
        // showAccountInfo may later hide this row again when both quota features are disabled.
        supportLayout.setVisibility(ConfigUtils.isEnabledSupportPage() ? View.VISIBLE : View.GONE);

        // View.post runs the task on the UI thread after the view is attached, which is also when
        // the storage bar's getWidth becomes usable. The two posts run in this order, so cached
        // info is drawn before the server request starts.
        progressBar.post(() -> {
			this.refreshAccountInfo();
		});

        progressBar.post(() -> {
			this.updateAccountInfoFromServer();
		});

        return rootView;
    }

    /**
     * This replaces the content frame with AboutFragment and adds the change to the back stack, so
     * Back returns to this screen.
     */
    void showSupportPage(View view) {
        getFragmentManager()
                .beginTransaction()
            .setTransition(4097)
            .replace(R.id.content_frame, new AboutFragment())
            .addToBackStack((String) null)
            .commit();
    }

    /**
     * The cached info may be null, and showAccountInfo then falls back to the login from the
     * arguments.
     */
    void refreshAccountInfo() {
        AccountInfo accountInfo = AccountInfoController.getAccountInfo();
        showAccountInfo(accountInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sign_out_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Sign-out passes null to signOut; every other item goes to the base class.
        if (item.getItemId() == R.id.sign_out_action) {
            getListener().signOut(null);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

	private void showSohoHeader()
	{
		try
		{
			// If getEngine throws EngineNullException, the header stays hidden and the account
			// image stays visible.
			CustomerType customerType = engineProvider.getEngine().getLoginInfo().getCustomerType();

			// Only a Soho customer gets the text header in place of the image.
			if (customerType == CustomerType.Soho)
			{
				accountHeader.setVisibility(View.VISIBLE);
				accountImage.setVisibility(View.GONE);
			}
		}
		catch (EngineNullException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The isVisible guard skips the view work when the fragment is hidden or no longer on screen.
	 */
	private void showProgress() {
        if (isVisible()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (isVisible()) {
            // The push_up_out animation plays while the bar is made invisible.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
            progressBar.setAnimation(animation);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    final void updateAccountInfoFromServer() {
        // On other builds the screen shows only the cached data drawn by refreshAccountInfo.
        if(ConfigUtils.isCustomBuild()) {
            try {
                showProgress();
                // The callback delivers an untyped result that is cast to AccountInfo before it is
                // shown.
                engineProvider.getEngine().getAccountInfoController().updateAccountInfo(result -> {
					onAccountInfoReceived((AccountInfo) result);
				});
            } catch (EngineNullException e) {
                LogUtils.e(TAG, "updateAccountInfoFromServer", e);
            }
        }
    }

    /**
     * The spinner is hidden first. The info is drawn only if the fragment is still visible,
     * because the reply can arrive after the user has left the screen.
     */
    void onAccountInfoReceived(AccountInfo accountInfo) {
        hideProgress();
        if (isVisible()) {
            showAccountInfo(accountInfo);
        }
    }

    private void showAccountInfo(AccountInfo accountInfo) {
        // For example, null info or an empty user name puts the login on the name line and hides
        // the login line. Otherwise the user name is on top and the login is shown below it.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getUserName())) {
            accountName.setText(getArguments().getString("login"));
            accountName.setVisibility(View.VISIBLE);

            accountLogin.setVisibility(View.GONE);
        } else {
            accountName.setText(accountInfo.getUserName());
            accountName.setVisibility(View.VISIBLE);

            accountLogin.setText(getArguments().getString("login"));
            accountLogin.setVisibility(View.VISIBLE);
        }

        // With both quota features off, the quota block and the support row are both hidden;
        // otherwise showQuotas decides what each quota section shows.
        if (!ConfigUtils.isEnabledDeviceQuota() && !ConfigUtils.isEnabledStorageQuota()) {
            quotasLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.GONE);
        } else {
            showQuotas(accountInfo);
        }
    }

    private Drawable getProgressDrawable(boolean warning) {
        return ContextCompat.getDrawable(getActivity(),
                warning ? R.drawable.progress_horizontal_warning : R.drawable.progress_horizontal);
    }

    /**
     * Both sections start hidden, so each one reappears only when its quota exists and its feature
     * is enabled. A null accountInfo leaves both hidden.
     */
    private void showQuotas(AccountInfo accountInfo) {
        mobileDevicesLayout.setVisibility(View.GONE);
        cloudStorageLayout.setVisibility(View.GONE);
        if (accountInfo != null) {
            AccountInfo.Quota deviceQuota = accountInfo.getDeviceCountQuota();
            if (deviceQuota != null && ConfigUtils.isEnabledDeviceQuota()) {
                mobileDevicesLayout.setVisibility(View.VISIBLE);
                long total = deviceQuota.getTotal();
                long used = deviceQuota.getUsed();
                // A negative total means unlimited, which shows the unlimited text with no bar and
                // no warning.
                if (total >= 0) {
                    mobileDevicesInfo.setText(getString(R.string.account_used_of_fmt, String.valueOf(used), String.valueOf(total)));
                    mobileDevicesInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));

                    Drawable progressDrawable;
                    // The warning appears when this device is not acquired and the used count
                    // reaches the total, for example used 3 of total 3. When isDeviceAcquired is
                    // true there is no warning, even at the limit.
                    if (!accountInfo.isDeviceAcquired() && used >= total) {
                        mobileDevicesQuotaExceeded.setVisibility(View.VISIBLE);
                        mobileDevicesInfo.setTextColor(mobileDevicesQuotaExceeded.getTextColors());
                        progressDrawable = getProgressDrawable(true);
                    } else {
                        mobileDevicesQuotaExceeded.setVisibility(View.GONE);
                        progressDrawable = getProgressDrawable(false);
                    }

                    // Using the larger value means the segments never number fewer than the used
                    // count; for example total 2 with used 3 draws three filled segments. A max of
                    // 0 or 1 hides the bar.
                    long max = Math.max(total, used);
                    if (max > 1) {
                        int dividerWidth = getResources().getDimensionPixelSize(R.dimen.progress_divider_width);
                        // dividerWidth is the pixel gap drawn between segments.
                        SegmentedProgressDrawable drawable = new SegmentedProgressDrawable(progressDrawable, dividerWidth);
                        drawable.setTotal(max);
                        drawable.setUsed(used);
                        mobileDevicesProgress.setProgressDrawable(drawable);
                        mobileDevicesProgress.setVisibility(View.VISIBLE);
                    } else {
                        mobileDevicesProgress.setVisibility(View.GONE);
                    }
                } else {
                    mobileDevicesInfo.setText(R.string.account_quota_unlimited);
                    mobileDevicesInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondary_text));
                    mobileDevicesQuotaExceeded.setVisibility(View.GONE);
                    mobileDevicesProgress.setVisibility(View.GONE);
                }
            }

            AccountInfo.Quota storageQuota = accountInfo.getStorageQuota();
            if (storageQuota != null && ConfigUtils.isEnabledStorageQuota()) {
                cloudStorageLayout.setVisibility(View.VISIBLE);
                long total = storageQuota.getTotal();
                long used = storageQuota.getUsed();

                // Clamping keeps the text and the bar at or below 100%; for example 12 GB used of
                // a 10 GB total shows as 10 GB of 10 GB.
                if (total >= 0) {
                    used = Math.min(used, total);
                }

                if (total >= 0) {
                    cloudStorageInfo.setText(getString(R.string.account_used_of_fmt,
                            Formatter.formatFileSize(getContext(), used), Formatter.formatFileSize(getContext(), total)));
                    cloudStorageProgress.setVisibility(View.VISIBLE);

                    // The bar's max is its pixel width, so progress is counted in pixels. For
                    // example, 9.5 of 10 units on a 400 px bar gives progress 380, and 380/400 =
                    // 0.95.
                    int width = cloudStorageProgress.getWidth();
                    int progress = Math.round((float) used / total * width);
                    cloudStorageProgress.setMax(width);
                    cloudStorageProgress.setProgress(progress);

                    // Filled above 90%, the text turns to the warning color and the bar uses the
                    // warning drawable.
                    if ((float)cloudStorageProgress.getProgress() / width > 0.9) {
                        cloudStorageInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.progress_warning));
                        cloudStorageProgress.setProgressDrawable(getProgressDrawable(true));
                    } else {
                        cloudStorageInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text));
                        cloudStorageProgress.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_horizontal));
                    }
                } else {
                    cloudStorageInfo.setText(R.string.account_quota_unlimited);
                    cloudStorageProgress.setVisibility(View.GONE);
                }
            }
        }
    }
}
