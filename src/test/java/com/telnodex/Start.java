package com.telnodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telnodex.zyadaggregate.thirdparty.CheckPermissionActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Starts the app from its launcher activity, doing the host's part as a phone would: grants the
 * permissions asked, lets time pass, and opens each activity the app starts, until the game
 * screen is up. It prints each activity and the log lines; it asserts nothing. Not part of the
 * test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity current = open(Robolectric.buildActivity(CheckPermissionActivity.class).setup().get());
        ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            shadowOf(current).getNextStartedActivity(); // the system's permission screen
        }
        for (int step = 0; step < 600 && !(current instanceof AppActivity); step++) {
            Thread.sleep(10);
            TestSupport.pass(50);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = open(Robolectric.buildActivity(type, next).setup().get());
            }
        }
        for (int step = 0; step < 100; step++) {
            Thread.sleep(10);
            TestSupport.pass(50);
        }
    }

    private static Activity open(Activity activity) {
        System.out.println("==> " + activity.getClass().getName() + " is up");
        return activity;
    }
}
