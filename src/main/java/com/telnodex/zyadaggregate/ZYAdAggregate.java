/*
 * Singleton behind the zones. init fetches the key's JSON config with OkHttp, parses it on the
 * network thread and applies it on the main thread. Applying fills one shared ZYAGAdZoneConfig per
 * zone name, and zones hold that object by reference. Registered platforms are looked up by id to
 * build adapters for a config's zone type and to name analytics events sent through Umeng. A
 * static Logger keeps the lines logged through it for the log window.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The ad aggregate: fetches the key's remote config, keeps one config per zone name, and builds
 * the registered platforms' adapters for the zones.
 */
public class ZYAdAggregate
{
    /**
     * The names are also the config's type strings: applyConfig maps them with valueOf, so
     * "Banner" works and "banner" stops the apply.
     */
    public enum ZoneType { Banner, Interstitial, Splash, Video, Native }
    public enum ErrorType { TimeOut, UnrecognizedPlatform, AdZoneIdEmpty, PlatformAdFailed, Null, DexLoadError }
    /**
     * Each name is sent as the analytics event id.
     */
    public enum AnalyticsEventType { LoadAdSuccess, LoadAdFailed, AdDisplayed, AdClicked }

    /**
     * Lines go to Log and are kept, so the log window can show them; a listener hears each new
     * one on the thread that logs it.
     */
    public static class Logger
    {
        public interface Listener
        {
            void onLine(String line);
        }

        /**
         * Also the lock that guards _listener.
         */
        private final ArrayList<String> _lines = new ArrayList<String>();
        private Listener _listener;

        public void log(String msg)
        {
            Log.i("ZYAG", msg);
            add(msg);
        }

        public void error(String msg)
        {
            Log.e("ZYAG", msg);
            add("错误: " + msg);
        }

        private void add(String line)
        {
            // The listener is read under the lock together with the append, then called outside
            // it, so a slow listener doesn't hold up logging on other threads.
            Listener listener;
            synchronized (_lines)
            {
                _lines.add(line);
                listener = _listener;
            }
            if (listener != null)
                listener.onLine(line);
        }

        // 已记录的日志，之后的新日志交给 listener
        public ArrayList<String> lines(Listener listener)
        {
            synchronized (_lines)
            {
                // The listener is swapped and the lines copied under one lock, so a line logged
                // meanwhile lands either in the copy or with the new listener, never both or
                // neither. Only one listener is kept, and null stops delivery.
                _listener = listener;
                return new ArrayList<String>(_lines);
            }
        }
    }

    /**
     * The key is appended as the query value; ZYAGUtils.serverUrl may swap the scheme and host.
     */
    private static final String CONFIG_URL = "https://config.example/ZYAdAggregate/api/v1/config?key=";
    private static final String SDK_VERSION = "1.0";

    private static ZYAdAggregate _instance;
    private static final Logger _logger = new Logger();

    public static ZYAdAggregate instance()
    {
        if (_instance == null) { _instance = new ZYAdAggregate(); }
        return _instance;
    }

    public static Logger getLogger()
    {
        return _logger;
    }

    /**
     * Hears the config results on the main thread; it is checked for null at each call.
     */
    public IZYAdAggregateDelegate delegate;

    private Activity _activity;
    private String _key;
    private final ArrayList<ZYAGAdPlatform> _platforms = new ArrayList<ZYAGAdPlatform>();
    private final HashMap<String, ZYAGAdZoneConfig> _zoneConfigs = new HashMap<String, ZYAGAdZoneConfig>();
    private final OkHttpClient _client = new OkHttpClient();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private ZYAdAggregate() { }

