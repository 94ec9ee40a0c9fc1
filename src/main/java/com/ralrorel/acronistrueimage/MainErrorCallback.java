/*
 * Task listener that passes each finished-task report (its TaskResult, task set and error)
 * straight to MainActivity.handleTaskResult without inspecting it, so successful outcomes pass
 * through as well.
 */
package com.ralrorel.acronistrueimage;

import com.ralrorel.engine.control.TaskListener;
import com.ralrorel.engine.control.TaskResult;

import java.util.Set;

final class MainErrorCallback
        implements TaskListener {

	private final MainActivity activity;

	private MainErrorCallback(final MainActivity activity) {
		this.activity = activity;
	}

	public static TaskListener create(final MainActivity activity) {
		return new MainErrorCallback(activity);
	}

	@Override
	public void onTaskFinished(final TaskResult successful, final Set tasks, final Throwable error) {
		activity.handleTaskResult(successful, tasks, error);
	}
}
