/*
 * Quota-exceeded screen built on the base backup dialog. After the shared views are found, its
 * extra quotas button asks the controller to stop backups through onCancelRequested, while the
 * inherited cancel button cancels the session.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

/**
 * There is no newInstance here, so the operation mode is the first OperationMode constant unless a
 * caller sets it.
 */
public class QuotasErrorFragment extends BaseBackupFragment {
    private static final String logTag = QuotasErrorFragment.class.getName();

    private Button quotasButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(logTag, "--------------------------------------------- onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_quotas_error, container, false/*attachToRoot*/);

        findViews(rootView);
        // Both lookups must come before the listener and binding calls below, which use the stored
        // views.
        findQuotasButton(rootView);

        quotasButton.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onCancelRequested();
                }
            });
        bindCancelButton();
        bindIcons();

        return rootView;
    }

    void findQuotasButton(View rootView) {
        quotasButton = (Button) rootView.findViewById(R.id.quotasButton);
    }
}
