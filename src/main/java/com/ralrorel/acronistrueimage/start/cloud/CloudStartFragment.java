/*
 * Builds the cloud start page, which has a login button and a tutorial pager with dot indicators.
 * A custom build shows a header image and an optional provider-contact text. Other builds show a
 * toolbar and a create-account link instead. In custom builds the pager pages come from the
 * "onboarding" config object and from numbered resource names. In other builds, or when that
 * config gives no pages, one built-in page is shown. Clicks go to the SignInStartView listener,
 * which opens sign-in or sign-up.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.start.StartPageFragment;
import com.ralrorel.acronistrueimage.start.TutorialPagerAdapter;
import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.UIHelper;
import com.ralrorel.widgets.DotNavigator;

import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class CloudStartFragment extends StartPageFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView =
            inflater.inflate(pt.ptempresas.cloudbackup.R.layout.fragment_start_page_cloud, container, false);

        rootView.findViewById(R.id.loginButton).setOnClickListener(CloudPrimaryClickListener.create(this));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        View headerImage = rootView.findViewById(R.id.headerImage);
        View createAccount = rootView.findViewById(R.id.createAccount);
        TextView createAccountText = rootView.findViewById(R.id.createAccountText);

        // Custom builds offer no in-app account creation. The only possible replacement is the
        // provider-contact text.
        if (ConfigUtils.isCustomBuild())
        {
            toolbar.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
            createAccount.setVisibility(View.GONE);
            createAccountText.setVisibility(View.GONE);
            int resId = AppHelper.getStringIdByName(getActivity(), "user_registration_page_contact_provider");
            // Only a positive id is used. Any other result leaves the text hidden, as set just
            // above.
            if (resId > 0)
            {
                createAccountText.setVisibility(View.VISIBLE);
                createAccountText.setText(resId);
            }
        }
        else
        {
            toolbar.setVisibility(View.VISIBLE);
            ((SignInStartView) getListener())
                .createToolbar(toolbar, getString(R.string.backup_to, getString(R.string.cloud_name)));
            UIHelper.colorToolbar(toolbar, getScrimColor());
            headerImage.setVisibility(View.GONE);
            createAccountText.setVisibility(View.GONE);
            createAccount.setVisibility(View.VISIBLE);
            createAccount.setOnClickListener(CloudSecondaryClickListener.create(this));
        }

        setupPager(rootView);

        return rootView;
    }

    void onLoginClick(View v)
    {
        ((SignInStartView) getListener()).openSignIn((String) null);
    }

    void onCreateAccountClick(View v)
    {
        ((SignInStartView) getListener()).openSignUp();
    }

    /**
     * This is the fallback used when no onboarding adapter is built. The three arrays are parallel
     * and hold one entry per page: icon, title id and text id. The single page gets a title id of
     * 0.
     */
    private PagerAdapter createDefaultAdapter()
    {
        return new TutorialPagerAdapter(getChildFragmentManager(),
            new int[]
                {
                    pt.ptempresas.cloudbackup.R.drawable.ic_onboarding_cloud_ref,
                },
            new int[]
                {
                    0,
                },
            new int[]
                {
                    R.string.protect_your_entire_digital,
                }
        );
    }

    /**
     * Returns null when the "onboarding" object is absent or its page_count is zero or less.
     * setupPager then falls back to the default adapter.
     */
    private PagerAdapter createOnboardingAdapter()
    {
        PagerAdapter pagerAdapter = null;
        JSONObject onboarding = ConfigUtils.getEnabledObject("onboarding", null);
        if (onboarding != null)
        {
            final int pageCount = onboarding.optInt("page_count", 0);
            if (pageCount > 0)
            {
                int[] pageIcons = new int[pageCount];
                int[] pageTitles = new int[pageCount];
                int[] pageTexts = new int[pageCount];
                // Resource names count from 1. With page_count 2, i=0 looks up
                // ic_onboarding_page1_ref, onboarding_pages_page1_caption and
                // onboarding_pages_page1_text, and i=1 looks up the page2 names.
                for (int i = 0; i < pageCount; i++)
                {
                    pageIcons[i] =
                        AppHelper.getDrawableIdByName(getContext(), String.format("ic_onboarding_page%d_ref", i + 1));
                    pageTitles[i] =
                        AppHelper.getStringIdByName(getContext(), String.format("onboarding_pages_page%d_caption", i + 1));
                    pageTexts[i] =
                        AppHelper.getStringIdByName(getContext(), String.format("onboarding_pages_page%d_text", i + 1));
                }
                pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager(), pageIcons, pageTitles, pageTexts);
            }
        }

        return pagerAdapter;
    }

    /**
     * Chooses the adapter first, then sizes the dot navigator from that same adapter, so the
     * number of dots always equals the number of pages.
     */
    private void setupPager(View rootView)
    {
        ViewPager pager = rootView.findViewById(R.id.pager);
        DotNavigator dotNavigator = rootView.findViewById(R.id.dot_navigator);

        PagerAdapter pagerAdapter = null;
        if (ConfigUtils.isCustomBuild())
        {
            pagerAdapter = createOnboardingAdapter();
        }
        if (pagerAdapter == null)
        {
            pagerAdapter = createDefaultAdapter();
        }
        // With one page, as in the default adapter, the dots are hidden.
        dotNavigator.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new DotNavigatorPageListener(this, dotNavigator));
        dotNavigator.setItemResId(pt.ptempresas.cloudbackup.R.drawable.dot_navigator_radiobutton);
        dotNavigator.setItemCount(pagerAdapter.getCount());
        // Checks the first dot to match the pager's starting page.
        dotNavigator.setCheckedItemIndex(0);
    }
}
