/*
 * Carries the context of a pending directory operation through a permission check. The selection,
 * source path and destination are captured at creation, and done hands them back to
 * DirectoryBrowseActivity.onPermissionsChecked along with the granted and missing permission sets,
 * so the activity picks up where it was without keeping that state itself.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.utils.PermissionUtil;

import java.util.Set;

final class PermissionCheckCallback implements PermissionUtil.CheckPermissionsCallback {
    private final DirectoryBrowseActivity activity;
    private final Set selection;
    private final String path;
    private final String destination;

    private PermissionCheckCallback(DirectoryBrowseActivity activity, Set selection, String path, String destination) {
        this.activity = activity;
        this.selection = selection;
        this.path = path;
        this.destination = destination;
    }

    public static PermissionUtil.CheckPermissionsCallback create(DirectoryBrowseActivity activity, Set selection, String path, String destination) {
        return new PermissionCheckCallback(activity, selection, path, destination);
    }

    @Override
    public void done(Set permissions, Set missedPermissions) {
        activity.onPermissionsChecked(selection, path, destination, permissions, missedPermissions);
    }
}
