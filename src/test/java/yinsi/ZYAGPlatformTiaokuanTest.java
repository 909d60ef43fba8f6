/*
 * Tests the terms dialog that flavorAdapter.toTiaokuanYYB opens over an AppActivity. Each answer
 * opens the dialog, checks that its title and text are shown, clicks a button found by its label
 * and lets the main looper run. × must close it without agreeing, 同意 must store agree_protocol as
 * true, and 不同意 must finish the activity.
 */
package yinsi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.telnodex.TestSupport;
import com.telnodex.popstargad.R;
import com.telnodex.zylib.ZYParamOnline;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZYAGPlatformTiaokuanTest {
    private Activity activity;

    private static View find(View root, String text) {
        return TestSupport.findText(root, t -> t.getText().toString().equals(text));
    }

    /** Opens the terms as the game does and gives the answer; returns the dialog. */
    private Dialog answer(String button) {
        // The main looper is run after opening and after clicking, because the dialog and its
        // buttons act through posted work.
        AppActivity.flavorAdapter.toTiaokuanYYB();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(find(root, activity.getString(R.string.protocol_title)));
        assertNotNull(find(root, activity.getString(R.string.protocol_text)));
        // A missing button label gives null here and fails the test.
        find(root, button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private boolean agreed() {
        // Reads the flag that 同意 is expected to store; false when nothing has been stored yet.
        return activity.getSharedPreferences("protocol", Context.MODE_PRIVATE).getBoolean("agree_protocol", false);
    }

    @Test
    public void closeAgreeAndDisagree() throws Exception {
        TestSupport.startServer();
        new ZYParamOnline(null, "termskey");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertFalse(answer("×").isShowing());
        assertFalse(agreed());
        assertFalse(activity.isFinishing());

        assertFalse(answer("同意").isShowing());
        assertTrue(agreed());
        assertFalse(activity.isFinishing());

        // The stored agreement from the step before does not stop 不同意 from finishing the game.
        assertFalse(answer("不同意").isShowing());
        assertTrue(activity.isFinishing());
    }
}
