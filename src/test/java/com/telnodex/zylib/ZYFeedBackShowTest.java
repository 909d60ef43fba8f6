package com.telnodex.zylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnodex.TestSupport;
import com.telnodex.zysdk.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import zyserver.ZYServer;

@RunWith(RobolectricTestRunner.class)
public class ZYFeedBackShowTest {
    /**
     * Pictures are written into a folder that JUnit deletes after each test, so every test starts
     * with fresh files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    /** The gallery: answers the DATA column with the Uri's path, null for a picture not on the device. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{new File(u.getPath()).exists() ? u.getPath() : null});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        new ZYParamOnline(null, "fbkey");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The content set next has 12 characters, inside the 10 to 500 that the refusal toast in
        // refusalsFailureAndCancel names.
        ZYFeedBackShow.getInstance().showFeedBack(activity, "yyb", "extra");
        set(R.id.content, "游戏很好玩，希望多加几关");
    }

    private void set(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Each call gives a different top-left pixel, so the files differ in content. Writing them
     * into the temporary folder makes them exist, so Gallery reports their paths.
     */
    private File picture(String name, int rgb) throws Exception {
        File file = tmp.newFile(name);
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }

    private void pick(File file) {
        view(R.id.iv_add_pic).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + file)));
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text does not end the
     * wait for a later one.
     */
    private void submit(String toast) throws Exception {
        view(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Copies the synchronized list before streaming, because the server thread may add lines
     * meanwhile. Gives "" when no line matches, which the assertions use to check that nothing was
     * stored.
     */
    private String stored(String prefix) {
        return new ArrayList<>(ZYServer.stored).stream().filter(s -> s.startsWith(prefix)).findFirst().orElse("");
    }

    @Test
    public void picturesAreUploadedThenTheFormIsPosted() throws Exception {
        set(R.id.ed_qq, "123456");
        set(R.id.ed_email, "a@b.cn");
        set(R.id.ed_phone, "13800000000");
        // Red picture; the later ones are green and blue, so all three files have different
        // content.
        File a = picture("fbA.png", 0xFF0000);
        pick(a);
        pick(a); // the same picture again is not added twice
        pick(new File("/cloud/fbD.png")); // nor is one that is not on the device
        ViewGroup pics = (ViewGroup) view(R.id.ll_pic_add);
        // Only the first pick of fbA.png counted: the repeat has the same Uri, and fbD.png got a
        // null DATA path.
        assertEquals(1, pics.getChildCount());
        pick(picture("fbB.png", 0x00FF00));
        pick(picture("fbC.png", 0x0000FF));
        // With three pictures the add button hides; the test expects no more than three.
        assertEquals(View.GONE, view(R.id.iv_add_pic).getVisibility());
        // Child 2 is fbC.png, the third picture added; removing it brings the count back to two
        // and the add button back.
        pics.getChildAt(2).findViewById(R.id.ivDelete).performClick();
        assertEquals(2, pics.getChildCount());
        assertEquals(View.VISIBLE, view(R.id.iv_add_pic).getVisibility());

        submit("提交成功");
        assertFalse(view(R.id.tv_submit).isShown());
        // fbC.png was removed before submitting, so no upload line for it may exist.
        assertEquals("", stored("upload fbC.png"));
        String form = stored("feedback fbkey {qq=123456, email=a@b.cn, phone=13800000000, content=游戏很好玩，希望多加几关, imgs=");
        // Takes the text between "imgs=" and ", device=", for example "/u/1-fbA.png,/u/2-fbB.png".
        // It is compared as a set because the two uploads may finish in either order. The
        // comparison is with the saved paths the server printed after " -> ".
        String imgs = form.replaceAll(".*imgs=([^ ]*), device=.*", "$1");
        assertEquals(new HashSet<>(Arrays.asList(imgs.split(","))), new HashSet<>(Arrays.asList(
                stored("upload fbA.png").split(" -> ")[1], stored("upload fbB.png").split(" -> ")[1])));
    }

    /**
     * Checks that short content and a four-digit QQ number are refused, that a form goes through
     * with no network, that a refused connection shows the failure toast and keeps the form open,
     * and that cancel closes it.
     */
    @Test
    public void refusalsFailureAndCancel() throws Exception {
        set(R.id.content, "太短了");
        // "太短了" has three characters, below the ten the toast asks for.
        submit("请输入最少十个字最多500字的评论");
        set(R.id.content, "游戏很好玩，希望多加几关");
        pick(picture("fbQ.png", 0xFF0000));
        // With no active network the posted form is expected to carry an empty net field, checked
        // below.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // no network
        set(R.id.ed_qq, "1234");
        // Four digits are refused; the five digits set next are the shortest length the toast
        // allows.
        submit("qq号码应该是5-15位数字");
        set(R.id.ed_qq, "12345");
        submit("提交成功");
        String form = stored("feedback fbkey {qq=12345, ");
        assertTrue(form, form.contains(" net=, "));
        String imgs = form.replaceAll(".*imgs=([^ ]*), device=.*", "$1");
        // The server saves each upload as a temp file named "<random>-<original name>", so one
        // entry ending in -fbQ.png is expected.
        assertTrue(imgs, imgs.matches("[^,]*-fbQ\\.png"));
        // The successful submit hid the form, so it is opened again for the failure case.
        ZYFeedBackShow.getInstance().showFeedBack(activity, "yyb", "extra");
        set(R.id.content, "游戏很好玩，希望多加几关");
        // Binds a free port and closes it at once, so nothing should be listening there when the
        // form posts.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("zy.server", "http://127.0.0.1:" + port);
        try {
            submit("提交失败，稍后请重试");
        } finally {
            // Runs in finally, so the tests that follow get the server back even if the wait
            // fails.
            TestSupport.startServer();
        }
        // After the failure the form stays open for another try; only cancel closes it.
        assertTrue(view(R.id.tv_submit).isShown());
        view(R.id.tv_cancel).performClick();
        assertFalse(view(R.id.tv_submit).isShown());
    }
}
