package com.telnodex.zyadaggregate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnodex.TestSupport;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import zyserver.ZYServer;

@RunWith(RobolectricTestRunner.class)
public class ZYAdAggregateTest
{
    private static final String KEY = "T1_KEY";
    // 聚合 delegate 收到的调用，如 "onAdReceived 4-t1插屏"
    private final ArrayList<String> calls = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.startServer();
        ZYServer.configs.put(KEY, "{\"zones\":[{\"name\":\"t1插屏\",\"type\":\"Interstitial\",\"platforms\":["
                + "{\"platformId\":4,\"appId\":\"a\",\"zoneId\":\"z\",\"percentage\":100,\"enable\":true}]},"
                + "{\"name\":\"t1未知\",\"type\":\"Interstitial\",\"platforms\":["
                + "{\"platformId\":99,\"appId\":\"a\",\"zoneId\":\"z\",\"percentage\":100,\"enable\":true}]}]}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAGInitializer.registerPlatforms(activity);
        ZYAdAggregate.instance().delegate = (IZYAdAggregateDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IZYAdAggregateDelegate.class }, (proxy, method, args) -> {
                    String call = method.getName();
                    // A proxy receives null args for a no-argument method, so the empty array
                    // keeps the loop from failing, and the entry is just the name, such as
                    // onRefreshRemoteConfigSucccess.
                    for (Object arg : args == null ? new Object[0] : args)
                    {
                        ZYAGAdPlatformConfig c = arg instanceof ZYAGAdPlatformConfig ? (ZYAGAdPlatformConfig) arg : null;
                        call += " " + (c == null ? arg : c.platformId + "-" + c.zoneName);
                    }
                    calls.add(call);
                    return null;
                });
    }

    @After
    public void tearDown() throws Exception
    {
        ZYServer.configs.remove(KEY);
        ZYAdAggregate.instance().delegate = null;
        TestSupport.startServer();
    }

    private void initAndWait() throws Exception
    {
        ZYAdAggregate.instance().init(activity, KEY);
        // init fetches the config off the main thread, and waitFor keeps running the main looper
        // until the success callback has been recorded.
        TestSupport.waitFor(() -> calls.contains("onRefreshRemoteConfigSucccess"));
    }

    private static void waitForReport(String text) throws Exception
    {
        TestSupport.waitFor(() -> ZYServer.stored.toString().contains(text));
    }

    private static ZYAGAdPlatformConfig config(int priority, int percentage, boolean enable)
    {
        ZYAGAdPlatformConfig config = new ZYAGAdPlatformConfig();
        config.priority = priority;
        config.percentage = percentage;
        config.enable = enable;
        return config;
    }

    // 未启用的平台既不按比例也不按优先级被选中
    @Test
    public void choiceByPercentAndByPriorityNeverPicksADisabledPlatform()
    {
        // off has the largest percentage and the smallest priority value but is disabled. Among
        // the enabled configs, a holds all 100 percent and b has priority 1 against a's 2. Choice
        // by percent must therefore return a, and choice by priority must return b.
        ZYAGAdPlatformConfig off = config(0, 1000, false), a = config(2, 100, true), b = config(1, 0, true);
        ZYAGAdZone zone = new ZYAGInterstitialAdZone();
        zone.zoneConfig = new ZYAGAdZoneConfig();
        zone.zoneConfig.platformConfigs.addAll(Arrays.asList(off, a, b));
        zone.buildPrioritizedPlatformConfigs();
        // Repeated 100 times so that a choice varying between calls would be caught.
        for (int i = 0; i < 100; i++)
            assertSame(a, zone.nextPlatformByPercent());
        assertSame(b, zone.nextPlatformByPriority());

        a.enable = b.enable = false;
        zone.buildPrioritizedPlatformConfigs();
        assertNull(zone.nextPlatformByPercent());
        assertNull(zone.nextPlatformByPriority());
    }

    @Test
    public void unknownPlatformIdReportsUnrecognizedPlatform() throws Exception
    {
        initAndWait();
        ZYAGInitializer.initInterstitial("t1未知", activity);
        assertTrue(TestSupport.logged("ZYAG", "广告错误 聚合未识别此平台配置"));
        // The stored report names the platform as null-null, not 99-t1未知, because the platform was
        // not recognized.
        waitForReport("zn=" + KEY + ", av=5.0, sv=1.0, ei=null-null：广告错误 聚合未识别此平台配置");
    }

    @Test
    public void zoneSetUpBeforeItsConfigLoadsWhenTheConfigArrives() throws Exception
    {
        // Emptying the cached platforms first means the zone starts with no config, so the ad can
        // arrive only after the fetch started by init fills it in.
        ZYAdAggregate.instance().getZoneConfig("t1插屏").platformConfigs.clear();
        ZYAdAggregate.instance().init(activity, KEY);
        ZYAGInitializer.initInterstitial("t1插屏", activity);
        TestSupport.waitFor(() -> {
            // Advancing the clock on every poll lets work posted with a delay fall due while real
            // time passes for the network.
            TestSupport.pass(100);
            return calls.contains("onAdReceived 4-t1插屏");
        });
        assertTrue(TestSupport.logged("MobclickAgent", "onEvent LoadAdSuccess tencent-unscan-t1插屏"));
    }

    // 适配器未被请求，永不应答：计时器报超时
    @Test
    public void timeoutReachesTheDelegateAndTheErrorReportServer() throws Exception
    {
        initAndWait();
        ZYAGInterstitialAdZone zone = new ZYAGInterstitialAdZone();
        zone.setContainerActivity(activity);
        // With the adapter never asked to load, a timeout of 1 leaves the timer as the only source
        // of a result.
        zone.timeout = 1;
        // Setting the requesting adapter by hand makes the timeout error carry 4-t1插屏 rather than
        // null-null.
        zone._requestingAdapter = zone.createAdapter(ZYAdAggregate.instance().getZoneConfig("t1插屏").platformConfigs.get(0));
        zone.startTimeoutTimer();
        TestSupport.waitFor(() -> calls.contains("onFailToReceiveAd 4-t1插屏 TimeOut"));
        assertTrue(TestSupport.logged("MobclickAgent", "onEvent LoadAdFailed tencent-unscan-t1插屏"));
        waitForReport("zn=" + KEY + ", av=5.0, sv=1.0, ei=4-t1插屏：广告错误 聚合计时器超时");
    }

    @Test
    public void failedConfigFetchCallsOnRefreshRemoteConfigFailed() throws Exception
    {
        ZYAdAggregate.instance().init(activity, "T1_UNKNOWN_KEY");
        TestSupport.waitFor(() -> calls.contains("onRefreshRemoteConfigFailed HTTP 404"));
        // Port 1 on loopback normally refuses connections, so the second init fails before any
        // HTTP status. Only the message prefix is checked, and size 2 confirms that no success
        // came in between.
        System.setProperty("zy.server", "http://127.0.0.1:1");
        ZYAdAggregate.instance().init(activity, KEY);
        TestSupport.waitFor(() -> calls.size() == 2 && calls.get(1).startsWith("onRefreshRemoteConfigFailed "));
    }
}
