/*
 * Observer that hands each update it receives to EstimateTabletFragment.onEngineUpdate. The
 * fragment adds it to BroadcastRelay in onStart and removes it in onStop.
 */
package com.ralrorel.acronistrueimage.estimate;

import java.util.Observable;
import java.util.Observer;

final class EstimateTabletObserver implements Observer {
    private final EstimateTabletFragment fragment;

    private EstimateTabletObserver(EstimateTabletFragment fragment) {
        this.fragment = fragment;
    }

    public static Observer create(EstimateTabletFragment fragment) {
        return new EstimateTabletObserver(fragment);
    }

    @Override
    public void update(Observable observable, Object o) {
        fragment.onEngineUpdate(observable, o);
    }
}
