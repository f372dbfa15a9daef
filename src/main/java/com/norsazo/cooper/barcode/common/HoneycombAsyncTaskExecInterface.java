/*
 * Starts each task on AsyncTask.THREAD_POOL_EXECUTOR so several tasks can run concurrently on the
 * shared pool instead of on the default executor.
 */
package com.norsazo.cooper.barcode.common;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/** AsyncTaskExecInterface for Honeycomb. */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @SafeVarargs
    @Override
    public final <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
        // executeOnExecutor and THREAD_POOL_EXECUTOR exist only from Honeycomb on, which is what
        // the TargetApi annotation on the class declares.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

}
