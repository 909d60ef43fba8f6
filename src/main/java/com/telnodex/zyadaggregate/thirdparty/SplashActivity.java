/*
 * Shows the startup ad by initializing ZYAdAggregate with an app key, registering platforms
 * through ZYAGInitializer and showing the splash placement "开屏" with AppActivity as the next
 * screen. Back and Home presses are consumed, and pause and resume are forwarded for the same
 * placement name.
 */
package com.telnodex.zyadaggregate.thirdparty;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telnodex.zyadaggregate.ZYAdAggregate;

import org.cocos2dx.cpp.AppActivity;

public class SplashActivity extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestSpreadAd();
    }


    private void requestSpreadAd() {
        ZYAdAggregate.instance().init(this, "YOUR_ZYADAGGREGATE_APP_KEY");
        ZYAGInitializer.registerPlatforms(this);
        ZYAGInitializer.showSplash("开屏", this, AppActivity.class);
    }

    @Override
    // 屏蔽返回键和 Home 键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so Back cannot leave the splash before the ad
        // flow moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZYAGInitializer.splashOnPause("开屏");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZYAGInitializer.splashOnResume("开屏");
    }
}
