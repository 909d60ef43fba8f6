/*
 * Puts a draggable floating button over the host activity that opens a log window after five quick
 * taps. The constructor records the screen size once, and drags use it to keep the button on
 * screen. createFloatButton builds the LogWindow, attaches the button layout and wires dragging
 * and tap counting. closeFloatWindow uses the LogWindow made there, so it needs createFloatButton
 * to have run first. getInstance returns the most recently constructed object, or null before any.
 */
package com.telnodex.zylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.telnodex.zylib.logview.LogWindow;
import com.telnodex.zysdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class ZYLogViewShow {
    private static ZYLogViewShow mInstance = null;
    private Activity _activity;
    private LogWindow logWindow;
    private Button floatButton;
    /**
     * Read from display metrics once at construction and used only to clamp drags.
     */
    private int screenWidth, screenHeight;
    /**
     * Volatile because the flags are set on the main thread and cleared on Timer threads. Each
     * flag marks one tap still inside its time window.
     */
    private volatile boolean isFirst;
    private volatile boolean isSecond;
    private volatile boolean isThird;
    private volatile boolean isFourth;

    public ZYLogViewShow(Context context) {
        mInstance = this;
        _activity = (Activity) context;
        DisplayMetrics dm = _activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 创建悬浮按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    public void createFloatButton(Context context) {
        logWindow = new LogWindow(_activity, _activity.getApplication()).setregisterLifeCycleInStop(false);
        // The full-screen layout is added on top of the activity content.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.float_layout, null);
        _activity.addContentView(viewGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        floatButton = _activity.findViewById(R.id.float_button);
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY; // 记录移动的最后的位置

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        lastX = (int) event.getRawX(); // 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        // Moves the button by the finger's movement since the last event. If a
                        // move pushes an edge past the screen, that edge is pinned and the
                        // opposite edge keeps the width. For example, a 100-pixel button at left
                        // 10 moved by -30 gets l = 0 and r = 100.
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        // 下面判断移动是否超出屏幕
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        v.layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                }
                // Returning false lets the click listener still receive taps.
                return false;
            }
        });
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sets the first clear flag and schedules its reset on a new Timer. The
                // windows are 800, 600, 400 and 200 ms. A fifth tap that arrives while all four
                // flags are still set opens the log view. That needs it within 200 ms of the
                // fourth tap and within 800 ms of the first.
                if (!isFirst) {
                    isFirst = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isFirst = false;
                            timer.cancel();
                        }
                    }, 800);
                } else if (!isSecond) {
                    isSecond = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isSecond = false;
                            timer.cancel();
                        }
                    }, 600);
                } else if (!isThird) {
                    isThird = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isThird = false;
                            timer.cancel();
                        }
                    }, 400);
                } else if (!isFourth) {
                    isFourth = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isFourth = false;
                            timer.cancel();
                        }
                    }, 200);
                } else {
                    logWindow.creatLogView();
                }
            }
        });
    }


    /**
     * 获取实例
     */
    public static ZYLogViewShow getInstance() {
        return mInstance;
    }

    /**
     * 关闭悬浮窗
     */
    public void closeFloatWindow() {
        logWindow.closeLogView();
    }

}
