/*
 * Task queue contract: posting now, posting after a delay, and removing an enqueued NativeTask.
 */
package com.ralrorel.engine;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

public interface DispatchQueue
{
	Future Enqueue(Runnable r);
	Future Enqueue(NativeTask r);
	ScheduledFuture EnqueueDelayed(NativeTask r, long delayMillis);
	void RemoveEnqueued(NativeTask r);
}
