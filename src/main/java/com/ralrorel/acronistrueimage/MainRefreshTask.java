/*
 * Runnable that calls MainActivity.refreshData when run, so a refresh can be queued wherever a
 * Runnable is accepted.
 */
package com.ralrorel.acronistrueimage;

final class MainRefreshTask
        implements Runnable {

	private final MainActivity activity;

	private MainRefreshTask(final MainActivity activity) {
		this.activity = activity;
	}

	public static Runnable create(final MainActivity activity) {
		return new MainRefreshTask(activity);
	}

	@Override
	public void run() {
		activity.refreshData();
	}
}
