/*
 * Receives machine lists from the desktop cloud browser and adds them straight to the fragment's
 * adapter, not through a synchronized callback. Completion and error both call finishBrowse with a
 * null class, which counts as the third source finishing and only refreshes the list. cancel drops
 * every later callback.
 */
package com.ralrorel.browse.fragments;

import com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser;
import com.ralrorel.utils.LogUtils;

import java.util.List;

class IReceiverMachineItemImpl implements AndroidDesktopCloudBrowser.IReceiverMachineItem {

    private boolean m_isCanceled;

    void cancel() {
        m_isCanceled = true;
    }

    @Override
    public void onReceive(List a_machines) {
        LogUtils.v(ArchiveBrowserFragment.LOG_TAG, "DesktopMachineBrowser onReceive");
        if (!m_isCanceled) {
            if ((a_machines != null) && (!a_machines.isEmpty())) {
                // Calls the adapter directly, without the isVisible check that the fragment
                // callbacks apply.
                fragment.mArchivesBrowseAdapter.addMachines(a_machines);
            }
        }
    }

    @Override
    public void onComplete() {
        LogUtils.d(ArchiveBrowserFragment.LOG_TAG, "DesktopMachineBrowser onComplete");
        if (!m_isCanceled) {
            fragment.finishBrowse(null, null);
        }
    }

    @Override
    public void onError(String errorMsg) {
        LogUtils.w(ArchiveBrowserFragment.LOG_TAG, "DesktopMachineBrowser onError " + errorMsg);
        if (!m_isCanceled) {
            // An error also counts as finishing, so the finished-source count can still reach its
            // total.
            fragment.finishBrowse(null, null);
        }
    }

    final private ArchiveBrowserFragment fragment;

    IReceiverMachineItemImpl(ArchiveBrowserFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
