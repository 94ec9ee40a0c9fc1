/*
 * Runnable that calls MainActivity.recreateContent when run, so the call can be posted or
 * scheduled like any Runnable.
 */
package com.ralrorel.acronistrueimage;

final class MainRecreateTask
        implements Runnable {

	private final MainActivity activity;

	private MainRecreateTask(final MainActivity activity) {
		this.activity = activity;
	}

	public static Runnable create(final MainActivity activity) {
		return new MainRecreateTask(activity);
	}

	@Override
	public void run() {
		activity.recreateContent();
	}
}
