package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solritra.SolriTra;
import com.telnodex.Popstar_HX.nearme.gamecenter.BuildConfig;
import com.telnodex.zylib.ZYFeedBackShow;
import com.telnodex.zylib.ZYLogViewShow;

/**
 * The Java side of the game screen. The Cocos2d-x engine and the native game are not here: the
 * game's calls reach the channel adapter, ZYFeedBackShow and ZYLogViewShow kept here, and its
 * native methods only log what the game would receive.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";

    // 渠道接口，游戏通过它调用广告、退出等功能
    public static SolriTra flavorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            flavorAdapter = (SolriTra) Class.forName(BuildConfig.FLAVOR_ADAPTER_CLASS_NAME).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        flavorAdapter.onCreate(this);
        new ZYFeedBackShow(this);
        new ZYLogViewShow(this);
        if (BuildConfig.DEBUG) {
            ZYLogViewShow.getInstance().createFloatButton(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        flavorAdapter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        flavorAdapter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flavorAdapter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZYFeedBackShow.getInstance().onActivityResult(requestCode, resultCode, data);
        flavorAdapter.apicoolpad(requestCode, resultCode, data);
    }

    // 原生游戏方法：游戏据此选择平台。这里只记录游戏将收到的值
    public static void witchPlatform(String platform) {
        Log.i(TAG, "native witchPlatform(" + platform + ")");
    }

    // 原生游戏方法：视频播放完成，游戏发放奖励。这里只记录
    public static void showVideoSuccess() {
        Log.i(TAG, "native showVideoSuccess()");
    }
}
