/*
 * Stand-in for the Tencent ad SDK's RewardVideoAD. loadAD() sends onADLoad, onVideoCached; the ad
 * expires 30 min later. showAD() opens a dialog (a "广告" box: click -> onADClick) and sends
 * onADShow, onADExpose; after PLAY_MS (5 s) of "playing", onVideoComplete, onReward, and its 关闭
 * button is enabled: it closes the dialog and sends onADClose. Posted on the main looper.
 */
package com.qq.e.ads.rewardvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long PLAY_MS = 5000, VALID_MS = 30 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String appId, posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
        handler.post(listener::onADLoad);
        handler.post(listener::onVideoCached);
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (shown || expireTimestamp == 0) {
            handler.post(() -> listener.onError(new AdError(1, "no ad to show")));
            return;
        }
        shown = true;
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setPadding(60, 150, 60, 150);
        ad.setTextColor(0xFF000000);
        ad.setBackgroundColor(0xFFFFC857);
        ad.setOnClickListener(v -> handler.post(listener::onADClick));
        AlertDialog dialog = new AlertDialog.Builder(context).setView(ad).setCancelable(false)
                .setNegativeButton("关闭", (d, which) -> handler.post(listener::onADClose)).show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        handler.post(listener::onADShow);
        handler.post(listener::onADExpose);
        handler.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
        }, PLAY_MS);
    }
}
