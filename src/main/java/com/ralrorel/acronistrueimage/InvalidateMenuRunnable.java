/*
 * Runnable that asks the given FeedbackActivity to rebuild its options menu, so that a menu
 * refresh can be posted as a task.
 */
package com.ralrorel.acronistrueimage;

final class InvalidateMenuRunnable implements Runnable {
    private final FeedbackActivity activity;

    private InvalidateMenuRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(FeedbackActivity activity) {
        return new InvalidateMenuRunnable(activity);
    }

    @Override
    public void run() {
        activity.invalidateOptionsMenu();
    }
}
