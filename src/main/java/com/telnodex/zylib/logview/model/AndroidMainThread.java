/*
 * Runs each posted runnable on the main thread, queued through a Handler built on the main looper.
 */
package com.telnodex.zylib.logview.model;

import android.os.Handler;
import android.os.Looper;

/**
 * 经主线程 Looper 的 Handler 执行。
 */
public class AndroidMainThread implements MainThread {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
