/*
 * Callback with a single no-argument method, run when an action triggers.
 */
package com.ralrorel.engine.control;

public interface ClickAction {
    void onActionTriggered();
}
