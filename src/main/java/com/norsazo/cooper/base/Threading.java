package com.norsazo.cooper.base;

import android.os.Looper;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Holds javax.inject qualifier annotations that separate injected values of the same type by
 * thread role, plus a check for whether code is running on the main thread.
 */
public final class Threading {

    private Threading() { }

    @Documented
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Courbet {
    }

    @Documented
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface MainThread {
    }

    @Documented
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Network {
    }

    /**
     * Compares thread identity with the main Looper's thread, so it returns true only on the UI
     * thread.
     */
    public static boolean isOnMainThread(){
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();

        Thread currentThread = Thread.currentThread();

        return currentThread == mainThread;
    }

}
