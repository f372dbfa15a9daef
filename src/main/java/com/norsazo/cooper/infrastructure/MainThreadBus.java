/*
 * An Otto Bus that can also post an event by handing the post to the main-thread executor, so
 * subscribers receive it on that executor's thread and not on the caller's.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.cooper.base.Threading;
import com.squareup.otto.Bus;

import java.util.concurrent.Executor;

import javax.inject.Inject;

public class MainThreadBus extends Bus {
    private final Executor mainThreadExecutor;

    @Inject
    public MainThreadBus(@Threading.MainThread Executor mainThreadExecutor) {
        this.mainThreadExecutor = mainThreadExecutor;
    }

    /**
     * Returns before delivery; post runs later as a task on the executor.
     */
    public void postOnMainThread(final Object event) {
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MainThreadBus.this.post(event);
            }
        });
    }
}
