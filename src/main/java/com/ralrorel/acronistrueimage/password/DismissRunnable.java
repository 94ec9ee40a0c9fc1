/*
 * Runnable that calls refresh on its BackupTypeChooser when run, so the chooser's refresh can be
 * handed out as a Runnable.
 */
package com.ralrorel.acronistrueimage.password;

final class DismissRunnable implements Runnable {
    private final BackupTypeChooser chooser;

    private DismissRunnable(BackupTypeChooser chooser) {
        this.chooser = chooser;
    }

    public static Runnable create(BackupTypeChooser chooser) {
        return new DismissRunnable(chooser);
    }

    @Override
    public void run() {
        chooser.refresh();
    }
}
