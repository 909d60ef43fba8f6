/*
 * Shows a native express ad as a full-screen interstitial overlay, with the ad SDK reached only
 * through static reflection handles that initReflect fills in. loadAd builds the overlay from a
 * full-size clickable layer and a 352 by 198 dp ad box, starts an SDK load with a proxy of this
 * adapter as its listener, and attaches the overlay, hidden, to the activity. The SDK calls
 * invoke, which fills and renders the ad box, sets the ready flag that isAdAvailable returns, and
 * adds a close button after rendering. showAd reveals the overlay; onClick and onADClosed hide it;
 * unload destroys the view and detaches the overlay.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ZYAGTencentNativeExpressInterstitialAdapter extends ZYAGAdPlatformInterstitialAdapter implements InvocationHandler, View.OnClickListener {
    private String TAG = "ExpressInterstitial_GDT";
    /**
     * Set by initReflect and used as the loader for every listener proxy, so the SDK listener
     * interfaces must be visible through it.
     */
    private static ClassLoader classLoader;
    /**
     * Static handles shared by all instances; they stay null until initReflect resolves them.
     */
    private static Class nativeExpressADClass = null;
    private static Class nativeExpressADListener = null;
    private static Constructor nativeExpressADConstructor = null;
    private static Class ADSizeCLass = null;
    private static Method loadADMethod = null;
    private static Method setVideoOptionMethod = null;
    private static Method getBoundDataMethod = null;
    private static Method destroyMethod = null;
    private static Method renderMethod = null;
    private static Class VideoOptionClass = null;
    private static Class VideoOptionBuilderClass = null;
    private static Method setAutoPlayPolicyMethod = null;
    private static Method setAutoPlayMutedMethod = null;
    private static Method buildMethod = null;
    private static Class adDataClass = null;
    private static Method getAdPatternTypeMethod = null;
    private static Constructor VideoOptionBuilderConstructor = null;
    private static Class adErrorClass = null;
    private static Method getErrorMsgMethod = null;
    private static Constructor ADSizeConstructor = null;
    private static Class NativeExpressMediaListenerClass = null;
    private static Method setMediaListenerMethod = null;
    private static Class NativeExpressADViewClass = null;
    /**
     * Set true only in onADLoaded. It is cleared by onNoAD, onRenderFail and unload, and
     * isAdAvailable returns it as is.
     */
    private boolean ready;

    /**
     * A missing class returns before any member lookup. The second stage catches only
     * NoSuchMethodException and stops at the first missing member, which leaves the handles after
     * it null. Any other exception thrown by a lookup propagates to the caller.
     */
    public static void initReflect(ClassLoader loader)  {
        classLoader = loader;
        try {
            nativeExpressADClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressAD");
            nativeExpressADListener = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressAD$NativeExpressADListener");
            ADSizeCLass = classLoader.loadClass("com.qq.e.ads.nativ.ADSize");
            VideoOptionClass = classLoader.loadClass("com.qq.e.ads.cfg.VideoOption");
            VideoOptionBuilderClass = classLoader.loadClass("com.qq.e.ads.cfg.VideoOption$Builder");
            adErrorClass = classLoader.loadClass("com.qq.e.comm.util.AdError");
            NativeExpressMediaListenerClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressMediaListener");
            NativeExpressADViewClass = classLoader.loadClass("com.qq.e.ads.nativ.NativeExpressADView");
            adDataClass = classLoader.loadClass("com.qq.e.comm.pi.AdData");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            nativeExpressADConstructor = nativeExpressADClass.getConstructor(Context.class, ADSizeCLass ,
                    String.class, String.class, nativeExpressADListener);
            setVideoOptionMethod = nativeExpressADClass.getMethod("setVideoOption", VideoOptionClass);
            loadADMethod = nativeExpressADClass.getMethod("loadAD", int.class);
            destroyMethod = NativeExpressADViewClass.getMethod("destroy");
            renderMethod = NativeExpressADViewClass.getMethod("render");
            // setAutoPlayPolicy is found with getMethod, which also accepts a public method
            // inherited from a superclass. The other two builder methods use getDeclaredMethod,
            // which accepts only methods declared on the builder itself.
            setAutoPlayPolicyMethod = VideoOptionBuilderClass.getMethod("setAutoPlayPolicy", int.class);
            setAutoPlayMutedMethod = VideoOptionBuilderClass.getDeclaredMethod("setAutoPlayMuted", boolean.class);
            buildMethod = VideoOptionBuilderClass.getDeclaredMethod("build");
            getErrorMsgMethod = adErrorClass.getMethod("getErrorMsg");
            VideoOptionBuilderConstructor = VideoOptionBuilderClass.getConstructor();
            ADSizeConstructor = ADSizeCLass.getConstructor(int.class, int.class);
            setMediaListenerMethod = NativeExpressADViewClass.getMethod("setMediaListener", NativeExpressMediaListenerClass);
            getAdPatternTypeMethod = adDataClass.getMethod("getAdPatternType");
            getBoundDataMethod = NativeExpressADViewClass.getMethod("getBoundData");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * The overlay attached to the activity. Each loadAd that gets past the SDK step creates and
     * attaches a new one.
     */
    private RelativeLayout interstitialLayout;
    private Object nativeInterExpressAD;
    /**
     * The ad box inside the overlay. invoke installs the SDK view and the close button here.
     */
    private ViewGroup interstitial_container;
    private Object nativeInterExpressADView;

    @Override
    public void loadAd() {
        // The failure is reported and nothing is loaded.
        if (getConfig()==null || getConfig().appId==null || getConfig().appId.isEmpty() ||
                getConfig().zoneId==null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // A full-size clickable and focusable layer behind the ad box, so touches on the overlay
        // outside the box stop at this layer.
        RelativeLayout.LayoutParams mengLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mengLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mengLayoutParams.addRule(RelativeLayout.END_OF);
        ViewGroup meng_container = new RelativeLayout(getContainerActivity());
        meng_container.setBackgroundColor(Color.parseColor("#00000000"));
        meng_container.setClickable(true);
        meng_container.setFocusable(true);
        meng_container.setLayoutParams(mengLayoutParams);

        // The ad box is 352 by 198 dp and centered; at density 2.0 it is 352 * 2 + 0.5 and 198 * 2
        // + 0.5, truncated to 704 by 396 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(getContainerActivity(), 352),
                dip2px(getContainerActivity(), 198));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.END_OF);
        interstitial_container = new RelativeLayout(getContainerActivity());
        interstitial_container.setBackgroundColor(Color.parseColor("#00000000"));
        interstitial_container.setLayoutParams(layoutParams);

        // If the class stage of initReflect failed, the SDK is skipped and an empty overlay is
        // still attached. An exception while creating or loading returns before the overlay is
        // created or attached.
        if (nativeExpressADClass!=null) {
            try {
                Object adListener = Proxy.newProxyInstance(classLoader, new Class[]{nativeExpressADListener}, this);
                // The size constants -1 and -2 are used as the ad width and height, as in the
                // banner adapter.
                Object adSize = ADSizeConstructor.newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nativeInterExpressAD = nativeExpressADConstructor.newInstance(getContainerActivity(), adSize, getConfig().appId, getConfig().zoneId, adListener);
                Object videoOptionBuilder = VideoOptionBuilderConstructor.newInstance();
                setAutoPlayPolicyMethod.invoke(videoOptionBuilder, 0);
                setAutoPlayMutedMethod.invoke(videoOptionBuilder, true);
                Object videoOption = buildMethod.invoke(videoOptionBuilder);
                setVideoOptionMethod.invoke(nativeInterExpressAD, videoOption);
                // One ad is requested, and onADLoaded uses only the first view in the list it
                // receives.
                loadADMethod.invoke(nativeInterExpressAD, 1);
            } catch (Exception e) {
                e.printStackTrace();
                getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
                return;
            }
        }

        interstitialLayout = new RelativeLayout(getContainerActivity());
        RelativeLayout.LayoutParams interstitialLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        interstitialLayout.setLayoutParams(interstitialLayoutParams);
        interstitialLayout.setBackgroundColor(Color.parseColor("#00000000"));

        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Every successful call adds one more overlay to the activity content; unload removes it.
        getContainerActivity().addContentView(interstitialLayout, relLayoutParams);

        interstitialLayout.addView(meng_container);
        interstitialLayout.addView(interstitial_container);
        // The overlay stays hidden until showAd, even after an ad has loaded and rendered into it.
        interstitialLayout.setVisibility(ViewGroup.GONE);
    }

    @Override
    public void showAd() {
        // Visibility changes here without checking ready, so a call before onADLoaded shows the
        // overlay with an empty ad box.
        if(null != interstitialLayout){
            interstitialLayout.setVisibility(ViewGroup.VISIBLE);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return ready;
    }

    @Override
    public void unload() {
        // ready is cleared first, so isAdAvailable returns false even if destroy fails. Reflective
        // errors from destroy are printed and dropped, and the overlay is then removed from
        // whatever parent holds it.
        ready = false;
        if(nativeInterExpressADView != null){
            try {
               destroyMethod.invoke(nativeInterExpressADView);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (interstitialLayout != null && interstitialLayout.getParent() != null) {
            ((ViewGroup) interstitialLayout.getParent()).removeView(interstitialLayout);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Handles calls from both the load listener proxy and, for pattern type 2, the media
        // listener proxy, so it dispatches on the method name. Names that match no branch fall
        // through, and every call returns null.
        if (method.getName().equals("onNoAD")) {
            ready = false;
            Object adError = args[0];
            String errorDesc = (String) getErrorMsgMethod.invoke(adError);
            // onNoAD clears ready and forwards the SDK error message as PlatformAdFailed.
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, errorDesc);
        } else if (method.getName().equals("onADLoaded")) {
            List<Object> adViews = (List<Object>)args[0];
            // ready is set and the delegate is told before the view is installed, so isAdAvailable
            // is true before rendering finishes; onRenderFail clears it again. Only the first list
            // element is used, so an empty list throws after ready has been set.
            ready = true;
            getDelegate().onReceiveAd(this);
            Log.i(TAG, "onADLoaded: " + adViews.size());
            // Any previous view is destroyed, and the box is made visible and emptied, before the
            // new view is taken.
            if (nativeInterExpressADView!=null) {
                destroyMethod.invoke(nativeInterExpressADView);
            }
            if (interstitial_container.getVisibility()!=ViewGroup.VISIBLE) {
                interstitial_container.setVisibility(ViewGroup.VISIBLE);
            }
            if (interstitial_container.getChildCount() > 0) {
                interstitial_container.removeAllViews();
            }
            nativeInterExpressADView = adViews.get(0);
            Object bindData = getBoundDataMethod.invoke(nativeInterExpressADView);
            if ((int)getAdPatternTypeMethod.invoke(bindData) == 2) {  // 视频广告
                Object adListener = Proxy.newProxyInstance(classLoader, new Class[]{ NativeExpressMediaListenerClass}, this);
                setMediaListenerMethod.invoke(nativeInterExpressADView, adListener);
            }
            if (interstitial_container != null) {
                interstitial_container.addView((View) nativeInterExpressADView);
                // render is called only after the view has been added to the ad box.
                renderMethod.invoke(nativeInterExpressADView);
            }
        }else if (method.getName().equals("onADLoaded")) {
            ready = false;
            Object adError = args[0];
            String errorDesc = (String) getErrorMsgMethod.invoke(adError);
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, errorDesc);
        } else if (method.getName().equals("onRenderFail")) {
            Log.i(TAG, "onRenderFail");
            // A render failure clears ready, so isAdAvailable returns false, and it is reported as
            // PlatformAdFailed.
            ready = false;
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "onRenderFail");
        } else if (method.getName().equals("onRenderSuccess")) {
            Log.i(TAG, "onRenderSuccess");

            // Each successful render adds a 35 dp close image with this adapter as its click
            // listener; at density 2.0 that is 35 * 2 + 0.5, truncated to 70 px. The drawable is
            // looked up by the name close_button in the app package.
            ImageView _interstitialCloseBtn = new ImageView(getContainerActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px(getContainerActivity(), 35), dip2px(getContainerActivity(), 35));
            layoutParams.setMargins(dip2px(getContainerActivity(), 316), dip2px(getContainerActivity(), 1), 0, 0);
            _interstitialCloseBtn.setBackgroundResource(getContainerActivity().getResources().getIdentifier("close_button", "drawable", getContainerActivity().getPackageName()));
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            interstitial_container.addView(_interstitialCloseBtn, layoutParams);
            _interstitialCloseBtn.setOnClickListener(this);
        } else if (method.getName().equals("onADExposure")) {
            Log.i(TAG, "onADExposure");
        } else if (method.getName().equals("onADClicked")) {
            Log.i(TAG, "onADClicked");
            getDelegate().onClicked(this);
        } else if (method.getName().equals("onADClosed")) {
            Log.i(TAG, "onADClosed");
            // A close from the SDK is reported as completion and hides the overlay, the same as
            // the close button.
            getDelegate().onComplete(this);
            interstitialLayout.setVisibility(View.GONE);
        } else if (method.getName().equals("onADLeftApplication")) {
            Log.i(TAG, "onADLeftApplication");
        } else if (method.getName().equals("onADOpenOverlay")) {
            Log.i(TAG, "onADOpenOverlay");
        } else if (method.getName().equals("onADCloseOverlay")) {
            Log.i(TAG, "onADCloseOverlay");
        }
        return null;
    }

    /**
     * Scales by display density and adds 0.5 before the int cast truncates: 316 dp at density 1.5
     * is 474.0 + 0.5, giving 474.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        try {
            getDelegate().onComplete(this);
            if (interstitial_container != null && interstitial_container.getChildCount() > 0) {
                interstitial_container.removeAllViews();
                interstitialLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
