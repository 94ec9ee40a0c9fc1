/*
 * Lists task outcomes: success, skip, and three kinds of failure.
 */
package com.ralrorel.engine.control;

public enum TaskResult {
    SUCCESS,
    SKIP,
    FAIL_NO_SELECTED_ITEMS,
    FAIL_ENGINE_EXCEPTION,
    FAIL_SECURITY_EXCEPTION
}
