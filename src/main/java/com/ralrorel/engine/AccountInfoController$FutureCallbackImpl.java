package com.ralrorel.engine;

import java.util.concurrent.CountDownLatch;

/**
 * Records one result, then counts down the shared latch. Values written before countDown are
 * visible to a thread returning from await.
 */
class AccountInfoController$FutureCallbackImpl implements NativeEngine$FutureCallback {
    private CountDownLatch mLatch;
    private Object mValue;

    AccountInfoController$FutureCallbackImpl(CountDownLatch latch) {
        this.mLatch = latch;
    }

    @Override
    public void done(Object value) {
        this.mValue = value;
        this.mLatch.countDown();
    }

    public Object getValue() {
        return this.mValue;
    }
}
