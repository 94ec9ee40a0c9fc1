/*
 * Runnable that calls refresh on its BackupTypeChooser when run, letting the chooser's refresh be
 * passed wherever a Runnable is expected.
 */
package com.ralrorel.acronistrueimage.password;

final class ReloadRunnable implements Runnable {
    private final BackupTypeChooser chooser;

    private ReloadRunnable(BackupTypeChooser chooser) {
        this.chooser = chooser;
    }

    public static Runnable create(BackupTypeChooser chooser) {
        return new ReloadRunnable(chooser);
    }

    @Override
    public void run() {
        chooser.refresh();
    }
}
