/*
 * Online parameters: initParam fetches a flat JSON object for the key and turns each top-level
 * value into a string. On success it swaps the whole map on the UI thread before calling back. A
 * network, HTTP status or JSON failure reaches the error callback on the UI thread and leaves the
 * previous map in place.
 */
package com.telnodex.zylib;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.telnodex.zyadaggregate.ZYAGUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 在线参数：从后台拉取 key 对应的参数
 */
public class ZYParamOnline {
    private static final String PARAM_URL = "https://params.example/ZYParamOnline/api/v1/params?key=";

    @SuppressLint("StaticFieldLeak")
    private static ZYParamOnline mInstance = null;

    private Activity _activity;
    private String telnodexKey;
    /**
     * Empty until the first successful fetch; each success replaces it, so a name missing from the
     * newer answer reads as null.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public ZYParamOnline(Activity activity, String key) {
        _activity = activity;
        telnodexKey = key;
        // getInstance returns whichever object was constructed last.
        mInstance = this;
    }

    public static ZYParamOnline getInstance() {
        return mInstance;
    }

    public String getTelnodexKey() {
        return telnodexKey;
    }

    /**
     * Fetches the parameters without blocking; the answer comes on the main thread.
     */
    public void initParam(final ZYParamCall call) {
        Request request = new Request.Builder().url(ZYAGUtils.serverUrl(PARAM_URL + telnodexKey)).build();
        // A new client is made for each call; its callbacks arrive on OkHttp's worker thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                answerError(call, e.toString());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    answerError(call, "HTTP " + response.code());
                    return;
                }
                final Map<String, String> result = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String name = keys.next();
                        // getString coerces values that are not strings, so {"level": 3} stores
                        // "3" and a nested object stores its JSON text.
                        result.put(name, json.getString(name));
                    }
                } catch (Exception e) {
                    answerError(call, e.toString());
                    return;
                }
                // The map is swapped just before paramCallBack, so a getParamOf made inside the
                // callback already sees the new values.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        params = result;
                        call.paramCallBack(result);
                    }
                });
            }
        });
    }

    /**
     * runOnUiThread runs the task at once on the UI thread and posts it otherwise; here it is
     * always called from OkHttp's thread.
     */
    private void answerError(final ZYParamCall call, final String message) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                call.paramErrorCallback(message);
            }
        });
    }

    /**
     * The fetched value of a parameter; null when unknown or not fetched yet.
     */
    public String getParamOf(String name) {
        return params.get(name);
    }
}
