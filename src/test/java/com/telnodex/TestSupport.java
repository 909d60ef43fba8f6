package com.telnodex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import zyserver.ZYServer;

/**
 * Shared by the tests: the backend stand-in, started once in this JVM with zy.server pointing at
 * it, and waits that run the main looper while okhttp answers on its own threads.
 */
public final class TestSupport {
    private static HttpServer server;

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = ZYServer.start(0, "stubs/backend/zyserver/data.properties");
        }
        System.setProperty("zy.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Runs the main looper's due tasks until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether this test logged a line with the tag that contains the text. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** The first TextView under root, depth first, that the test accepts; null when none. */
    public static TextView findText(View root, Predicate<TextView> accept) {
        if (root instanceof TextView && accept.test((TextView) root)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), accept);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
