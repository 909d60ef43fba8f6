package com.telnodex.zyadaggregate.zyagtencent;

import static com.telnodex.TestSupport.logged;
import static com.telnodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.telnodex.TestSupport;
import com.telnodex.zyadaggregate.thirdparty.ZYAGInitializer;
import com.telnodex.zylib.ZYParamOnline;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import zyserver.ZYServer;

/** The Tencent adapters through the game's zones, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ZYAGTencentAdaptersTest {
    private static final String KEY = "YOUR_ZY_KEY";
    private String config;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        config = ZYServer.configs.get(KEY);
    }

    @After
    public void tearDown() {
        ZYServer.configs.put(KEY, config);
    }

    // The game started with this ad config (null: the data file's), after the platforms are
    // registered and the online parameters made, as the activities before it do.
    private ActivityController<AppActivity> start(String adConfig) {
        if (adConfig != null) ZYServer.configs.put(KEY, adConfig);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAGInitializer.registerPlatforms(host);
        new ZYParamOnline(host, KEY);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    // Platform 15 enabled and 4 disabled
    private String express() {
        // Swaps through a NUL placeholder: each "true}" becomes NUL, then each "false}" becomes
        // "true}", then each NUL becomes "false}". Two direct replacements would leave every flag
        // the same.
        return config.replace("true}", "\0").replace("false}", "true}").replace("\0", "false}");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T lastAdded(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the newest child of the content frame, the view most recently added there.
        return (T) content.getChildAt(content.getChildCount() - 1);
    }

    private static long count(String text) {
        // Counts matches instead of testing for presence, because loading again after a show logs
        // the same success line a second time.
        return ShadowLog.getLogsForTag("ZYAG").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndClosesThroughBothPlatforms() throws Exception {
        AppActivity game = start(null).get();
        waitFor(() -> logged("ZYAG", "4-banner：广告获取成功"));
        AppActivity.flavorAdapter.showBanner();
        View banner = lastAdded(game);
        assertTrue(banner instanceof UnifiedBannerView);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppActivity.flavorAdapter.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());

        // onCreate reassigns the static flavorAdapter, so the calls below reach this second
        // AppActivity's adapter.
        game = start(express()).get();
        waitFor(() -> logged("ZYAG", "15-banner：广告获取成功"));
        AppActivity.flavorAdapter.showBanner();
        ViewGroup bar = lastAdded(game);
        waitFor(() -> bar.getChildCount() == 2); // the ad and its close button
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Lets a layout pass run so the bar has a measured width to compare with the close
        // button's right edge.
        TestSupport.pass(100);
        assertTrue(bar.getWidth() > 0);
        assertEquals(bar.getWidth(), bar.getChildAt(1).getRight()); // the close button at the end
        bar.getChildAt(1).performClick();
        assertTrue(logged("ZYAG", "15-banner：广告展示被跳过"));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void interstitialShowsClosesAndLoadsAgainThroughBothPlatforms() throws Exception {
        start(null);
        // Exactly one success before showing. A second success after the negative button closes
        // the dialog shows that the adapter loaded again.
        waitFor(() -> count("4-插屏：广告获取成功") == 1);
        AppActivity.flavorAdapter.showInterstitialAd();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> count("4-插屏：广告获取成功") == 2);
        assertTrue(logged("ZYAG", "4-插屏：广告展示完成"));
        assertFalse(dialog.isShowing());

        AppActivity game = start(express()).get();
        waitFor(() -> logged("ZYAG", "15-插屏：广告获取成功"));
        ViewGroup overlay = lastAdded(game), box = (ViewGroup) overlay.getChildAt(1);
        waitFor(() -> box.getChildCount() == 2); // the ad and its close button
        // The express overlay is added hidden when the ad loads and becomes visible only through
        // showInterstitialAd.
        assertEquals(View.GONE, overlay.getVisibility());
        AppActivity.flavorAdapter.showInterstitialAd();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        box.getChildAt(1).performClick();
        assertTrue(logged("ZYAG", "15-插屏：广告展示完成"));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void videoRewardsTheGameAndLoadsTheNextOnceTheGameResumes() throws Exception {
        ActivityController<AppActivity> game = start(null);
        waitFor(AppActivity.flavorAdapter::ishaveVideo);
        AppActivity.flavorAdapter.ShowVideo();
        // After 5000 ms the game is paused before the dialog's negative button is clicked, so the
        // reward arrives while the game is paused.
        TestSupport.pass(5000);
        game.pause();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever is already due on the main looper before the reward log is checked.
        TestSupport.pass(0);
        assertTrue(logged("AppActivity", "native showVideoSuccess()"));
        // Still one load while paused: the next video is requested only after resume brings the
        // second success line.
        assertEquals(1, count("4-视频：广告获取成功"));
        assertFalse(AppActivity.flavorAdapter.ishaveVideo()); // the played video is gone
        game.resume();
        waitFor(() -> count("4-视频：广告获取成功") == 2);
    }

    @Test
    public void emptyZoneIdReportsAdZoneIdEmpty() throws Exception {
        // Removing demo-video empties the video zone id, so the adapter reports an empty id and no
        // video becomes available.
        start(config.replace("demo-video", ""));
        waitFor(() -> logged("ZYAG", "4-视频：广告错误 平台id为空"));
        assertTrue(logged("ZYAG", "AdZoneIdEmpty"));
        assertFalse(AppActivity.flavorAdapter.ishaveVideo());

        start(express().replace("demo-express-interstitial", ""));
        waitFor(() -> logged("ZYAG", "15-插屏：广告错误 平台id为空"));
        // Runs due tasks so that any request made with the empty id would already have logged a
        // success.
        TestSupport.pass(0);
        assertFalse(logged("ZYAG", "15-插屏：广告获取成功")); // no request made with the empty id
    }
}
