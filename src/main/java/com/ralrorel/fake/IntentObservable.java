/*
 * Marks itself changed before notifying, since Observable notifies nobody otherwise.
 */
package com.ralrorel.fake;

import android.content.Intent;

import java.util.Observable;

class IntentObservable extends Observable {
    final void dispatch(Intent intent) {
        this.setChanged();
        this.notifyObservers(intent);
    }
}
