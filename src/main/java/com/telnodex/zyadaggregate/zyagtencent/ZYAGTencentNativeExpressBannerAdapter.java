/*
 * Shows a native express banner from an ad SDK that is reached only through reflection handles,
 * which initReflect resolves once from a supplied class loader into static fields. loadAd creates
 * the SDK loader with a dynamic proxy of this adapter as its listener, requests one ad, and builds
 * the bottom-anchored container that becomes bannerView. The SDK then calls invoke, which swaps
 * the loaded ad view into that container, renders it, adds a close button after a successful
 * render, and forwards failures, clicks and closes to the delegate. initReflect has to run before
 * loadAd, and unload destroys the current ad view.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ZYAGTencentNativeExpressBannerAdapter extends ZYAGAdPlatformBannerAdapter implements InvocationHandler {
    private String TAG = "ExpressBanner_GDT";
    /**
     * Set by initReflect and passed to every Proxy.newProxyInstance call, so the SDK listener
     * interfaces have to be visible through this loader.
     */
    private static ClassLoader classLoader;
    /**
     * The reflective handles are static and shared by every instance, and they stay null until
     * initReflect resolves them.
     */
    private static Class nativeExpressADClass = null;
    private static Constructor nativeExpressADConstructor = null;
    private static Class ADSizeClass = null;
    private static Constructor ADSizeConstructor = null;
    private static Class nativeExpressADListenerClass = null;
    private static Method setVideoOptionMethod = null;
    private static Class VideoOptionClass = null;
    private static Method loadADMethod = null;
    private static Class VideoOptionBuilderClass = null;
    private static Method setAutoPlayPolicyMethod = null;
    private static Method setAutoPlayMutedMethod = null;
    private static Method buildMethod = null;
    private static Class adErrorClass = null;
    private static Method getErrorMsgMethod = null;
    private static Class NativeExpressADViewClass = null;
    private static Method destroyMethod = null;
    private static Class adDataClass = null;
    private static Method getAdPatternTypeMethod = null;
    private static Method getBoundDataMethod = null;
    private static Method setMediaListenerMethod = null;
    private static Class NativeExpressMediaListenerClass = null;
    private static Method renderMethod = null;

    /**
     * Resolution happens in two stages. A missing class returns before any constructor or method
     * is looked up. In the second stage a failing lookup stops at that member, so handles resolved
     * before it stay set and those after it stay null.
     */
    public static void initReflect(ClassLoader loader)  {
        classLoader = loader;
        try {
            nativeExpressADClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressAD");
            nativeExpressADListenerClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressAD$NativeExpressADListener");
            VideoOptionClass = classLoader.loadClass("com.qq.e.ads.cfg.VideoOption");
            VideoOptionBuilderClass = classLoader.loadClass("com.qq.e.ads.cfg.VideoOption$Builder");
            ADSizeClass = classLoader.loadClass("com.qq.e.ads.nativ.ADSize");
            adErrorClass = classLoader.loadClass("com.qq.e.comm.util.AdError");
            NativeExpressADViewClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressADView");
            adDataClass = classLoader.loadClass("com.qq.e.comm.pi.AdData");
            NativeExpressMediaListenerClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressMediaListener");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            ADSizeConstructor = ADSizeClass.getConstructor(int.class, int.class);
            nativeExpressADConstructor = nativeExpressADClass.getConstructor(Context.class, ADSizeClass, String.class, String.class, nativeExpressADListenerClass);
            setVideoOptionMethod = nativeExpressADClass.getMethod("setVideoOption", VideoOptionClass);
            loadADMethod =  nativeExpressADClass.getMethod("loadAD", int.class);
            // The builder's three methods are found with getDeclaredMethod, so they must be
            // declared on the builder class itself; inherited methods would not be found.
            setAutoPlayPolicyMethod = VideoOptionBuilderClass.getDeclaredMethod("setAutoPlayPolicy", int.class);
            setAutoPlayMutedMethod = VideoOptionBuilderClass.getDeclaredMethod("setAutoPlayMuted", boolean.class);
            buildMethod = VideoOptionBuilderClass.getDeclaredMethod("build");
            getErrorMsgMethod = adErrorClass.getMethod("getErrorMsg");
            destroyMethod = NativeExpressADViewClass.getMethod("destroy");
            getAdPatternTypeMethod = adDataClass.getMethod("getAdPatternType");
            getBoundDataMethod = NativeExpressADViewClass.getMethod("getBoundData");
            setMediaListenerMethod = NativeExpressADViewClass.getMethod("setMediaListener", NativeExpressMediaListenerClass);
            renderMethod = NativeExpressADViewClass.getMethod("render");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK loader built by the last loadAd that reached its constructor; nothing else in this
     * class reads it.
     */
    private Object nativeExpressAD;

    @Override
    public boolean autoRefreshStoppable() {
        return true;
    }

    @Override
    public float minAutoRefreshInterval() {
        return 30.0f;
    }

    @Override
    public void loadAd() {
        // Does work only while bannerView is null, and bannerView is set at the end, so later
        // calls do nothing. The early return on a missing id leaves bannerView null, so a later
        // call can try again.
        if (bannerView==null) {
            // An empty id is reported and nothing is loaded.
            if (getConfig()==null || getConfig().appId==null || getConfig().appId.isEmpty() ||
                    getConfig().zoneId==null || getConfig().zoneId.isEmpty()) {
                getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
                return;
            }

            // If the class stage of initReflect failed, the SDK is skipped, but the container is
            // still built below and the banner has no ad in it.
            if (nativeExpressADClass!=null) {
                try {
                    Object adListener = Proxy.newProxyInstance(classLoader, new Class[]{nativeExpressADListenerClass}, this);
                    // The Android constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) are passed as
                    // the ad width and height.
                    Object adSize = ADSizeConstructor.newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nativeExpressAD = nativeExpressADConstructor.newInstance(getContainerActivity(), adSize, getConfig().appId, getConfig().zoneId, adListener);
                    Object videoOptionBuilder = VideoOptionBuilderClass.newInstance();
                    // Autoplay policy 0 and muted autoplay are set on the builder before the
                    // option is built and attached, and loadAD is then asked for one ad.
                    setAutoPlayPolicyMethod.invoke(videoOptionBuilder, 0);
                    setAutoPlayMutedMethod.invoke(videoOptionBuilder, true);
                    Object videoOption = buildMethod.invoke(videoOptionBuilder);
                    setVideoOptionMethod.invoke(nativeExpressAD, videoOption);
                    loadADMethod.invoke(nativeExpressAD, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure reaches the delegate. The container below is still built and
                    // assigned.
                    Log.w("GDT_ExpressBanner", "ad size invalid.");
                    getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
                }
            }

            // The container is 52 dp high, for example 52 * 1.5 + 0.5 = 78.5, truncated to 78 px
            // at density 1.5. It is aligned to the parent's bottom and centered horizontally.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dip2px(getContainerActivity(), 52));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewGroup = new RelativeLayout(getContainerActivity());//bannerView
            viewGroup.setLayoutParams(layoutParams);

            bannerView = viewGroup;
        }
    }

    @Override
    public void unload() {
        // Only the SDK view is destroyed. The container stays in place, bannerView stays set, and
        // any exception from destroy is printed and dropped.
        if(nativeExpressADView != null){
            try {
                destroyMethod.invoke(nativeExpressADView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales by display density and adds 0.5 before the int cast truncates, so non-negative values
     * round to the nearest pixel: 16 dp at density 2.75 is 44.0 + 0.5, giving 44.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The container created by loadAd. It is the same object as bannerView, and invoke writes into
     * it.
     */
    private ViewGroup viewGroup;
    /**
     * The SDK ad view currently placed in viewGroup. It is replaced, after destroying the old one,
     * on each onADLoaded.
     */
    private Object nativeExpressADView;
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("onNoAD")) {
            Object adError = args[0];
            // The first argument of onNoAD is the SDK error object. Its message is forwarded with
            // ErrorType.TimeOut.
            String errorDesc = (String) getErrorMsgMethod.invoke(adError);
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.TimeOut, errorDesc);
        } else if (method.getName().equals("onADLoaded")) {
            // The delegate hears of success before the view is swapped in. The old view is
            // destroyed, the container is made visible and emptied, and only the first list
            // element is used, so an empty list makes get(0) throw after onReceiveAd was sent.
            List<Object> adViews = (List<Object>)args[0];
            getDelegate().onReceiveAd(this);
            if (nativeExpressADView!=null) {
                destroyMethod.invoke(nativeExpressADView);
            }
            if (viewGroup.getVisibility()!=ViewGroup.VISIBLE) {
                viewGroup.setVisibility(ViewGroup.VISIBLE);
            }
            if (viewGroup.getChildCount() > 0) {
                viewGroup.removeAllViews();
            }
            nativeExpressADView = adViews.get(0);
            Object bindData = getBoundDataMethod.invoke(nativeExpressADView);
            // The pattern type comes from the view's bound data. The media listener proxy created
            // here sends its callbacks to this same invoke.
            if ((int)getAdPatternTypeMethod.invoke(bindData) == 2) {  // 视频广告
                Object adListener = Proxy.newProxyInstance(classLoader, new Class[]{NativeExpressMediaListenerClass}, this);
                setMediaListenerMethod.invoke(nativeExpressADView, adListener);
            }
            viewGroup.addView((View)nativeExpressADView);
            // render is called only after the view has been added to the container.
            renderMethod.invoke(nativeExpressADView);
        } else if (method.getName().equals("onRenderFail")) {
            Log.i(TAG, "onRenderFail");
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "onRenderFail");
        } else if (method.getName().equals("onRenderSuccess")) {
            Log.i(TAG, "onRenderSuccess");

            // Each successful render adds a new 16 dp button at the container's top end. The
            // button leaves only when the next onADLoaded empties the container. getIdentifier
            // returns 0 when no drawable named close_button exists in the app package, which
            // leaves the button without a background.
            Button  _bannerCloseBtn = new Button(getContainerActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(getContainerActivity(), 16), dip2px(getContainerActivity(), 16));
            _bannerCloseBtn.setBackgroundResource(getContainerActivity().getResources().getIdentifier("close_button", "drawable", getContainerActivity().getPackageName()));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewGroup.addView(_bannerCloseBtn, layoutParams);
            _bannerCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Pressing the button reports a skip only; the banner is neither hidden
                        // nor removed here, and exceptions from the delegate are printed and
                        // dropped.
                        getDelegate().onSkipped(ZYAGTencentNativeExpressBannerAdapter.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (method.getName().equals("onADExposure")) {
            Log.i(TAG, "onADExposure");
        } else if (method.getName().equals("onADClicked")) {
            Log.i(TAG, "onADClicked");
            getDelegate().onClicked(this);
        } else if (method.getName().equals("onADClosed")) {
            Log.i(TAG, "onADClosed");
            // A close from the SDK is reported as a skip, the same as the close button.
            getDelegate().onSkipped(this);
        } else if (method.getName().equals("onADLeftApplication")) {
            Log.i(TAG, "onADLeftApplication");
        } else if (method.getName().equals("onADOpenOverlay")) {
            Log.i(TAG, "onADOpenOverlay");
        } else if (method.getName().equals("onADCloseOverlay")) {
            Log.i(TAG, "onADCloseOverlay");
        }
        return null;
    }
}
