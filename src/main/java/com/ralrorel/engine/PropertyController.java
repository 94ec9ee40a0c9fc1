/*
 * Holds a value that native code refreshes. Refresh calls NativeRefresh and returns an AsyncTask
 * whose setters store the success and failure listeners on the controller. The constructor
 * installs a success listener that stores the new value, so setting another success listener
 * replaces that update.
 */
package com.ralrorel.engine;

public class PropertyController {

	Object mValue;
	OnSuccessListener SuccessListener;
	OnFailureListener FailureListener;
	/**
	 * Field initializers run before the constructor body, so the task already exists when the
	 * constructor sets the listener.
	 */
	private AsyncTask mAsyncTask = new AsyncTask(this);

	public PropertyController(Object value)
	{
		mValue = value;
		mAsyncTask.setOnSuccessListener(new OnSuccessListener() {
			@Override
			public void onSuccess(Object newValue) {
				mValue = newValue;
			}
		});
	}

	public Object GetValue() {
		return mValue;
	}
	
	public AsyncTask Refresh() {
		NativeRefresh();
		return mAsyncTask;
	}

    private native void NativeRefresh();

	/**
	 * Chains listener setup. Each setter overwrites the controller's single listener field rather
	 * than adding to it.
	 */
	public static class AsyncTask {
		final PropertyController controller;

		public AsyncTask(PropertyController controller) {
			this.controller = controller;
		}

		public AsyncTask setOnSuccessListener(OnSuccessListener listener) {
			controller.SuccessListener = listener;
			return this;
		}

		public AsyncTask setOnFailureListener(OnFailureListener listener) {
			controller.FailureListener = listener;
			return this;
		}
	}

	public interface OnFailureListener {
		void onFailure(Exception e);
	}

	public interface OnSuccessListener {
		void onSuccess(Object newValue);
	}
}
