/*
 * Abstract base for per-channel integrations: the host activity calls these hooks for lifecycle
 * events, payment, banner, interstitial, native and video ads, terms display and exiting.
 * Subclasses must implement onCreate, pay, the three key and channel getters, initZYAG,
 * initZYAGPlatforms and exitgame. Every other hook has an empty default, so a channel overrides
 * only what it supports.
 */
package com.solritra;

import android.app.Activity;
import android.content.Intent;

//所有渠道接口的父类
public abstract class SolriTra {
    public boolean isVideoPlay = false;

    public abstract void onCreate(Activity _activity);

    public void checkLostPay() {

    }

    public abstract void pay(String paraCode);

    public abstract String getZYKey();

    public abstract String getUmengChannel();

    public abstract String getUmengKey();

    public void onPause() {
    }

    public void onResume() {

    }

    public void onDestroy() {
    }

    //插屏广告代码
    public void initInterstitialAd() {
    }

    //显示插屏广告
    public void showDelayInterstitialAd() {

    }

    public void showInterstitialAd() {

    }

    // 初始化原生广告
    public void initNativeAdData() {
    }

    public void initNativeAdView() {
    }

    public void loadNativeAd() {
    }

    public void showNativeAd() {
    }

    public void hideNativeAd() {
    }

    public void periodNativeAd() {
    }

    public void cancelTimer() {
    }

    //显示banner
    public void showBanner() {

    }

    //隐藏banner
    public void hideBanner() {

    }

    public void LoadVideo() {

    }

    public void ShowVideo() {

    }


    public void apicoolpad(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The default reports no video available. ZYFlavorAdapteryyb overrides this to ask the ad
     * initializer instead.
     */
    public boolean ishaveVideo() {
        return false;
    }

    //初始化中元广告后台
    public abstract void initZYAG();

    //初始化广告平台
    public abstract void initZYAGPlatforms(Activity mActivity);

    //退出游戏
    public abstract void exitgame();

    //游戏内部更多游戏
    public void moreGame() {

    }

    public void showPic() {

    }

    //显示用户条款
    public void toTiaokuanYYB() {

    }

}
