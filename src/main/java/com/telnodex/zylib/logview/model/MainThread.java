package com.telnodex.zylib.logview.model;

/**
 * Implementations run each posted runnable on the main thread.
 */
public interface MainThread {

    /**
     * Post a runnable to the main thread.
     */
    void post(Runnable runnable);
}
