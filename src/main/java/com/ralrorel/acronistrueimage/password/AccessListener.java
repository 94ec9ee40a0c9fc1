package com.ralrorel.acronistrueimage.password;

/**
 * Called from PasswordCheckTask's post-execute step, so it runs on the UI thread.
 */
public interface AccessListener {
    /**
     * Called when the entered password has been accepted.
     */
    void onAccess();
}
