/*
 * Tests the floating log window opened from float_button. Four taps do not open it. After a 1.5
 * second pause, five taps do, and it shows a line logged before it opened, then a line logged
 * later from another thread, until closeFloatWindow hides it.
 */
package com.telnodex.zylib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.telnodex.TestSupport;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zysdk.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZYLogViewShowTest {
    private Activity activity;

    /**
     * Searches the whole window for a shown text view containing the line; null when none does.
     */
    private View shown(String line) {
        return TestSupport.findText(activity.getWindow().getDecorView(), t -> t.isShown() && t.getText().toString().contains(line));
    }

    private void tap(int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.float_button).performClick();
        }
    }

    @Test
    public void fiveQuickTapsOpenTheLogWindowWithOldAndNewLines() throws Exception {
        TestSupport.startServer();
        new ZYParamOnline(null, "logkey");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The nanoTime suffix makes the lines unique, so text from other runs cannot match.
        String before = "before " + System.nanoTime(), after = "after " + System.nanoTime();
        ZYAdAggregate.getLogger().log(before);
        tap(4);
        assertNull(shown(before));
        Thread.sleep(1500); // the tap flags clear
        tap(5);
        assertNotNull(shown(before));
        // Logged from a separate thread; the window is expected to show it in time, so the test
        // polls rather than checking once.
        Thread logging = new Thread(() -> ZYAdAggregate.getLogger().error(after));
        logging.start();
        logging.join();
        TestSupport.waitFor(() -> shown(after) != null);
        ZYLogViewShow.getInstance().closeFloatWindow();
        assertNull(shown(before));
    }
}
