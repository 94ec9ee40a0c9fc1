/*
 * Builds the paused screen from the no-network layout using only base-class helpers. Those helpers
 * look up the views, set the icons, wire the cancel button and supply the paused message.
 * newInstance stores the given operation mode on the fragment, and setPausedText receives both the
 * backup and the restore paused strings.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OperationMode;

import pt.ptempresas.cloudbackup.R;

public class NoNetworkFragment extends BaseBackupFragment {
	private static final String TAG = NoNetworkFragment.class.getName();

	public static NoNetworkFragment newInstance(OperationMode state) {
		NoNetworkFragment fragment = new NoNetworkFragment();
		// The mode is set directly on the new instance before it is returned, so callers get a
		// fragment that already carries it.
		fragment.setOperationMode(state);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtils.d(TAG, "--------------------------------------------- onCreateView");
		View view = inflater.inflate(R.layout.fragment_no_network_while_backup, container, false);
		// Views are looked up from the freshly inflated layout before the icons, the cancel button
		// and the paused text are bound.
		findViews(view);
		bindIcons();
		bindCancelButton();
		setPausedText(R.string.backup_is_paused, R.string.restore_is_paused);
		return view;
	}
}
