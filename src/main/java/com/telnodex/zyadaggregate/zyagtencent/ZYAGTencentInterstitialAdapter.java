/*
 * Wraps the SDK's unified interstitial through reflection in the same way as the banner adapter:
 * static handles from initReflect, a dynamic listener proxy handled by invoke, and a new SDK
 * object built on each loadAd. Availability is tracked in the ready flag. It turns true only when
 * the SDK reports a received ad and false on load start, failure, close or unload. So the expected
 * sequence is loadAd, then onADReceive, then isAdAvailable returns true, then showAd, then
 * onADClosed, which clears ready and reports completion.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;

import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*com.qq.e.ads.interstitial2.UnifiedInterstitialAD*/
public class ZYAGTencentInterstitialAdapter extends ZYAGAdPlatformInterstitialAdapter implements InvocationHandler {

    private static ClassLoader classLoader;
    private static Class interstitialADClass;
    private static Method loadADMethod = null;
    private static Method showMethod = null;
    private static Method closeMethod = null;
    private static Method destroyMethod = null;
    private static Class adErrorClass = null;
    private static Method getErrorMsgMethod = null;
    private static Constructor interstitialADClassConstructor = null;
    private static Class interstitialADListener = null;

    /**
     * The current SDK object, null before the first load and after unload.
     */
    private Object interstitial;
    /**
     * Only onADReceive sets this true; loadAd, onNoAD, onADClosed and unload set it false.
     */
    private boolean ready;

    /**
     * A missing class returns early with every handle null. A missing method leaves that handle
     * and the later ones null, which loadAd's check turns into DexLoadError.
     */
    public static void initReflect(ClassLoader loader) {
        classLoader = loader;
        try {
            interstitialADClass = loader.loadClass("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
            interstitialADListener = loader.loadClass("com.qq.e.ads.interstitial2.UnifiedInterstitialADListener");
            adErrorClass = loader.loadClass("com.qq.e.comm.util.AdError");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            interstitialADClassConstructor = interstitialADClass.getConstructor(Activity.class, String.class, String.class, interstitialADListener);
            loadADMethod = interstitialADClass.getMethod("loadAD");
            showMethod = interstitialADClass.getMethod("show");
            closeMethod = interstitialADClass.getMethod("close");
            destroyMethod = interstitialADClass.getMethod("destroy");
            getErrorMsgMethod = adErrorClass.getMethod("getErrorMsg");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd() {
        // Cleared first, so a pending or failed load never reports an ad as available.
        ready = false;
        // A null config or an empty or null app or zone id reports AdZoneIdEmpty and skips SDK
        // work.
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        if (interstitialADListener != null && interstitialADClass != null && interstitialADClassConstructor != null
                && loadADMethod != null && showMethod != null && closeMethod != null && destroyMethod != null) {
            try {
                Object interfaceAdListener = Proxy.newProxyInstance(classLoader, new Class[]{interstitialADListener}, this);
                // Each call builds a new proxy and SDK object from the container activity and the
                // configured ids.
                interstitial = interstitialADClassConstructor.newInstance(getContainerActivity(), getConfig().appId, getConfig().zoneId, interfaceAdListener);
                loadADMethod.invoke(interstitial);
            } catch (Exception e) {
                e.printStackTrace();
                getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
            }
        } else {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
        }
    }

    /**
     * Shows only when an SDK object exists. It does not consult ready, and reflection failures are
     * printed.
     */
    @Override
    public void showAd() {
        if (interstitial != null) {
            try {
                showMethod.invoke(interstitial);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAdAvailable() {
        return ready;
    }

    /**
     * Closes and then destroys the SDK object before dropping it. After this, an ad can show again
     * only after a new loadAd.
     */
    @Override
    public void unload() {
        ready = false;
        if (interstitial != null) {
            try {
                closeMethod.invoke(interstitial);
                destroyMethod.invoke(interstitial);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            interstitial = null;
        }
    }

    /**
     * Maps SDK callbacks by method name. Opened, exposure and left-application callbacks are
     * accepted and do nothing, and unmatched names fall through to return null. A close counts as
     * completion: ready drops to false and the delegate gets onComplete.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("onADReceive")) {
            ready = true;
            getDelegate().onReceiveAd(this);
        } else if (method.getName().equals("onNoAD")) {
            ready = false;
            Object adError = args[0];
            String errorMsg = (String) getErrorMsgMethod.invoke(adError);
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, errorMsg);
        }else if (method.getName().equals("onADOpened")){
        }else if (method.getName().equals("onADExposure")){
        }else if (method.getName().equals("onADClicked")){
            getDelegate().onClicked(this);//点击
        }else if (method.getName().equals("onADLeftApplication")){
        }else if (method.getName().equals("onADClosed")) {
            ready = false;
            getDelegate().onComplete(this);
        }

        return null;
    }
}
