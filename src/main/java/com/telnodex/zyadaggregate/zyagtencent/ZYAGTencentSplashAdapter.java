/*
 * Shows a splash ad from an ad SDK that is reached only by reflection through a supplied class
 * loader. `initReflect` must run first: it resolves the SDK classes, constructor and methods into
 * static fields shared by every instance. `loadAd` checks the config and those handles, swaps in a
 * layout looked up by name, and builds the SDK splash object with a dynamic proxy, so SDK listener
 * calls arrive in `invoke`. `invoke` maps each callback to a delegate event and updates the skip
 * countdown and the placeholder. `unload` clears pending handler work, such as the delayed skip
 * posted when no ad arrives.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ZYAGTencentSplashAdapter extends ZYAGAdPlatformSplashAdapter implements InvocationHandler {
    private static Class splashADClass = null;
    private static Method fetchAndShowInMethod = null;
    private static ClassLoader classLoader;
    private static Constructor splashClassConstructor = null;
    private static Class splashListenerClass = null;

    private static Method getErrorMsgMethod = null;
    private static Method getErrorCodeMethod = null;
    private static Class adErrorClass = null;
    private TextView skipView;
    private ImageView splashHolder;
    private ViewGroup container;

    /**
     * Label for the skip view; `%d` gets the remaining seconds from `onADTick`.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    private Object splashAD;

    /**
     * A missing class returns before any lookup, and a missing method leaves the later handles
     * null, so `loadAd` reports `DexLoadError` while any handle it checks is null.
     */
    public static void initReflect(ClassLoader loader) {
        classLoader = loader;
        try {
            splashADClass = loader.loadClass("com.qq.e.ads.splash.SplashAD");
            splashListenerClass = loader.loadClass("com.qq.e.ads.splash.SplashADListener");
            adErrorClass = loader.loadClass("com.qq.e.comm.util.AdError");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            splashClassConstructor = splashADClass.getConstructor(Activity.class, View.class, String.class, String.class, splashListenerClass, int.class);
            fetchAndShowInMethod = splashADClass.getMethod("fetchAndShowIn", ViewGroup.class);
            getErrorMsgMethod = adErrorClass.getMethod("getErrorMsg");
            getErrorCodeMethod = adErrorClass.getMethod("getErrorCode");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    /**
     * Minimum time in milliseconds the splash stays up before skipping when the SDK reports no ad.
     */
    private int minSplashTimeWhenNoAD = 2000;
    /**
     * Set in `loadAd` just before the fetch; `onNoAD` measures elapsed time from here.
     */
    private long fetchSplashADTime = 0;
    /**
     * Bound to the main looper so the delayed skip runs on the UI thread; `unload` removes its
     * pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void loadAd() {
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        if (splashListenerClass == null || splashADClass == null || splashClassConstructor == null || fetchAndShowInMethod == null) {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
            return;
        }

        // Resource IDs are found by name in the host package, so the layout and its three views
        // must exist there under these names.
        getContainerActivity().setContentView(getContainerActivity().getResources().getIdentifier("activity_splash_gdt", "layout", getContainerActivity().getPackageName()));

        container = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_container", "id", getContainerActivity().getPackageName()));
        skipView = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("skip_view", "id", getContainerActivity().getPackageName()));
        splashHolder = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_holder", "id", getContainerActivity().getPackageName()));
        fetchSplashADTime = System.currentTimeMillis();

        try {
            // The proxy is built with the SDK class loader so the listener interface resolves, and
            // every listener call on it is routed to `invoke` on this adapter.
            Object proxy = Proxy.newProxyInstance(classLoader, new Class[]{splashListenerClass}, this);
            // Arguments must match the constructor signature resolved in `initReflect`. The skip
            // view is handed to the SDK.
            splashAD = splashClassConstructor.newInstance(getContainerActivity(), skipView, getConfig().appId, getConfig().zoneId, proxy, 0);
            fetchAndShowInMethod.invoke(splashAD, container);
        } catch (Exception e) {
            e.printStackTrace();
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
        }
    }

    @Override
    public void showAd() {

    }

    /**
     * Always false, and `showAd` does nothing, because the splash is displayed by `fetchAndShowIn`
     * during `loadAd`.
     */
    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public void unload() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Dispatches on the method name alone and returns null for every call, which fits the void
        // listener callbacks.
        if (method.getName().equals("onADDismissed")) {
            // 广告开放结束回调
            this.getDelegate().onComplete(this);
        } else if (method.getName().equals("onNoAD")) {
            Object adError = args[0];
            String errorMsg = (String) getErrorMsgMethod.invoke(adError);
            int errorCode = (Integer) getErrorCodeMethod.invoke(adError);
            Log.i("ZYAG_GDTSplash", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", errorCode, errorMsg));
            // 无广告时至少停留 minSplashTimeWhenNoAD 毫秒后再跳过
            long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAd已经消耗了多少时间
            // For example, a fetch that fails after 500 ms waits a further 1500 ms, while one that
            // fails after 2500 ms skips at once.
            long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;//计算需要延时的时间
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDelegate().onSkipped(ZYAGTencentSplashAdapter.this);
                }
            }, shouldDelayMills);

            // The failure is reported immediately, and `onSkipped` follows only after the delay
            // above.
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", errorCode, errorMsg));
        } else if (method.getName().equals("onADPresent")) {
            this.getDelegate().onReceiveAd(this);
            Log.i("ZYAG_GDTSplash", "SplashADPresent");
            // Hides the placeholder image once the ad is on screen.
            splashHolder.setVisibility(View.INVISIBLE);
        } else if (method.getName().equals("onADClicked")) {
            Log.i("ZYAG_GDTSplash", "SplashADClicked");
            this.getDelegate().onClicked(this);
        } else if (method.getName().equals("onADTick")) {
            Long time = (Long) args[0];
            Log.i("ZYAG_GDTSplash", "SplashADTick " + time + "ms");
            // The remaining milliseconds round to whole seconds; for example, 4600 ms becomes 4.6
            // and shows as 5.
            skipView.setText(String.format(SKIP_TEXT, Math.round(time / 1000f)));
        } else if (method.getName().equals("onADExposure")) {
            Log.i("ZYAG_GDTSplash", "SplashADExposure");
        }
        return null;
    }
}
