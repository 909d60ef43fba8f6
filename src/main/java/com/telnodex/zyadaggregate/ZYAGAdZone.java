/*
 * Base for one ad zone: it keeps the zone's enabled platform configs in priority order, picks one
 * by weighted random choice or lowest priority, and hands it to the subclass's loadAd(config).
 * Adapters made through createAdapter report back through this class's delegate callbacks, which
 * log, notify the aggregate's delegate and send analytics events. A single timeout timer, once
 * started, turns a stalled request into a TimeOut failure on the UI thread. Each failure is also
 * posted as form data to an error-report server, which needs the container activity to be set.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ZYAGAdZone implements IZYAGAdPlatformAdapterDelegate
{
    /**
     * Must be set before loadAd or buildPrioritizedPlatformConfigs, which read its
     * platformConfigs.
     */
    public ZYAGAdZoneConfig zoneConfig;
    private Activity _containerActivity;
    /**
     * Seconds until the timeout timer fires. Only the whole-second part counts, because the cast
     * to long happens before multiplying by 1000: 2.5 gives 2000 ms.
     */
    public float timeout = 30.0f;

    protected ZYAGAdPlatformAdapter _currentPlatformAdapter = null;
    protected ZYAGAdPlatformAdapter _requestingAdapter; //选中，请求中的adapter
    protected ZYAGAdPlatformAdapter _nextPlatformAdapter;

    // 根据优先级排序之后的平台配置数组，将去除不可用的平台
    protected ArrayList<ZYAGAdPlatformConfig> _platformConfigsSortByPreority = new ArrayList<ZYAGAdPlatformConfig>();

    public abstract boolean isAdAvailable();
    public abstract void showAd();
    // 子类根据平台配置加载对应的广告
    protected abstract void loadAd(ZYAGAdPlatformConfig config);

    /**
     * The new activity is passed on to the requesting and next adapters but not to
     * _currentPlatformAdapter. Adapters created later get it through createAdapter.
     */
    public void setContainerActivity(Activity act)
    {
        _containerActivity = act;

        if (_nextPlatformAdapter != null)
            _nextPlatformAdapter.setContainerActivity(_containerActivity);
        if (_requestingAdapter != null)
            _requestingAdapter.setContainerActivity(_containerActivity);
    }
    public Activity getContainerActivity()
    {
        return _containerActivity;
    }

    // 按比例选择平台加载广告，没有可用平台时稍后重试。允许子类重写。
    public void loadAd()
    {
        // The list is rebuilt on every attempt, so enable flags and priorities changed in
        // zoneConfig are picked up on the next retry.
        buildPrioritizedPlatformConfigs();

        ZYAGAdPlatformConfig platformConfig = nextPlatformByPercent();
        if (platformConfig == null)
        {
            // new Handler() binds to the calling thread's Looper, so this must run on a looper
            // thread such as the main thread. With no enabled platform it retries once per second
            // until one appears.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            };
            handler.postDelayed(r, 1000);
            return;
        }
        loadAd(platformConfig);
    }
    // 释放广告
    public void unload()
    {
        // All three adapters are unloaded and cleared, so none of them outlives the unload.
        if (_requestingAdapter != null)
        {
            _requestingAdapter.unload();
            _requestingAdapter = null;
        }

        if (_currentPlatformAdapter != null)
        {
            _currentPlatformAdapter.unload();
            _currentPlatformAdapter = null;
        }

        if (_nextPlatformAdapter != null)
        {
            _nextPlatformAdapter.unload();
            _nextPlatformAdapter = null;
        }
    }

    public void buildPrioritizedPlatformConfigs()
    {
        // Disabled configs are skipped, and the rest are sorted by ascending priority value, so a
        // smaller number comes first. Collections.sort is stable, so ties keep their order from
        // zoneConfig.platformConfigs.
        _platformConfigsSortByPreority.clear();

        for (ZYAGAdPlatformConfig config : this.zoneConfig.platformConfigs)
        {
            if (config.enable)
                _platformConfigsSortByPreority.add(config);
        }

        Collections.sort(_platformConfigsSortByPreority, new Comparator<ZYAGAdPlatformConfig>() {
            @Override
            public int compare(ZYAGAdPlatformConfig o1, ZYAGAdPlatformConfig o2) {
                return o1.priority < o2.priority ? -1 : (o1.priority > o2.priority ? 1 : 0);
            }
        });
    }

    /**
     * One client per zone, reused for every error report.
     */
    private OkHttpClient _client = new OkHttpClient();
    public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig platformConfig)
    {
        // Null when the aggregate cannot build an adapter for this config. Otherwise the zone
        // becomes its delegate, so its receive, display, click, skip, complete and failure events
        // arrive in this class's callbacks.
        ZYAGAdPlatformAdapter adapter = ZYAdAggregate.instance().createPlatformAdapter(platformConfig);
        if (adapter == null)
        {
            return null;
        }

        adapter.setDelegate(this);
        adapter.setContainerActivity(this._containerActivity);

        return adapter;
    }

    public ZYAGAdPlatformConfig nextPlatformByPercent()
    {
        if (_platformConfigsSortByPreority.size() == 0)
        {
            return null;
        }

        // Weighted random choice. With percentages 20, 30 and 50 the total is 100; a dart of 45
        // passes 20 and then falls below the running total 50, choosing the second config. If
        // every percentage is 0, the dart is 0, no break happens and the last config is returned.
        int totalPercentage = 0;
        for (ZYAGAdPlatformConfig config : _platformConfigsSortByPreority)
        {
            totalPercentage += config.percentage;
        }

        double dart = Math.random() * totalPercentage;
        ZYAGAdPlatformConfig platform = null;
        double tempTotal = 0.0;
        for (ZYAGAdPlatformConfig config : _platformConfigsSortByPreority)
        {
            platform = config;
            tempTotal += config.percentage;
            if (dart < tempTotal) {
                break;
            }
        }

        return platform;
    }

    /**
     * Returns the config with the smallest priority value, or null when none is enabled. It reads
     * the list as last built and does not rebuild it.
     */
    public ZYAGAdPlatformConfig nextPlatformByPriority()
    {
        if (_platformConfigsSortByPreority.size() == 0)
        {
            return null;
        }

        return _platformConfigsSortByPreority.get(0);
    }

    public boolean networkReachable()
    {
        // False when no container activity is set or there is no active network.
        if (_containerActivity != null )
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) _containerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
            {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    protected ZYAGAdZone()
    {

    }

    private ZYTimer _timeOutTimer;
    public synchronized void startTimeoutTimer()
    {
        // Only one timer runs at a time. A call while one is pending keeps the old deadline
        // instead of restarting it.
        if (_timeOutTimer == null)
        {
            _timeOutTimer = new ZYTimer();
            _timeOutTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    onTimeoutTimerTicked();
                }
            }, (long)timeout * 1000);
        }
    }
    public synchronized void stopTimeoutTimer()
    {
        // Does nothing when no timer runs. Clearing the field lets startTimeoutTimer create a new
        // timer.
        if (_timeOutTimer != null)
        {
            _timeOutTimer.cancel();
            _timeOutTimer = null;
        }
    }
    /**
     * Runs on the timer thread; nothing when the timer was stopped meanwhile. The timer is cleared
     * first so a new one can start. The failure is then reported on the UI thread, which needs a
     * container activity.
     */
    public synchronized void onTimeoutTimerTicked()
    {
        if (_timeOutTimer == null)
            return;
        _timeOutTimer.cancel();
        _timeOutTimer = null;

        getContainerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // _requestingAdapter is read when this runnable runs on the UI thread, not when
                // the timer fired. If it is null, the failure is only logged and reported.
                onFailToReceiveAd(_requestingAdapter, ZYAdAggregate.ErrorType.TimeOut);
            }
        });
    }

    // 该算法缺陷为: 将多次重复加载同一优先级的广告平台
    public void loadAdAgainByPriority()
    {
        // Unlike loadAd, this does not rebuild the list and always takes its first entry. With
        // none enabled it falls back to the weighted loadAd after 10 seconds.
        ZYAGAdPlatformConfig platformConfig = nextPlatformByPriority();
        if (platformConfig == null)
        {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            };
            handler.postDelayed(r, 10000);
            return;
        }
        loadAd(platformConfig);
    }

    @Override
    public void onComplete(ZYAGAdPlatformAdapter platform)
    {
        // Messages are prefixed with platformId-zoneName. Completion and skip are logged and
        // passed to the aggregate's delegate, but unlike receive, display and click they send no
        // analytics event.
        String target = String.format("%s-%s：广告展示完成", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName);
        ZYAdAggregate.getLogger().log(target);

        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdComplete(platform.getConfig());
        }
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter platform)
    {
        String target = String.format("%s-%s：广告获取成功", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName);
        ZYAdAggregate.getLogger().log(target);

        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdReceived(platform.getConfig());
        }
        ZYAdAggregate.instance().sendAnalyticsEvent(platform.getConfig(), ZYAdAggregate.AnalyticsEventType.LoadAdSuccess);
    }

    @Override
    public void onDisplay(ZYAGAdPlatformAdapter platform)
    {
        String target = String.format("%s-%s：广告正在展示", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName);
        ZYAdAggregate.getLogger().log(target);

        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdDisplay(platform.getConfig());
        }
        ZYAdAggregate.instance().sendAnalyticsEvent(platform.getConfig(), ZYAdAggregate.AnalyticsEventType.AdDisplayed);
    }

    @Override
    public void onClicked(ZYAGAdPlatformAdapter platform)
    {
        String target = String.format("%s-%s：广告被点击", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName);
        ZYAdAggregate.getLogger().log(target);

        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdClick(platform.getConfig());
        }
        ZYAdAggregate.instance().sendAnalyticsEvent(platform.getConfig(), ZYAdAggregate.AnalyticsEventType.AdClicked);
    }

    @Override
    public void onSkipped(ZYAGAdPlatformAdapter platform)
    {
        String target = String.format("%s-%s：广告展示被跳过", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName);
        ZYAdAggregate.getLogger().log(target);

        if (ZYAdAggregate.instance().delegate != null) {
            ZYAdAggregate.instance().delegate.onAdSkipped(platform.getConfig());
        }
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType)
    {
        String errorMsg = null;
        // Any error type not listed here leaves errorMsg null, which String.format prints as
        // "null".
        switch (errorType)
        {
            case TimeOut:
                errorMsg = "聚合计时器超时";
                break;
            case UnrecognizedPlatform:
                errorMsg = "聚合未识别此平台配置";
                break;
            case AdZoneIdEmpty:
                errorMsg = "平台id为空";
                break;
            case PlatformAdFailed:
            case Null:
                errorMsg = "未知错误";
                break;
        }

        onFailToReceiveAd(platform, errorType, errorMsg);
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errMsg)
    {
        // A null platform, such as a timeout with no requesting adapter, is only reported and
        // logged. The delegate and analytics are skipped because both take the platform's config.
        if (platform == null)
        {
            ErrorReport(String.format("null-null：广告错误 %s", errMsg));

            String target = String.format("null-null：广告错误 %s", errMsg);
            ZYAdAggregate.getLogger().error(target);
        }
        else {
            ErrorReport(String.format("%s-%s：广告错误 %s", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName, errMsg));

            String target = String.format("%s-%s：广告错误 %s", String.valueOf(platform.getConfig().platformId), platform.getConfig().zoneName, errMsg);
            ZYAdAggregate.getLogger().error(target);

            if (ZYAdAggregate.instance().delegate != null) {
                ZYAdAggregate.instance().delegate.onFailToReceiveAd(platform.getConfig(), errorType);
            }
            ZYAdAggregate.instance().sendAnalyticsEvent(platform.getConfig(), ZYAdAggregate.AnalyticsEventType.LoadAdFailed);
        }
    }

    private void ErrorReport(String eiStr)
    {
        // Reads the package name and app version name from the container activity. The report also
        // carries the OS release, device model and the aggregate's SDK version along with the
        // message.
        String pn = _containerActivity.getPackageName();
        String sv = ZYAdAggregate.instance().getSdkVersion();

        PackageInfo packInfo = null;
        try {
            packInfo = this._containerActivity.getPackageManager().getPackageInfo(_containerActivity.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String av = packInfo.versionName;


        String ov = android.os.Build.VERSION.RELEASE;
        String ml = android.os.Build.MODEL;

        // 发送网络请求，将错误信息反馈到服务器
        FormBody formBody = new FormBody.Builder()
                .add("os", "1")
                .add("pn", pn)
                .add("zn", ZYAGUtils.getZyKey())
                .add("av", av)
                .add("sv", sv)
                .add("ei", eiStr)
                .add("ov", ov)
                .add("ml", ml)
                .build();
        Request request = new Request.Builder()
                .url(ZYAGUtils.serverUrl("http://errors.example/ZYErrorReportServer/api/v1/errorReport"))
                .post(formBody)
                .build();
        // The post is sent asynchronously and OkHttp calls back on its own threads. A failed send
        // only prints the stack trace, a non-success code is logged, and the response is closed to
        // release the connection.
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful())
                {
                    Log.i("ZYAG", "Error Report Unexpected Code " + response.code());
                }
                response.close();
            }
        });
    }
}
