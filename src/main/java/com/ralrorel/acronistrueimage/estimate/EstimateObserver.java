/*
 * Observer that forwards each update it receives to EstimateFragment.onEngineUpdate. The fragment
 * registers it with BroadcastRelay in onStart and removes it in onStop.
 */
package com.ralrorel.acronistrueimage.estimate;

import java.util.Observable;
import java.util.Observer;

final class EstimateObserver implements Observer {
    private final EstimateFragment fragment;

    private EstimateObserver(EstimateFragment fragment) {
        this.fragment = fragment;
    }

    public static Observer create(EstimateFragment fragment) {
        return new EstimateObserver(fragment);
    }

    @Override
    public void update(Observable observable, Object o) {
        fragment.onEngineUpdate(observable, o);
    }
}
