package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the game's requests on the main thread. 10014: exit, finishing the activity.
 */
public class IAPHandler extends Handler {
    private Activity activity;

    public IAPHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 10014) {
            activity.finish();
        }
    }
}
