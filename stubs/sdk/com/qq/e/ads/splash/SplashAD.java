/*
 * Stand-in for the Tencent ad SDK's SplashAD. fetchAndShowIn(container), once, adds a "广告" box and
 * sends onADPresent, onADExposure, onADTick(ms left) each second from SHOW_MS (3 s), onADDismissed
 * at 0 or on a skip view click; a box click sends onADClicked. Posted on the main looper.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    private static final long SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View skipView;
    private final String appId, posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean started, dismissed;

    public SplashAD(Activity activity, View skipView, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.skipView = skipView;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (started) return;
        started = true;
        TextView ad = new TextView(container.getContext());
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(0xFF000000);
        ad.setBackgroundColor(0xFFFFC857);
        ad.setOnClickListener(v -> handler.post(() -> { if (!dismissed) listener.onADClicked(); }));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) skipView.setOnClickListener(v -> handler.post(this::dismiss));
        handler.post(listener::onADPresent);
        handler.post(listener::onADExposure);
        for (long left = SHOW_MS; left > 0; left -= 1000) {
            long tick = left;
            handler.postDelayed(() -> { if (!dismissed) listener.onADTick(tick); }, SHOW_MS - left);
        }
        handler.postDelayed(this::dismiss, SHOW_MS);
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onADDismissed();
    }
}
