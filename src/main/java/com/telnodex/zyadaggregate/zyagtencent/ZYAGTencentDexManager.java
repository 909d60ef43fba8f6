package com.telnodex.zyadaggregate.zyagtencent;

import android.app.Activity;
import android.util.Log;

/**
 * The Tencent SDK is linked into the app, so its classes are on the application class loader
 * already: nothing is loaded here, the SDK version in use is only logged.
 */
public class ZYAGTencentDexManager {
    public static void init(Activity activity, String sdkVersion) {
        Log.i("ZYAG_GDT", "Tencent SDK " + sdkVersion + " for " + activity.getPackageName());
    }
}
