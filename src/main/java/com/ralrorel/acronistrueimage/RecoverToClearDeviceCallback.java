/*
 * Access listener that, once access is granted, tells RecoverToClearDeviceActivity the password
 * was entered, passing back the PasswordFragment and ArchiveItem captured at creation.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.acronistrueimage.password.AccessListener;
import com.ralrorel.acronistrueimage.password.PasswordFragment;
import com.ralrorel.browse.items.ArchiveItem;

final class RecoverToClearDeviceCallback
        implements AccessListener {
    private final RecoverToClearDeviceActivity activity;
    /**
     * The PasswordFragment given at creation, passed unchanged as the first argument of
     * onPasswordEntered.
     */
    private final PasswordFragment dataSource;
    private final ArchiveItem archiveItem;

    private RecoverToClearDeviceCallback(final RecoverToClearDeviceActivity activity, final PasswordFragment dataSource, final ArchiveItem archiveItem) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.archiveItem = archiveItem;
    }

    public static AccessListener create(final RecoverToClearDeviceActivity activity, final PasswordFragment dataSource, final ArchiveItem archiveItem) {
        return new RecoverToClearDeviceCallback(activity, dataSource, archiveItem);
    }

    /**
     * onAccess takes no arguments, so all context must come from the captured fields.
     */
    @Override
    public void onAccess() {
        activity.onPasswordEntered(dataSource, archiveItem);
    }
}
