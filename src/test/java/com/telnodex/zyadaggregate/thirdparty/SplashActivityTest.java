package com.telnodex.zyadaggregate.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telnodex.TestSupport;
import com.telnodex.popstargad.R;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zyserver.ZYServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String KEY = "YOUR_ZYADAGGREGATE_APP_KEY";
    private String config;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        config = ZYServer.configs.get(KEY);
        // Clears any delegate left on the shared aggregate singleton so no recorder set elsewhere
        // receives this test's callbacks.
        ZYAdAggregate.instance().delegate = null;
        // 开屏的配置每次都从服务器重新取
        ZYAdAggregate.instance().getZoneConfig("开屏").platformConfigs.clear();
    }

    @After
    public void tearDown() {
        ZYServer.configs.put(KEY, config);
    }

    // 启动 SplashActivity，等到广告出现（占位图隐藏）
    private static SplashActivity showAd(ActivityController<SplashActivity> controller) throws Exception {
        SplashActivity activity = controller.get();
        TestSupport.waitFor(() -> {
            TestSupport.pass(100);
            View holder = activity.findViewById(R.id.splash_holder);
            // The placeholder turning INVISIBLE is taken as the sign that the ad is on screen.
            return holder != null && holder.getVisibility() == View.INVISIBLE;
        });
        return activity;
    }

    private static void assertOpenedAppActivity(Activity activity) {
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adShowsCountsDownThenOpensAppActivityOnce() throws Exception {
        SplashActivity activity = showAd(Robolectric.buildActivity(SplashActivity.class).setup());
        TextView skip = activity.findViewById(R.id.skip_view);
        // The countdown starts at 3 and reads 1 two seconds later. AppActivity opens after the
        // third second, and six further seconds start nothing, so the hand-off happens once.
        assertEquals("点击跳过 3", skip.getText().toString());
        assertTrue(TestSupport.logged("MobclickAgent", "onEvent LoadAdSuccess tencent-unscan-开屏"));
        TestSupport.pass(2000);
        assertEquals("点击跳过 1", skip.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.pass(1000);
        assertOpenedAppActivity(activity);
        TestSupport.pass(6000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adEndingWhilePausedGoesOnOnlyOnResume() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = showAd(controller);
        controller.pause();
        // 3000 ms is enough for the ad to finish, which is logged, yet nothing is started while
        // the activity is paused.
        TestSupport.pass(3000);
        assertTrue(TestSupport.logged("ZYAG", "4-开屏：广告展示完成"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.resume();
        assertOpenedAppActivity(activity);
    }

    @Test
    public void splashWithoutConfigGoesOnAfterItsTimeout() throws Exception {
        ZYServer.configs.remove(KEY);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.pass(3000);
        // peek leaves the intent queued for the final assert. After 3000 ms of looper time the
        // activity has still started nothing, and the hand-off then comes while waitFor idles the
        // looper between real sleeps.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // With no config, the timeout error has no platform or zone, so it reads null-null.
        assertTrue(TestSupport.logged("ZYAG", "null-null：广告错误 聚合计时器超时"));
        assertOpenedAppActivity(activity);
    }
}
