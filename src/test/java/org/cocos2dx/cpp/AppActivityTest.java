/*
 * Tests game start as the launch activities do it: fetch online parameters, register the
 * platforms, then build AppActivity and wait for the ad config fetch to be logged. With isShenhe
 * "1" the platform chosen is isShowshop, and with "0" it is YYB. All three ad zones must load
 * whether or not the config fetch succeeds. exitgame must finish the game.
 */
package org.cocos2dx.cpp;

import static com.telnodex.TestSupport.logged;
import static com.telnodex.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnodex.TestSupport;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;
import com.telnodex.zylib.ZYParamCall;
import com.telnodex.zylib.ZYParamOnline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import zyserver.ZYServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String KEY = "YOUR_ZY_KEY";
    private String config;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Saved here and put back in tearDown, because the first test removes this key's config
        // from the shared map.
        config = ZYServer.configs.get(KEY);
        ZYServer.params.put("T2_SHENHE", "{\"isShenhe\":\"1\"}");
    }

    @After
    public void tearDown() {
        ZYServer.configs.put(KEY, config);
    }

    // As CheckPermissionActivity and SplashActivity do: the online parameters answered and the
    // platforms registered; then the game starts and its config fetch is answered.
    private AppActivity start(String paramKey) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Set by either callback, so start goes on once any answer, even an error, has arrived.
        boolean[] answered = {false};
        new ZYParamOnline(host, paramKey).initParam(new ZYParamCall() {
            public void paramCallBack(Map<String, String> params) { answered[0] = true; }
            public void paramErrorCallback(String message) { answered[0] = true; }
        });
        waitFor(() -> answered[0]);
        ZYAGInitializer.registerPlatforms(host);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The game is returned only after the config fetch has been logged, so tests see the
        // platform choice made.
        waitFor(() -> logged("ZYAG", "聚合后台配置拉取"));
        return game;
    }

    /**
     * Waits for a success line for each of the three zones: banner, 插屏 and 视频.
     */
    private void zonesLoad() throws Exception {
        for (String zone : new String[]{"banner", "插屏", "视频"}) {
            waitFor(() -> logged("ZYAG", "4-" + zone + "：广告获取成功"));
        }
    }

    @Test
    public void gameStartPicksThePlatformAndSetsUpTheZonesWithOrWithoutConfig() throws Exception {
        start("T2_SHENHE");
        assertTrue(logged("AppActivity", "native witchPlatform(isShowshop)"));
        zonesLoad();

        // Clears the log, so the checks that follow only see lines from the second start.
        ShadowLog.clear();
        // Without a config for KEY the fetch gets 404, which the test expects to be logged as a
        // failure.
        ZYServer.configs.remove(KEY);
        start(KEY); // isShenhe "0"
        assertTrue(logged("AppActivity", "native witchPlatform(YYB)"));
        assertTrue(logged("ZYAG", "聚合后台配置拉取失败"));
        zonesLoad(); // new zones, with the zone configs kept from the first fetch
    }

    @Test
    public void exitGameFinishesTheGame() throws Exception {
        AppActivity game = start(KEY);
        AppActivity.flavorAdapter.exitgame();
        TestSupport.pass(0);
        assertTrue(game.isFinishing());
    }
}
