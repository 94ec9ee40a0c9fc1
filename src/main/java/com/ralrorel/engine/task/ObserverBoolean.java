/*
 * Adds onDone to the boolean task callbacks, telling whether the task was cancelled.
 */
package com.ralrorel.engine.task;

public interface ObserverBoolean extends NativeObserverBoolean {

    void onDone( boolean cancelled );

}
