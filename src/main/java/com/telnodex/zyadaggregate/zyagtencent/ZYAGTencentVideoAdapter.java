/*
 * Loads and plays a rewarded video ad from an ad SDK that is reached only by reflection through a
 * supplied class loader. `initReflect` resolves the SDK classes, constructor and methods into
 * static fields shared by all instances, and it must run before `loadAd`. `loadAd` builds the SDK
 * object with a proxy listener whose callbacks arrive in `invoke`. There, `onADLoad` sets
 * `adLoaded`, which gates both `isAdAvailable` and `showAd`. `showAd` plays an ad only if it is
 * unshown and unexpired, and otherwise reports completion. `unload` drops the ad and the flag.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ZYAGTencentVideoAdapter extends ZYAGAdPlatformVideoAdapter implements InvocationHandler {
    private static final String TAG = ZYAGTencentVideoAdapter.class.getSimpleName();

    private static Class rewardVideoADClass = null;
    private static ClassLoader classLoader = null;
    private static Method showADMethod = null;
    private static Method loadADMethod = null;
    private static Method hasShownMethod = null;
    private static Method getExpireTimestampMethod = null;
    private static Method getErrorMsgMethod = null;
    private static Class adErrorClass = null;

    private static Constructor rewardVideoADClassConstructor = null;
    private static Class rewardVideoADListener = null;

    /**
     * A missing class returns before any method lookup. A missing method leaves the later handles
     * null, which makes `loadAd` report `DexLoadError`.
     */
    public static void initReflect(ClassLoader loader) {
        classLoader = loader;
        try {
            rewardVideoADClass = classLoader.loadClass("com.qq.e.ads.rewardvideo.RewardVideoAD");
            rewardVideoADListener = classLoader.loadClass("com.qq.e.ads.rewardvideo.RewardVideoADListener");
            adErrorClass = classLoader.loadClass("com.qq.e.comm.util.AdError");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            rewardVideoADClassConstructor = rewardVideoADClass.getConstructor(Context.class, String.class, String.class, rewardVideoADListener);
            loadADMethod = rewardVideoADClass.getMethod("loadAD");
            showADMethod = rewardVideoADClass.getMethod("showAD");
            hasShownMethod = rewardVideoADClass.getMethod("hasShown");
            getExpireTimestampMethod = rewardVideoADClass.getMethod("getExpireTimestamp");
            getErrorMsgMethod = adErrorClass.getMethod("getErrorMsg");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes true only in the `onADLoad` callback. `loadAd` and `unload` set it back to false.
     */
    private boolean adLoaded;

    Object videoAd;

    @Override
    public void loadAd() {
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        if (rewardVideoADListener == null || rewardVideoADClass == null || rewardVideoADClassConstructor == null || loadADMethod == null || showADMethod == null || getExpireTimestampMethod == null || hasShownMethod == null) {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
            return;
        }

        // Cleared before the new load, so a previous ad's flag cannot let `showAd` run before this
        // load's `onADLoad`.
        adLoaded = false;

        try {
            // The proxy implements the SDK listener interface with this adapter as handler, so SDK
            // callbacks land in `invoke`.
            Object proxy = Proxy.newProxyInstance(classLoader, new Class[]{rewardVideoADListener}, this);
            // The container activity serves as the `Context`, followed by the app ID, the zone ID
            // and the proxy listener, matching the resolved constructor.
            videoAd = rewardVideoADClassConstructor.newInstance(getContainerActivity(), getConfig().appId, getConfig().zoneId, proxy);
            loadADMethod.invoke(videoAd);
        } catch (Exception e) {
            e.printStackTrace();
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
        }
    }

    @Override
    public void showAd() {
        // Returns silently before `onADLoad` or after `unload`.
        if (!adLoaded || videoAd == null) {
            return;
        }

        try {
            boolean hasShown = (boolean) hasShownMethod.invoke(videoAd);
            if (!hasShown) {
                // The SDK expiry value, less a 1000 ms margin, is compared with
                // `SystemClock.elapsedRealtime`. For example, expiry 50000 gives limit 49000, so
                // the ad plays at 48999 but not at 49000.
                long expireTimestamp = (long) getExpireTimestampMethod.invoke(videoAd) - 1000;//广告有效期的时间戳（提前1秒），超过则不再播放
                if (SystemClock.elapsedRealtime() < expireTimestamp) {
                    showADMethod.invoke(videoAd);
                } else {
                    // An expired ad is not played; completion is reported so the caller can move
                    // on.
                    getDelegate().onComplete(this);
                }
            } else {
                // An ad already shown also reports completion instead of replaying.
                getDelegate().onComplete(this);
            }
        } catch (Exception e) {
            // Reflection failures here are only printed, and no delegate event follows.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAdAvailable() {
        return adLoaded;
    }

    @Override
    public void unload() {
        if (videoAd != null) {
            // The ad is dropped, so isAdAvailable answers false and showAd returns early.
            videoAd = null;
            adLoaded = false;
        }
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("onADLoad")) {
            adLoaded = true;
            // The flag is set before the delegate is told, so `isAdAvailable` already answers true
            // inside `onReceiveAd`.
            this.getDelegate().onReceiveAd(this);
        } else if (method.getName().equals("onVideoCached")) {
            Log.i(TAG, "onVideoCached");
        } else if (method.getName().equals("onADShow")) {
            Log.i(TAG, "onADShow");
        } else if (method.getName().equals("onADExpose")) {
            Log.i(TAG, "onADExpose");
        } else if (method.getName().equals("onReward")) {
            Log.i(TAG, "onReward");
        } else if (method.getName().equals("onADClick")) {
            Log.i(TAG, "onADClick");
            this.getDelegate().onClicked(this);

        } else if (method.getName().equals("onVideoComplete")) {
            Log.i(TAG, "onVideoComplete");
        } else if (method.getName().equals("onADClose")) {
            Log.i(TAG, "onADClose");
            // Closing the ad reports completion first and then skipped, both for the same close.
            this.getDelegate().onComplete(this);
            this.getDelegate().onSkipped(this);
        } else if (method.getName().equals("onError")) {
            // The SDK error object is read through the `getErrorMsg` handle resolved in
            // `initReflect`. `adLoaded` is left as it was.
            Object errorValue = args[0];
            String errorMsg = (String) getErrorMsgMethod.invoke(errorValue);

            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, errorMsg);
        }
        return null;
    }
}
