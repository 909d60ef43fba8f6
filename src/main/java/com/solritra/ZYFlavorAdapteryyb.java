/*
 * Channel adapter that routes ad and exit requests through the aggregation SDK. onCreate must run
 * first: it stores the activity, builds the IAPHandler, picks a platform mode from an online
 * parameter and starts the ad aggregate. It then installs a delegate that sets up the banner,
 * interstitial and video zones whether the remote config fetch succeeds or fails. The show, hide
 * and lifecycle methods forward to ZYAGInitializer using the same zone strings given at setup, and
 * a completed video ad is reported to AppActivity.
 */
package com.solritra;

import android.app.Activity;
import android.os.Message;

import com.telnodex.zyadaggregate.IZYAdAggregateDelegate;
import com.telnodex.zyadaggregate.ZYAGAdPlatformConfig;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;
import com.telnodex.zylib.ZYParamOnline;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.IAPHandler;

import yinsi.ZYAGPlatformTiaokuan;

public class ZYFlavorAdapteryyb extends SolriTra {
    private Activity activity;
    private String buyId;
    /**
     * This field is static, so it is shared by all instances and replaced on each onCreate call.
     * exitgame dereferences it, which fails until onCreate has run.
     */
    private static IAPHandler iapHandler;
    public boolean ishavevideo = false;
    int num_click = 0;
    private boolean isExit = false;


    public void onCreate(Activity _activity) {
        activity = _activity;
        iapHandler = new IAPHandler(activity);
        // A parameter value of exactly "1" selects "isShowshop". Any other value, including null,
        // selects "YYB", because calling equals on the literal never throws.
        if ("1".equals(ZYParamOnline.getInstance().getParamOf("isShenhe"))) {
            AppActivity.witchPlatform("isShowshop");
        } else {
            AppActivity.witchPlatform("YYB");
        }

        ZYAdAggregate.instance().init(activity, getZYKey());


        // Both outcomes initialize all three zones, so ads still work with the SDK's own defaults
        // when the config fetch fails. Only the order of the calls differs.
        ZYAdAggregate.instance().delegate = new IZYAdAggregateDelegate() {
            @Override
            public void onRefreshRemoteConfigSucccess() {

                ZYAdAggregate.getLogger().log("聚合后台配置拉取成功");
                ZYAGInitializer.initBanner("banner", activity);

                ZYAGInitializer.initInterstitial("插屏", activity);

                ZYAGInitializer.initVideo("视频", activity);


            }

            @Override
            public void onRefreshRemoteConfigFailed(String error) {
                ZYAdAggregate.getLogger().log("聚合后台配置拉取失败:" + error);



                ZYAGInitializer.initInterstitial("插屏", activity);
                ZYAGInitializer.initBanner("banner", activity);
                ZYAGInitializer.initVideo("视频", activity);

            }

            @Override
            public void onAdDisplay(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            }

            @Override
            public void onAdRequest(ZYAGAdPlatformConfig zyagAdPlatformConfig) {

            }

            @Override
            public void onAdComplete(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
                // Only completion of a video zone signals success to the game. Banner and
                // interstitial completions are ignored.
                if (zyagAdPlatformConfig.zoneType == ZYAdAggregate.ZoneType.Video) {
                    AppActivity.showVideoSuccess();
                }
            }

            @Override
            public void onAdSkipped(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            }

            @Override
            public void onAdReceived(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            }

            @Override
            public void onAdClick(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            }

            @Override
            public void onFailToReceiveAd(ZYAGAdPlatformConfig zyagAdPlatformConfig, ZYAdAggregate.ErrorType errorType) {
                // Only failures in the video zone are logged.
                if (zyagAdPlatformConfig.zoneType == ZYAdAggregate.ZoneType.Video) {
                    ZYAdAggregate.getLogger().error(errorType.toString());
                }
            }
        };

    }


    public void toTiaokuanYYB() {

        // runOnUiThread runs the dialog code on the UI thread, where Android views must be
        // created. If the caller is already on that thread, it runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAGPlatformTiaokuan.instance().onRegisted(activity);
            }
        });

    }


    public void pay(String paraCode) {
    }

    public void exitgame() {
        // Exit is not done inline. It is queued as a message to iapHandler, and that handler's
        // processing decides what happens.
        Message msg = iapHandler.obtainMessage(10014);
        msg.sendToTarget();
    }

    public void showBanner() {
        ZYAGInitializer.showBannner("banner");
    }

    public void hideBanner() {
        ZYAGInitializer.hideBanner("banner");
    }

    /**
     * There is no delay here: this shows the interstitial at once, the same as showInterstitialAd.
     */
    public void showDelayInterstitialAd() {
        ZYAGInitializer.showInterstitial("插屏");
    }

    public void showInterstitialAd() {

        ZYAGInitializer.showInterstitial("插屏");
    }

    public void initZYAG(){

    }
    /**
     * Forwards the pause and resume lifecycle to the video zone only.
     */
    public void onPause() {
        ZYAGInitializer.videoOnPause("视频");
    }

    public void onResume() {
        ZYAGInitializer.videoOnResume("视频");
    }


    public void ShowVideo() {

        ZYAGInitializer.showVideo("视频");


    }


    public boolean ishaveVideo() {

        // Asks the SDK on every call, so the result reflects whether a video is loaded right now.
        return ZYAGInitializer.isVideoAvalible("视频");

    }


    public String getZYKey() {
        return "YOUR_ZY_KEY";
    }

    public String getUmengChannel() {
        return "消灭星星-应用宝";
    }

    public String getUmengKey() {
        return "YOUR_UMENG_KEY";
    }

    public void initZYAGPlatforms(Activity mActivity) {
    }

}
