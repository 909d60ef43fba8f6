/*
 * Log viewer for one activity. creatLogView lays a full-size scroll view over the activity, shows
 * the Logger's kept lines and subscribes to new ones. New lines are posted to the main thread and
 * appended while that same panel is open. closeLogView unsubscribes and removes the panel, and the
 * window can also close itself when the activity stops.
 */
package com.telnodex.zylib.logview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zylib.logview.model.AndroidMainThread;
import com.telnodex.zylib.logview.model.MainThread;

/**
 * 日志窗口：在 activity 内全屏列出 ZYAdAggregate.getLogger() 的日志，新日志经 MainThread 送到主线程追加。
 */
public class LogWindow {
    private final Activity activity;
    private final Application application;
    private final MainThread mainThread = new AndroidMainThread();
    /**
     * The open panel, or null; it also tells a posted line whether its window is still open.
     */
    private ScrollView panel;
    /**
     * Keeps the lifecycle callbacks from being registered twice.
     */
    private boolean lifeCycleRegistered;

    public LogWindow(Activity activity, Application application) {
        this.activity = activity;
        this.application = application;
    }

    /**
     * true：activity 停止时关闭窗口。
     */
    public LogWindow setregisterLifeCycleInStop(boolean closeOnStop) {
        if (closeOnStop && !lifeCycleRegistered) {
            lifeCycleRegistered = true;
            // Registered on the Application, so it hears every activity and filters for this one.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity a) {
                    if (a == activity) {
                        closeLogView();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        // Unregisters itself when the activity is destroyed, so the callback
                        // doesn't outlive it.
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
        }
        // Returned for chaining, as in new LogWindow(a,
        // app).setregisterLifeCycleInStop(true).creatLogView().
        return this;
    }

    /**
     * 打开窗口（已打开则不重复）；轻点窗口关闭。
     */
    public void creatLogView() {
        if (panel != null) {
            return;
        }
        final ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(0xE0000000);
        // Stretches the text to at least the panel's height, so a tap anywhere on the panel hits
        // the text and closes the window.
        scrollView.setFillViewport(true);
        final TextView text = new TextView(activity);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(12);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLogView();
            }
        });
        scrollView.addView(text);
        activity.addContentView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set before subscribing, so the panel check passes for lines delivered right away.
        panel = scrollView;
        // Each window has its own listener, so a line posted after a close never reaches a later window.
        for (String line : ZYAdAggregate.getLogger().lines(new ZYAdAggregate.Logger.Listener() {
            @Override
            public void onLine(final String line) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (panel == scrollView) {
                            append(scrollView, text, line);
                        }
                    }
                });
            }
        })) {
            // Kept lines are appended here directly; only later lines go through the listener.
            append(scrollView, text, line);
        }
    }

    /**
     * 关闭窗口并停止接收日志。
     */
    public void closeLogView() {
        if (panel == null) {
            return;
        }
        // Passing null clears the Logger's single listener, which stops delivery.
        ZYAdAggregate.getLogger().lines(null);
        ((ViewGroup) panel.getParent()).removeView(panel);
        panel = null;
    }

    private static void append(final ScrollView scrollView, TextView text, String line) {
        text.append(line + "\n");
        // The scroll is posted so it runs after the text is laid out with the new line; scrolling
        // at once would stop at the old bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
