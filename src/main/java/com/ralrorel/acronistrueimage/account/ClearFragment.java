/*
 * Fragment that only inflates the fragment_clear layout and logs a debug line when its view is
 * created. It holds no state and sets no listeners.
 */
package com.ralrorel.acronistrueimage.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.acronistrueimage.screens.AnalyticsFragment;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

public class ClearFragment extends AnalyticsFragment {

    private static final String TAG = ClearFragment.class.getName();

    /**
     * Lifecycle method, override in children.
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "--------------------------------------------- onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_clear, container, false);
    }
}
