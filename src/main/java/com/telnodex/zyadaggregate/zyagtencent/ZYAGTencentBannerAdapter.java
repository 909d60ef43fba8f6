/*
 * Drives the SDK's unified banner view purely through reflection. initReflect resolves the view
 * class, its listener interface, the error class and the needed methods into static fields shared
 * by all instances. loadAd builds a dynamic proxy of the listener with this adapter as handler,
 * constructs the view with the container activity, app id and zone id, sets refresh to 0 and
 * starts loading. SDK callbacks arrive at invoke and are forwarded to the delegate by method name,
 * and unload destroys the view.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;
import android.view.View;

import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*
* com.qq.e.ads.banner2.UnifiedBannerView
*
* */
public class ZYAGTencentBannerAdapter extends ZYAGAdPlatformBannerAdapter implements InvocationHandler {

    /**
     * The same loader is used for class lookup and proxy creation, so the proxy implements the
     * listener type the SDK constructor expects.
     */
    private static ClassLoader classLoader;
    private static Class bannerClass = null;
    private static Class bannerListenerClass = null;
    private static Constructor bannerClassConstructor = null;
    private static Method setRefreshMethod = null;
    private static Method  loadAdMethod= null;
    private static Method  destroyMethod= null;
    private static Class adErrorClass = null;
    private static Method getErrorMsgMethod= null;

    private Object banner;

    /**
     * A missing class returns early and leaves every handle null. A missing method leaves that
     * handle and the ones after it null. Either way, loadAd's null check reports DexLoadError.
     */
    public static void initReflect(ClassLoader loader){
        classLoader = loader;
        try {
            bannerClass = loader.loadClass("com.qq.e.ads.banner2.UnifiedBannerView");
            bannerListenerClass = loader.loadClass("com.qq.e.ads.banner2.UnifiedBannerADListener");
            adErrorClass = loader.loadClass("com.qq.e.comm.util.AdError");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            bannerClassConstructor = bannerClass.getConstructor(Activity.class, String.class, String.class, bannerListenerClass);
            setRefreshMethod = bannerClass.getMethod("setRefresh", int.class);
            loadAdMethod = bannerClass.getMethod("loadAD");
            destroyMethod = bannerClass.getMethod("destroy");
            getErrorMsgMethod = adErrorClass.getMethod("getErrorMsg");

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    /*自动刷新的时间间隔不得小于 30 s*/
    @Override
    public boolean autoRefreshStoppable() {
        return true;
    }

    @Override
    public float minAutoRefreshInterval() {
        return 30.0f;
    }

    /**
     * Does work only while bannerView is null, so repeated calls after a successful load do
     * nothing until unload clears it.
     */
    @Override
    public void loadAd() {
		/*需要拉取广告*/

        if (bannerView== null){
            // A null config or an empty or null app or zone id reports AdZoneIdEmpty and creates
            // nothing.
            if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty() || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
                getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            }

            else if (bannerListenerClass !=null && bannerClass!=null && bannerClassConstructor!=null
                    &&setRefreshMethod!=null && loadAdMethod!=null && destroyMethod!=null
                    &&getErrorMsgMethod!=null){
                try {
                    Object interfaceAdListener = Proxy.newProxyInstance(classLoader, new Class[]{bannerListenerClass}, this);
                    banner = bannerClassConstructor.newInstance(this.getContainerActivity(),getConfig().appId,getConfig().zoneId,interfaceAdListener);
                    setRefreshMethod.invoke(banner,0);
                    loadAdMethod.invoke(banner);
                } catch (Exception e) {
                    e.printStackTrace();
                    getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
                    return;
                }
                // Assigned only after construction and loadAD succeed, so a failure leaves
                // bannerView null and a later loadAd can try again.
                bannerView = (View)banner;
            }else {
                getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.DexLoadError);
            }
        }
    }

    @Override
    public void unload() {
        if (banner != null){
            try {
                destroyMethod.invoke(banner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only bannerView is cleared; banner keeps the destroyed object until the next load
        // replaces it.
        bannerView = null;
    }

    /**
     * Every listener method reaches this handler through the proxy. Names not matched here are
     * ignored, and null is returned, which suits void callbacks. For onNoAD, the first argument is
     * the SDK error object, and its message is read through the reflected getErrorMsg.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("onNoAD")){
            Object adError = args[0];
            String errorMsg = (String)getErrorMsgMethod.invoke(adError);
            getDelegate().onFailToReceiveAd(this,ZYAdAggregate.ErrorType.PlatformAdFailed,errorMsg);
        }else if (method.getName().equals("onADReceive")){
            getDelegate().onReceiveAd(this);
            // The view is made visible only after the delegate has been told the ad arrived.
            bannerView.setVisibility(View.VISIBLE);
        }
        else if (method.getName().equals("onADClosed")){
            getDelegate().onSkipped(this);
        }else if (method.getName().equals("onADClicked")){
            getDelegate().onClicked(this);
        }
        return null;
    }



}
