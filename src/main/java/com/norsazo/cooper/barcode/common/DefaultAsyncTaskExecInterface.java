/*
 * Starts each task with plain AsyncTask.execute, so the platform's default executor decides how
 * tasks are scheduled.
 */
package com.norsazo.cooper.barcode.common;

import android.os.AsyncTask;

/** AsyncTaskExecInterface using the task's default executor. */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @SafeVarargs
    @Override
    public final <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
        task.execute(args);
    }

}
