/*
 * Adds to AsyncTask a way to start a task on the shared thread pool so several tasks run
 * concurrently; before Honeycomb it falls back to plain execute.
 */
package com.talrivik.appsdertom.api.request;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class ExecutableTask extends AsyncTask {
	@SuppressLint("NewApi")
	public final AsyncTask executeInParallel(Object... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		}
		return execute(params);
	}

}
