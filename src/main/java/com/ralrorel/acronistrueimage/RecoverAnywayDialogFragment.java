/*
 * Confirmation dialog for going ahead with a recovery: onAttach stores the host as
 * DeviceBrowseRestoreActivity, onCreateDialog builds an alert from a custom layout with a
 * recover-anyway button and a cancel button, and the positive button ends in the host's
 * recoverAnyway. The host must be attached before a click, since the field is set only in
 * onAttach.
 */
package com.ralrorel.acronistrueimage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrorel.acronistrueimage.screens.AnalyticsDialogFragment;

import pt.ptempresas.cloudbackup.R;

public class RecoverAnywayDialogFragment extends AnalyticsDialogFragment {

	private DeviceBrowseRestoreActivity activity;

	public RecoverAnywayDialogFragment() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			activity = (DeviceBrowseRestoreActivity)context;
		} catch (ClassCastException e) {
			// Rethrows with the host's description so the error names the activity that was
			// attached.
			throw new ClassCastException(context.toString() + " must implement DeviceBrowseRestoreActivity");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@SuppressWarnings("ConstantConditions")
		View rootView = inflater.inflate(R.layout.alert_dialog, null);
		// Cancel uses the shared no-op listener, so that button just closes the dialog.
		builder.setView(rootView)
				.setPositiveButton(R.string.recover_anyway, RecoverAnywayClickListener.create(this))
				.setNegativeButton(R.string.action_cancel, CancelClickListener.getInstance());
		return builder.create();
	}

	@SuppressWarnings("UnusedParameters")
	void onRecoverConfirmed(DialogInterface dialog, int id) {
		activity.recoverAnyway();
	}
}
