/*
 * Abstracts how an AsyncTask is started so callers can swap the executor.
 */
package com.norsazo.cooper.barcode.common;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

    /**
     * Execute an AsyncTask.
     */
    public <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
