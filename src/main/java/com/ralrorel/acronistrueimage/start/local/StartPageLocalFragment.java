/*
 * Deprecated local-backup landing page with a one-page tutorial pager showing an image and info
 * text. It has two buttons, each reaching this fragment through a listener class. One asks the
 * SignUpView host to move on, which in the local start activity pushes the how-to page. The other
 * records an analytics event and shares a download link by email.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.acronistrueimage.start.StartPageFragment;
import com.ralrorel.acronistrueimage.start.TutorialPagerAdapter;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.engine.Analytics;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

@Deprecated
public class StartPageLocalFragment extends StartPageFragment {
    public static StartPageLocalFragment newInstance() {
        return new StartPageLocalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_page_local, container, false);
        SignUpView listener = (SignUpView)this.getListener();
        Toolbar toolbar = listener.createToolbar(view, this.getString(R.string.local_backup_toolbar_get_ati));
        UIHelper.colorToolbar(toolbar, this.getScrimColor());
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.pager);
        // The three arrays are parallel, one entry per tutorial page, so exactly one page is
        // shown.
        viewPager.setAdapter(new TutorialPagerAdapter(this.getChildFragmentManager(), new int[]{R.drawable.ic_onboarding_local_pc_ref}, new int[]{0},  new int[] {R.string.local_backup_info}));
        view.findViewById(R.id.already_have).setOnClickListener(SignInClickListener.create(this));
        view.findViewById(R.id.get_download_link).setOnClickListener(RequestDownloadClickListener.create(this));
        return view;
    }

    void onSignInClick(View view) {
        SignUpView signUpView = (SignUpView)this.getListener();
        // In the local start activity, showProgressDialog pushes the how-to fragment.
        signUpView.showProgressDialog();
    }

    void onRequestDownloadLink(View view) {
        Analytics.getInstance().trackClientEvent("SignIn", "RequestDownloadLink");
        // The message/rfc822 type limits the chooser to email apps. The subject, the body and the
        // chooser title each come from a string resource.
        ShareCompat.IntentBuilder.from(this.getActivity()).setType("message/rfc822").setSubject(this.getString(R.string.local_backup_email_subject)).setText((CharSequence)this.getString(R.string.local_backup_email_link)).setChooserTitle(R.string.local_backup_email_chooser_title).startChooser();
    }
}
