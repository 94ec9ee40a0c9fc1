/*
 * Base contract for the start-flow screens: showing progress or a message by string resource id,
 * resetting sign-in, hiding loading and opening feedback.
 */
package com.ralrorel.acronistrueimage.start.auth;

import com.ralrorel.acronistrueimage.ToolbarFinder;

public interface StartView extends ToolbarFinder {
    void showProgressRes(int messageId);

    void showMessageRes(int messageId);

    void resetSignIn();

    void hideLoading();

    void openFeedback();
}
