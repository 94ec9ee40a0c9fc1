/*
 * Shows the local-backup instructions page: a toolbar, a text block and a button that leads on to
 * QR scanning. The text is formatted HTML that embeds localized PC and NAS installation-guide
 * links. The button reaches onScanButtonClick through a listener class. That method asks the
 * hosting sign-up view to move on, which in the local start activity opens the scan page or first
 * requests camera permission.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.start.StartPageFragment;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class HowToFragment extends StartPageFragment {

    public static HowToFragment newInstance() {
        return new HowToFragment();
    }

    public HowToFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_local_how_to, container, false);
        SignUpView listener = (SignUpView)this.getListener();
        Toolbar toolbar = listener.createToolbar(view, this.getString(R.string.local_backup_toolbar_how_to));
        UIHelper.colorToolbar(toolbar, this.getScrimColor());
        this.setupHowToText(view, R.id.how_to_text2, R.string.local_backup_how_to_2, R.string.local_backup_installation_guide_pc_url, R.string.local_backup_installation_guide_nas_url);
        view.findViewById(R.id.scan_qr_code_button).setOnClickListener(HowToScanClickListener.create(this));
        return view;
    }

    /**
     * The host's hideProgressDialog is what advances to scanning in the local start activity: it
     * pushes the scan page, or requests camera permission when that is not yet held.
     */
    void onScanButtonClick(View view) {
        SignUpView signUpView = (SignUpView)this.getListener();
        signUpView.hideProgressDialog();
    }

    private void setupHowToText(View view, int textViewRes, int textId, int PCUrlRes, int NASUrlRes) {
        TextView textView = (TextView)view.findViewById(textViewRes);
        textView.setLinkTextColor(android.support.v4.content.ContextCompat.getColor(this.getContext(), R.color.primary));
        textView.setClickable(true);
        // LinkMovementMethod makes the anchors inside the HTML respond to taps; without it the
        // links would only be coloured.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The text resource is a format string whose two placeholders receive the PC and NAS guide
        // URLs, in that order. The result is then parsed as HTML into link spans.
        textView.setText(Html.fromHtml(String.format(this.getString(textId), this.getLocalizedString(PCUrlRes), this.getLocalizedString(NASUrlRes))));
    }

    /**
     * The URL resource is itself a format string, and this call fills it with the app's supported
     * language code for the current locale.
     */
    private String getLocalizedString(int urlResId) {
        return this.getString(urlResId, AppHelper.getValidLanguage(this.getResources().getConfiguration().locale));
    }
}
