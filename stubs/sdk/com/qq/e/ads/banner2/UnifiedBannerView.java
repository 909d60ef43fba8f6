/*
 * Stand-in for the Tencent ad SDK's UnifiedBannerView: an amber "广告" box. loadAD() sends
 * onADReceive, onADExposure; a click, onADClicked; posted on the main looper, none after destroy().
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class UnifiedBannerView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId, posId;
    private final UnifiedBannerADListener listener;
    private int refresh;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        setText("广告");
        setGravity(Gravity.CENTER);
        setPadding(0, 30, 0, 30);
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFFFC857);
        setOnClickListener(v -> send(listener::onADClicked));
    }

    /**
     * Only kept here, and no refresh ever happens; the real SDK rotates the banner at this
     * interval.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void loadAD() {
        send(listener::onADReceive);
        send(listener::onADExposure);
    }

    public void destroy() {
        destroyed = true;
    }

    private void send(Runnable callback) {
        handler.post(() -> { if (!destroyed) callback.run(); });
    }
}
