/*
 * Lets an object store and hand back a single TaskListener.
 */
package com.ralrorel.engine.control;

public interface ListenerHolder {
    void setListener(TaskListener listener);
    TaskListener getListener();
}
