/*
 * Callback fired when the user confirms deletion, passing the confirmation fragment that holds the
 * password.
 */
package com.ralrorel.acronistrueimage.deletearchive;

public interface DeleteArchiveListener
{
    void onDeleteArchive(DeleteConfirmationFragment fragment);
}
