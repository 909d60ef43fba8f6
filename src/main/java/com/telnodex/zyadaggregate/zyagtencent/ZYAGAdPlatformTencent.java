/*
 * Describes the standard ad platform to ZYAGAdPlatform as a lazily created singleton with type id
 * 4, an analytics name, an enum name and an SDK version. It lists the banner, interstitial, video
 * and splash adapter classes. Registration initializes ZYAGTencentDexManager with this SDK version
 * and then has each of the four adapters resolve its SDK classes through the application class
 * loader.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformTencent extends ZYAGAdPlatform {
    private static ZYAGAdPlatformTencent _instance;
    public static ZYAGAdPlatformTencent instance() {
        if (_instance == null) { _instance = new ZYAGAdPlatformTencent(); }
        return _instance;
    }
    private ZYAGAdPlatformTencent () { }

    /**
     * The dex manager is set up before the adapters reflect on SDK classes. For the banner and
     * interstitial adapters, a failed lookup leaves null handles, and their loadAd then reports
     * DexLoadError instead of throwing.
     */
    @Override
    public void onRegisted(Activity rootController) {
        super.onRegisted(rootController);
        ZYAGTencentDexManager.init(rootController,sdkVersion());
        ClassLoader classLoader = rootController.getApplication().getClassLoader();
        ZYAGTencentBannerAdapter.initReflect(classLoader);
        ZYAGTencentInterstitialAdapter.initReflect(classLoader);
        ZYAGTencentVideoAdapter.initReflect(classLoader);
        ZYAGTencentSplashAdapter.initReflect(classLoader);
    }

    // 该 ZYAGAdPlatform 使用的 Tencent SDK 版本
    @Override
    public String sdkVersion() {
        // Differs from the native-express platform's version, and both values go to the same
        // ZYAGTencentDexManager.init.
        return "4.90.960";
    }

    @Override
    public int typeId() {
        return 4;
    }

    @Override
    public String analyticsName() {
        return "tencent-unscan";
    }

    @Override
    public String typeEnumName() {
        return "ZYAGAdPlatformTypeTencent";
    }

    // 返回该 Platform 中所有由 ZYAGAdPlatformAdapter 和 其子类 实现的 子类
    @Override
    public ArrayList<Class> getAdapterClasses() {
        ArrayList<Class> classes = new ArrayList<Class>();
        classes.add(ZYAGTencentBannerAdapter.class);
        classes.add(ZYAGTencentInterstitialAdapter.class);
        classes.add(ZYAGTencentVideoAdapter.class);
        classes.add(ZYAGTencentSplashAdapter.class);
        return classes;
    }
}
