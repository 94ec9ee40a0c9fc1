package com.ralrorel.engine.task;

public class TaskHandlerBoolean extends NativeTaskHandlerBoolean {

    private final NativeTaskHandlerBoolean mNativeTaskHandler;
    private ObserverWrapper mObserverWrapper;

    public TaskHandlerBoolean( NativeTaskHandlerBoolean nativeTaskHandler ) {
        // This object shares the wrapped handler's native handle, so the cancel call in the parent
        // reaches the same task.
        super( nativeTaskHandler.GetHandle() );
        mNativeTaskHandler = nativeTaskHandler;
    }

    public void run( ObserverBoolean observer ) {
        mObserverWrapper = new ObserverWrapper( observer );
        // The wrapper is stored before the run so that cancel can report onDone to it.
        mNativeTaskHandler.run( mObserverWrapper );
    }

    @Override
    public void cancel() {
        super.cancel();
        // If run was never called, cancel only reaches the native side and no observer hears about
        // it.
        if ( mObserverWrapper != null )
            mObserverWrapper.onDone( true );
    }

    /**
     * Adds onDone(false) after each result callback, so the observer always gets its result first
     * and then onDone.
     */
    static class ObserverWrapper implements ObserverBoolean {

        private final ObserverBoolean mObserver;

        public ObserverWrapper( ObserverBoolean observer ) {
            mObserver = observer;
        }

        @Override
        public void onComplete( boolean result ) {
            mObserver.onComplete( result );
            mObserver.onDone( false );
        }

        @Override
        public void onException( String reason ) {
            mObserver.onException( reason );
            mObserver.onDone( false );
        }

        @Override
        public void onDone( boolean cancelled ) {
            mObserver.onDone( cancelled );
        }

    }

}