    /**
     * Keeps the activity and the key and fetches the key's config without blocking; the delegate
     * hears the result on the main thread.
     */
    public void init(Activity activity, String key)
    {
        _activity = activity;
        _key = key;
        // The callbacks below run on OkHttp's worker thread; only the parsed array crosses to the
        // main thread.
        Request request = new Request.Builder().url(ZYAGUtils.serverUrl(CONFIG_URL + key)).build();
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                configFailed(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() also closes the body, so the body is read before the status check and
                // no path leaves it open.
                String body = response.body().string();
                if (!response.isSuccessful())
                {
                    configFailed("HTTP " + response.code());
                    return;
                }
                final JSONArray zones;
                try {
                    zones = new JSONObject(body).getJSONArray("zones");
                } catch (Exception e) {
                    configFailed(e.toString());
                    return;
                }
                // Zone configs are filled on the main thread, and success is reported only after
                // every zone has been applied.
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyConfig(zones);
                        } catch (Exception e) {
                            // A partly applied config stays: zones before the failing one keep
                            // their new platforms.
                            if (delegate != null) delegate.onRefreshRemoteConfigFailed(e.toString());
                            return;
                        }
                        if (delegate != null) delegate.onRefreshRemoteConfigSucccess();
                    }
                });
            }
        });
    }

    private void configFailed(final String error)
    {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onRefreshRemoteConfigFailed(error);
            }
        });
    }

    private void applyConfig(JSONArray zones) throws Exception
    {
        for (int i = 0; i < zones.length(); i++)
        {
            JSONObject zone = zones.getJSONObject(i);
            String name = zone.getString("name");
            // Name, type and platforms are all read before the zone's list is cleared, so a bad
            // value here leaves that zone untouched.
            ZoneType type = ZoneType.valueOf(zone.getString("type"));
            JSONArray platforms = zone.getJSONArray("platforms");
            ZYAGAdZoneConfig zoneConfig = getZoneConfig(name);
            // The list is cleared and refilled in place rather than replaced, so zones holding
            // this object see the new platforms. A platform without platformId throws after the
            // clear, which leaves only the platforms read before it.
            zoneConfig.platformConfigs.clear();
            for (int j = 0; j < platforms.length(); j++)
            {
                JSONObject p = platforms.getJSONObject(j);
                ZYAGAdPlatformConfig config = new ZYAGAdPlatformConfig();
                config.zoneType = type;
                config.zoneName = name;
                config.platformId = p.getInt("platformId");
                // Missing optional fields get defaults: appId and zoneId become "", priority and
                // percentage become 0, and enable becomes false.
                config.appId = p.optString("appId");
                config.zoneId = p.optString("zoneId");
                config.priority = p.optInt("priority");
                config.percentage = p.optInt("percentage");
                config.enable = p.optBoolean("enable");
                zoneConfig.platformConfigs.add(config);
            }
        }
    }

    // 每个广告位名称对应一个配置，远程配置到达时原地填充
    public ZYAGAdZoneConfig getZoneConfig(String zoneName)
    {
        ZYAGAdZoneConfig config = _zoneConfigs.get(zoneName);
        if (config == null)
        {
            config = new ZYAGAdZoneConfig();
            _zoneConfigs.put(zoneName, config);
        }
        return config;
    }

    public String getKey()
    {
        return _key;
    }

    public String getSdkVersion()
    {
        return SDK_VERSION;
    }

    // 注册广告平台
    public void registerPlatform(ZYAGAdPlatform platform, Activity act)
    {
        // contains uses equals, so a platform registered twice is kept once, yet onRegisted runs
        // on every call.
        if (!_platforms.contains(platform))
            _platforms.add(platform);
        platform.onRegisted(act);
    }

    private ZYAGAdPlatform platformOf(int typeId)
    {
        // Linear scan; the first registered platform with the id wins.
        for (ZYAGAdPlatform platform : _platforms)
        {
            if (platform.typeId() == typeId)
                return platform;
        }
        return null;
    }

    /**
     * The registered platform's adapter for the config's zone type, with the config set; null when
     * no registered platform has one.
     */
    public ZYAGAdPlatformAdapter createPlatformAdapter(ZYAGAdPlatformConfig config)
    {
        ZYAGAdPlatform platform = platformOf(config.platformId);
        // An unknown platform id or a platform with no adapter for this zone type both yield null.
        Class adapterClass = platform == null ? null : platform.getAdapterClass(config.zoneType);
        if (adapterClass == null)
            return null;
        try {
            // newInstance needs an accessible no-argument constructor; any failure is printed and
            // returned as null. Only the config is set here.
            ZYAGAdPlatformAdapter adapter = (ZYAGAdPlatformAdapter) adapterClass.newInstance();
            adapter.setConfig(config);
            return adapter;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void sendAnalyticsEvent(ZYAGAdPlatformConfig config, AnalyticsEventType type)
    {
        ZYAGAdPlatform platform = platformOf(config.platformId);
        // An unregistered id is named by its number: platform 7 in zone "home" gives the label
        // "7-home".
        String platformName = platform == null ? String.valueOf(config.platformId) : platform.analyticsName();
        MobclickAgent.onEvent(_activity, type.name(), platformName + "-" + config.zoneName);
    }
}
