/*
 * Error screen for a failed operation, built on BaseBackupFragment helpers with the operation mode
 * given to newInstance. Its retry button resumes the session through getListener().
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;

import pt.ptempresas.cloudbackup.R;

public class OperationErrorFragment extends BaseBackupFragment {

    private static final String TAG = OperationErrorFragment.class.getName();

    public static OperationErrorFragment newInstance(OperationMode mode) {
        OperationErrorFragment fragment = new OperationErrorFragment();
        fragment.setOperationMode(mode);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "--------------------------------------------- onCreateView");

        View view = inflater.inflate(R.layout.fragment_operation_error, container, false);
        // Order matters here: findViews and bindIcons come first, then messages and the retry
        // handler, and bindCancelButton runs last.
        findViews(view);

        bindIcons();

        // The same error description resource is passed for both text arguments.
        setPausedText(R.string.error_operation_description, R.string.error_operation_description);

        // Retry calls resumeSession on the fragment's engine controller.
        view.findViewById(R.id.retryButton).setOnClickListener(new RetryClickListener(this));

        bindCancelButton();

        return view;
    }
}
