package com.ralrorel.observers;

import java.util.Date;

public class NativeApplicationObserver$ArchiveInfo {
    private final String mId;
    private final String mArchiveName;
    private final Date mCommitTime;

    /**
     * The Date is kept and returned by reference, not copied, so a caller changing it changes what
     * every holder of this object sees.
     */
    public NativeApplicationObserver$ArchiveInfo(final String id, final String archiveName, final Date commitTime) {
        mId = id;
        mArchiveName = archiveName;
        mCommitTime = commitTime;
    }

    public String getId() {
        return mId;
    }

    public String getArchiveName() {
        return mArchiveName;
    }

    public Date getCommitTime() {
        return mCommitTime;
    }

    @Override
    public String toString() {
        return String.format("%s (id: %s, commit: %s", mArchiveName, mId, mCommitTime);
    }
}
