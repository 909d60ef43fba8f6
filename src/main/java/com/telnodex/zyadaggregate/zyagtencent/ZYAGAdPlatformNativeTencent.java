/*
 * Describes one ad platform to ZYAGAdPlatform as a lazily created singleton. It reports its SDK
 * version, type id 15, an analytics name and an enum name, and lists the banner and interstitial
 * native-express adapter classes. On registration it first initializes ZYAGTencentDexManager with
 * its SDK version. Then both adapters resolve their SDK classes through the application class
 * loader.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformNativeTencent extends ZYAGAdPlatform {

    private static ZYAGAdPlatformNativeTencent _instance;
    /**
     * Creates the single instance on the first call; the constructor is private, so this is the
     * only way to get one.
     */
    public static ZYAGAdPlatformNativeTencent instance() {
        if (_instance == null) { _instance = new ZYAGAdPlatformNativeTencent(); }
        return _instance;
    }
    private ZYAGAdPlatformNativeTencent() { }

    // 该 ZYAGAdPlatform 使用的 Tencent SDK 版本
    @Override
    public String sdkVersion() {
        return "4.63.933";
    }

    @Override
    public int typeId() {
        // Keeps this platform apart from ZYAGAdPlatformTencent, which returns 4.
        return 15;
    }

    @Override
    public String analyticsName() {
        return "tencent-unscan-native-express";
    }

    @Override
    public String typeEnumName() { return "ZYAGAdPlatformTypeTencentNativeExpress"; }

    // 返回该 Platform 中所有由 ZYAGAdPlatformAdapter 和 其子类 实现的 子类
    @Override
    public ArrayList<Class> getAdapterClasses() {
        ArrayList<Class> classes = new ArrayList<Class>();
        classes.add(ZYAGTencentNativeExpressBannerAdapter.class);
        classes.add(ZYAGTencentNativeExpressInterstitialAdapter.class);
        return classes;
    }

    @Override
    public void onRegisted(Activity rootController) {
        super.onRegisted(rootController);
        ZYAGTencentDexManager.init(rootController,sdkVersion());

        ClassLoader classLoader = rootController.getApplication().getClassLoader();
        ZYAGTencentNativeExpressBannerAdapter.initReflect(classLoader);
        ZYAGTencentNativeExpressInterstitialAdapter.initReflect(classLoader);
    }
}
