/*
 * Default channel that implements each abstract hook of SolriTra as a no-op, so it pays, exits and
 * initializes nothing, and returns fixed key and channel strings.
 */
package com.solritra;

import android.app.Activity;

//默认渠道接口
public class SolriTraCommon extends SolriTra {
    public void onCreate(Activity _activity) {

    }

    public void pay(String paraCode) {

    }

    public void initZYAG() {

    }

    public void exitgame() {

    }

    public void initZYAGPlatforms(Activity mActivity) {

    }

    public String getZYKey() {
        return "YOUR_ZY_KEY";
    }

    public String getUmengChannel() {
        return "tap-2048";
    }

    public String getUmengKey() {
        return "YOUR_UMENG_KEY";
    }

    public void onPause() {

    }

    public void onResume() {

    }

}
