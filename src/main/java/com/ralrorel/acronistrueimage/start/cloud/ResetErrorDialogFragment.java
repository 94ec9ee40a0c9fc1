/*
 * Error dialog for a failed password reset. It shows a generic unexpected-error title and message
 * in the alert_dialog layout, a cancel button that only closes the dialog, and a retry button
 * handled by ResetErrorRetryListener, which reads the "login" argument that showResetErrorDialog
 * stores.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.screens.AnalyticsDialogFragment;

import pt.ptempresas.cloudbackup.R;

public class ResetErrorDialogFragment extends AnalyticsDialogFragment {
  @SuppressLint("InflateParams")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // A null parent is passed because the builder places the custom view itself; the lint warning
    // about that is suppressed above.
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog,
            null);
    TextView titleText = (TextView) dialogView.findViewById(R.id.headerText);
    titleText.setText(getString(R.string.unexpected_error_header));

    TextView contentText = (TextView) dialogView.findViewById(R.id.contentText);
    contentText.setText(getString(R.string.something_went_wrong));

    builder
            .setView(dialogView)
            .setPositiveButton(R.string.retry_button, new ResetErrorRetryListener(this))
            .setNegativeButton(R.string.action_cancel, null);
    return builder.create();
  }
}
