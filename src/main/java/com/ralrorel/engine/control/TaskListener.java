/*
 * Receives a finished task's TaskResult, its filtered item set and any error.
 */
package com.ralrorel.engine.control;

import java.util.Set;

public interface TaskListener {
    void onTaskFinished(TaskResult result, Set filteredItems, Throwable error);
}
