/*
 * Stand-in for the Tencent ad SDK's UnifiedInterstitialAD. loadAD() sends onADReceive; show() opens
 * a dialog (a "广告" box: click -> onADClicked; 关闭 -> onADClosed) and sends onADOpened,
 * onADExposure; close()/destroy() dismiss it silently. Posted on the main looper, none after
 * destroy().
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId, posId;
    private final UnifiedInterstitialADListener listener;
    private AlertDialog dialog;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        send(listener::onADReceive);
    }

    public void show() {
        close();
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setPadding(60, 150, 60, 150);
        ad.setTextColor(0xFF000000);
        ad.setBackgroundColor(0xFFFFC857);
        ad.setOnClickListener(v -> send(listener::onADClicked));
        dialog = new AlertDialog.Builder(activity).setView(ad).setCancelable(false)
                .setNegativeButton("关闭", (d, which) -> send(listener::onADClosed)).show();
        send(listener::onADOpened);
        send(listener::onADExposure);
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    public void destroy() {
        destroyed = true;
        close();
    }

    private void send(Runnable callback) {
        handler.post(() -> { if (!destroyed) callback.run(); });
    }
}
