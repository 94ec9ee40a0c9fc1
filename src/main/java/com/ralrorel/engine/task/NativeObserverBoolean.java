/*
 * Callback contract for a task that ends with a boolean result or an error message.
 */
package com.ralrorel.engine.task;

public interface NativeObserverBoolean {

    void onComplete(boolean result);

    void onException(String message);

}
