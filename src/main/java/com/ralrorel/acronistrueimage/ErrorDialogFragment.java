package com.ralrorel.acronistrueimage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ralrorel.acronistrueimage.screens.AnalyticsDialogFragment;

import pt.ptempresas.cloudbackup.R;

/**
 * Simple error dialog fragment with customizable strings via setters.
 * Has a negative button and an action button.
 * From documentation: Don't use the constructor to add arguments (Fragment
 * constructors are called when fragment is being restored). Use setArguments()
 * instead.
 */
public abstract class ErrorDialogFragment extends AnalyticsDialogFragment {

	/**
	 * Defaults used when no argument overrides them.
	 */
	private int headerId = R.string.unexpected_error_header;
	private int messageId = R.string.something_went_wrong;
	private int positiveId = R.string.retry_button;
	private int negativeId = R.string.action_cancel;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		// Arguments override the defaults one by one, and missing keys keep the current value.
		if (arguments != null) {
			//use the values from arguments if set.
			headerId = arguments.getInt("arg_header_id", headerId);
			messageId = arguments.getInt("arg_message_id", messageId);
			positiveId = arguments.getInt("arg_positive_id", positiveId);
			negativeId = arguments.getInt("arg_negative_id", negativeId);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		builder.setTitle(headerId);
		builder.setMessage(messageId);

		builder.setPositiveButton(positiveId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRetry();
					}
				});

		// The negative button dismisses the dialog and calls onCancel, as Back does.
		builder.setNegativeButton(negativeId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel();
					}
				});
		Dialog dialog = builder.create();
		// Outside taps do not dismiss, so only the buttons or Back close the dialog. Back triggers
		// onCancel.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onCancel();
	}

	public abstract void onRetry();
	public void onCancel() {};

	public void setHeaderId(int headerId) {
		putArgument("arg_header_id", headerId);
	}

	public void setMessageId(int messageId) {
		putArgument("arg_message_id", messageId);
	}

	public void setPositiveId(int positiveId) {
		putArgument("arg_positive_id", positiveId);
	}

	public void setNegativeId(int negativeId) {
		putArgument("arg_negative_id", negativeId);
	}

	/**
	 * Reuses any existing bundle so earlier setters keep their values. onCreateDialog reads these
	 * values, so set them before the dialog is created.
	 */
	public Bundle putArgument(String key, int id) {
		Bundle arguments = getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}

		arguments.putInt(key, id);
		setArguments(arguments);
		return arguments;
	}
}
