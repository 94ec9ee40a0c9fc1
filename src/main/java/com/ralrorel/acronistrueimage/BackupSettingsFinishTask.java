/*
 * Runnable that closes the given BackupSettingsActivity by calling its finish() when run, so the
 * close can go wherever a Runnable is accepted.
 */
package com.ralrorel.acronistrueimage;

final class BackupSettingsFinishTask
        implements Runnable {

	private final BackupSettingsActivity activity;

	private BackupSettingsFinishTask(final BackupSettingsActivity activity) {
		this.activity = activity;
	}

	public static Runnable create(final BackupSettingsActivity activity) {
		return new BackupSettingsFinishTask(activity);
	}

	@Override
	public void run() {
		activity.finish();
	}
}
