/*
 * Stateless shared runnable whose run calls the static FeedbackActivity.clearAttachments;
 * getInstance returns the same object each time.
 */
package com.ralrorel.acronistrueimage;

final class FeedbackRefreshRunnable implements Runnable {
    private static final FeedbackRefreshRunnable INSTANCE = new FeedbackRefreshRunnable();

    private FeedbackRefreshRunnable() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        FeedbackActivity.clearAttachments();
    }
}
