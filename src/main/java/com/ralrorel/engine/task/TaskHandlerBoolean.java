/*
 * Wraps a native task handler so that callers also get a final onDone after the result callbacks.
 * run wraps the observer in an ObserverWrapper and hands that wrapper to the wrapped handler.
 * cancel calls the native cancel and then sends onDone(true) through the same wrapper. The wrapper
 * passes on at most one onDone, so when a cancel and a completion both happen, only the first
 * one's onDone reaches the observer.
 */
package com.ralrorel.engine.task;

import java.util.concurrent.atomic.AtomicBoolean;

public class TaskHandlerBoolean extends NativeTaskHandlerBoolean {

    private final NativeTaskHandlerBoolean mNativeTaskHandler;
    private ObserverWrapper mObserverWrapper;

    public TaskHandlerBoolean( NativeTaskHandlerBoolean nativeTaskHandler ) {
        // This object is built on the same native handle as the wrapped handler.
        super( nativeTaskHandler.GetHandle() );
        mNativeTaskHandler = nativeTaskHandler;
    }

    public void run( ObserverBoolean observer ) {
        mObserverWrapper = new ObserverWrapper( observer );
        mNativeTaskHandler.run( mObserverWrapper );
    }

    @Override
    public void cancel() {
        super.cancel();
        // Before run there is no wrapper, so cancel then only reaches native code.
        if ( mObserverWrapper != null )
            mObserverWrapper.onDone( true );
    }

    /**
     * Adds onDone(false) after a result callback and passes on at most one onDone, so the observer
     * gets its result first and then a single onDone.
     */
    static class ObserverWrapper implements ObserverBoolean {

        private final ObserverBoolean mObserver;
        private final AtomicBoolean mDone = new AtomicBoolean( false );

        public ObserverWrapper( ObserverBoolean observer ) {
            mObserver = observer;
        }

        @Override
        public void onComplete( boolean result ) {
            mObserver.onComplete( result );
            if ( mDone.compareAndSet( false, true ) )
                mObserver.onDone( false );
        }

        @Override
        public void onException( String reason ) {
            mObserver.onException( reason );
            if ( mDone.compareAndSet( false, true ) )
                mObserver.onDone( false );
        }

        @Override
        public void onDone( boolean cancelled ) {
            if ( mDone.compareAndSet( false, true ) )
                mObserver.onDone( cancelled );
        }

    }

}
