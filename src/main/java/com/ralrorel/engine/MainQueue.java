/*
 * Runs tasks on the main thread through a Handler bound to the main Looper. Enqueue sends a
 * message whose what code picks the branch in handleMessage, while EnqueueDelayed posts the task
 * directly.
 */
package com.ralrorel.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

public class MainQueue extends Handler implements DispatchQueue
{
	public MainQueue()
	{
		super(Looper.getMainLooper());
	}

	public Future Enqueue(Runnable r)
	{
		obtainMessage(MESSAGE_POST_CALLABLE, r).sendToTarget();
		// No Future is created, so callers cannot wait on or cancel the task through the return
		// value.
		return null;
	}

	public Future Enqueue(NativeTask clb)
	{
		obtainMessage(MESSAGE_POST_NATIVE_CALLABLE, clb).sendToTarget();
		return null;
	}

	public ScheduledFuture EnqueueDelayed(NativeTask r, long millis)
	{
		postDelayed(r, millis);
		return null;
	}

	public void RemoveEnqueued(NativeTask r)
	{
		// removeCallbacks drops only tasks posted by EnqueueDelayed; tasks sent as messages by
		// Enqueue are not affected.
		removeCallbacks(r);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MESSAGE_POST_CALLABLE:
			Execute((Runnable)msg.obj);
			break;

		case MESSAGE_POST_NATIVE_CALLABLE:
			Execute((NativeTask)msg.obj);
			break;
		}
	}

	private void Execute(Runnable r)
	{
		r.run();
	}

	private static final String LOG_TAG = MainQueue.class.getName();
	private final int MESSAGE_POST_CALLABLE = 1;
	private final int MESSAGE_POST_NATIVE_CALLABLE = 2;
}
