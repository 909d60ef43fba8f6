/*
 * Checks the flow CheckPermissionActivity follows for both answers to its storage permission
 * request. The test reads the requested permissions and drops the system screen's intent. It
 * answers every permission with the same result. It then expects the toast, which is null when
 * granted, and a splash whose first text is the app name. Finally it expects SplashActivity to be
 * started between 1400 and 1500 ms later.
 */
package com.telnodex.zyadaggregate.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnodex.popstargad.R;

import com.telnodex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private void answerAndGoOn(int grant, String toast) {
        CheckPermissionActivity activity = Robolectric.buildActivity(CheckPermissionActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Discarding this intent means the next started activity checked below is the one the flow
        // itself opens.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, grant);
        activity.onRequestPermissionsResult(0, asked, results);

        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The splash is taken as the first child of the content frame, and its first child as the
        // app name text.
        ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) splash.getChildAt(0)).getText().toString());
        // Nothing is started at 1400 ms, and SplashActivity has been started by 1500 ms, which
        // bounds the delay.
        TestSupport.pass(1400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.pass(100);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedPermissionsShowTheSplashThenOpenSplashActivity() {
        answerAndGoOn(PackageManager.PERMISSION_GRANTED, null);
    }

    @Test
    public void refusedPermissionsToastAndGoOnTheSamePath() {
        answerAndGoOn(PackageManager.PERMISSION_DENIED, "申请权限错误");
    }
}
