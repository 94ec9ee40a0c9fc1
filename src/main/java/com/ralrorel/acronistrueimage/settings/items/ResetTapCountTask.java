/*
 * Clears the owning version item's tap counter when the delayed post runs.
 */
package com.ralrorel.acronistrueimage.settings.items;

class ResetTapCountTask implements Runnable {

    ResetTapCountTask(VersionMenuItem owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.tapCount = 0;
    }

    final VersionMenuItem owner;
}
