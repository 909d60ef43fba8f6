/*
 * Stand-in for the Tencent ad SDK's NativeExpressADView: an amber "广告" box of the ADSize asked for
 * (a WRAP_CONTENT height wraps the text), bound to an image ad (pattern 1). render() sends
 * onRenderSuccess, onADExposure; a click, onADClicked; posted on the main looper, none after
 * destroy().
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setText("广告");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFFFC857);
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
        if (size.height == ViewGroup.LayoutParams.WRAP_CONTENT) setPadding(0, 30, 0, 30);
        setOnClickListener(v -> send(() -> listener.onADClicked(this)));
    }

    public void render() {
        send(() -> listener.onRenderSuccess(this));
        send(() -> listener.onADExposure(this));
    }

    public AdData getBoundData() {
        return () -> 1;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void destroy() {
        destroyed = true;
    }

    private void send(Runnable callback) {
        handler.post(() -> { if (!destroyed) callback.run(); });
    }
}
