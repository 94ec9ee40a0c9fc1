/*
 * Receives desktop archive lists from the desktop cloud browser and hands the converted rows to
 * ArchiveBrowserFragment.onListProgress. Completion and error both call finishBrowse with
 * DesktopArchiveBrowseItem, so either one counts as this source being finished. After the fragment
 * calls cancel from cancelTasks, every later callback is dropped.
 */
package com.ralrorel.browse.fragments;

import com.ralrorel.adapters.model.DesktopArchiveBrowseItem;
import com.ralrorel.browse.items.DesktopArchiveItem;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns desktop archive browsers into DesktopArchiveBrowseItem entries, skipping ignored archive types.
 * A null or empty list reports nothing. A NativeBrowseException during conversion drops the whole
 * batch.
 */
class IReceiverArchiveBrowserImpl implements AndroidDesktopCloudBrowser.IReceiverArchiveBrowser {

    /**
     * Checked when each callback starts and again before the converted list is forwarded, so a
     * cancel that happens during conversion still drops the batch.
     */
    private boolean m_isCanceled;

    void cancel() {
        m_isCanceled = true;
    }

    @Override
    public void onReceive(List a_archiveBrowsers) {
        LogUtils.v(ArchiveBrowserFragment.LOG_TAG, "DesktopArchiveBrowser onReceive");
        if (!m_isCanceled) {
            if ((a_archiveBrowsers != null) && (!a_archiveBrowsers.isEmpty())) {
                try {
                    List<DesktopArchiveBrowseItem> browseDesktopItems = new ArrayList<>();
                    for (AndroidDesktopArchiveBrowser archiveBrowser : (List<AndroidDesktopArchiveBrowser>) a_archiveBrowsers) {
                        DesktopArchiveItem item =
                                new DesktopArchiveItem(archiveBrowser);
                        if (!item.getArchiveType().isIgnored()) {
                            browseDesktopItems.add(DesktopArchiveBrowseItem.create(item));
                        }
                    }
                    if (!m_isCanceled) {
                        fragment.onListProgress(browseDesktopItems, DesktopArchiveBrowseItem.class);
                    }
                } catch (NativeBrowseException e) {
                    LogUtils.e(ArchiveBrowserFragment.LOG_TAG, "DesktopArchiveBrowser onReceive Exception", e);
                }
            }
        }
    }

    @Override
    public void onComplete() {
        LogUtils.d(ArchiveBrowserFragment.LOG_TAG, "DesktopArchiveBrowser onComplete");
        if (!m_isCanceled) {
            // A null list makes the fragment skip submitting rows and only update the desktop
            // groups.
            fragment.finishBrowse(null, DesktopArchiveBrowseItem.class);
        }
    }

    /**
     * An error counts as finishing, so the fragment's spinner can still stop once all sources have
     * reported.
     */
    @Override
    public void onError(String errorMsg) {
        LogUtils.w(ArchiveBrowserFragment.LOG_TAG, "DesktopArchiveBrowser onError " + errorMsg);
        if (!m_isCanceled) {
            fragment.finishBrowse(null, DesktopArchiveBrowseItem.class);
            if (fragment.isVisible()) {
            }
        }
    }

    /**
     * The fragment that receives the callbacks; the fragment passes itself in when it starts the
     * desktop browse.
     */
    final private ArchiveBrowserFragment fragment;

    IReceiverArchiveBrowserImpl(ArchiveBrowserFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
