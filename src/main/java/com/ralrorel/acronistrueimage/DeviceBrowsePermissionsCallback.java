/*
 * Permission callback for a restore: the permission set goes to the base class, and allowAll hands
 * the stored selection to the activity's confirmRecovery.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.utils.PermissionUtil;

import java.util.Set;

class DeviceBrowsePermissionsCallback extends PermissionUtil.ExtendPermissionsCallback {

    final DeviceBrowseRestoreActivity activity;
    /**
     * Items picked for recovery, held until permissions are allowed.
     */
    final Set selection;

    DeviceBrowsePermissionsCallback(DeviceBrowseRestoreActivity activity, Set permissions, Set selection) {
        super(permissions);
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public void allowAll(Set permissions)
    {
        activity.confirmRecovery(selection);
    }
}
