/*
 * Tests ZYParamOnline against the local ZYServer. For a known key, initParam should hand the
 * parsed JSON map to paramCallBack and keep it for getParamOf. An unknown key, which the server
 * answers with 404, or a port with no server should reach paramErrorCallback.
 */
package com.telnodex.zylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnodex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import zyserver.ZYServer;

@RunWith(RobolectricTestRunner.class)
public class ZYParamOnlineTest {
    private ZYParamOnline online;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    // The map given to paramCallBack, or the message given to paramErrorCallback.
    private Object fetch(String key) throws Exception {
        // A one-element array lets the anonymous callback store a result; either callback fills
        // it, so the wait ends on success or error alike.
        Object[] answer = {null};
        online = new ZYParamOnline(Robolectric.buildActivity(Activity.class).setup().get(), key);
        online.initParam(new ZYParamCall() {
            public void paramCallBack(Map<String, String> params) { answer[0] = params; }
            public void paramErrorCallback(String message) { answer[0] = message; }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void fetchedParametersAreAnsweredAndKept() throws Exception {
        ZYServer.params.put("T2_PARAMS", "{\"isShenhe\":\"1\",\"channel\":\"yyb\"}");
        assertEquals(Map.of("isShenhe", "1", "channel", "yyb"), fetch("T2_PARAMS"));
        assertEquals("yyb", online.getParamOf("channel"));
        // A name missing from the fetched map gives null.
        assertNull(online.getParamOf("unknown"));
    }

    @Test
    public void unknownKeyOrUnreachableServerGivesTheError() throws Exception {
        assertTrue(fetch("T2_UNKNOWN") instanceof String);
        // Port 1 is expected to have no server, so the request cannot connect.
        System.setProperty("zy.server", "http://127.0.0.1:1");
        try {
            assertTrue(fetch("YOUR_ZY_KEY") instanceof String);
        } finally {
            TestSupport.startServer();
        }
    }
}
