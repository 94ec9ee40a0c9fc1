/*
 * Receives the result of PermissionUtil's asynchronous permission request and passes the granted
 * and rejected sets on to BackupSettingsFragment.onPermissionsChecked. Instances come only from
 * create.
 */
package com.ralrorel.acronistrueimage.account;

import com.ralrorel.utils.PermissionUtil;

import java.util.Set;

final class PermissionsCallback implements PermissionUtil.CheckPermissionsCallback {
    private final BackupSettingsFragment owner;

    private PermissionsCallback(BackupSettingsFragment owner) {
        this.owner = owner;
    }

    public static PermissionUtil.CheckPermissionsCallback create(BackupSettingsFragment owner) {
        return new PermissionsCallback(owner);
    }

    @Override
    public void done(Set granted, Set rejected) {
        owner.onPermissionsChecked(granted, rejected);
    }
}
