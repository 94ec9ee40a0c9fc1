/*
 * Runnable that calls MainActivity.resumeContent when run; each instance stays tied to the one
 * activity it was created with.
 */
package com.ralrorel.acronistrueimage;

final class MainResumeTask
        implements Runnable {

	private final MainActivity activity;

	private MainResumeTask(final MainActivity activity) {
		this.activity = activity;
	}

	public static Runnable create(final MainActivity activity) {
		return new MainResumeTask(activity);
	}

	@Override
	public void run() {
		activity.resumeContent();
	}
}
