/*
 * Zone that keeps at most one loaded ad. A requesting adapter runs under the timeout timer and,
 * once it reports an ad, replaces the current one, which is unloaded. A failed request is dropped
 * and a new load is scheduled on the main thread. A completed ad is unloaded and the next load
 * starts at once, unless a request is already running.
 */
package com.telnodex.zyadaggregate;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps one ad loaded: asks one platform at a time under the timeout timer, shows the loaded ad
 * on request, and loads again after a failure or a finished ad.
 */
public class ZYAGInterstitialAdZone extends ZYAGAdZone
{
    // 失败后重新加载的间隔，毫秒
    private static final long RELOAD_DELAY = 10000;
    /**
     * Bound to the main looper, so the delayed reload runs on the main thread and not on whichever
     * thread reported the failure.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    @Override
    protected void loadAd(ZYAGAdPlatformConfig config)
    {
        _requestingAdapter = createAdapter(config);
        startTimeoutTimer();
        // No registered platform builds an adapter for this config, so the failure is reported
        // instead of loading.
        if (_requestingAdapter == null)
            onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
        else
            _requestingAdapter.loadAd();
    }

    @Override
    public boolean isAdAvailable()
    {
        return _currentPlatformAdapter != null && ((ZYAGAdPlatformInterstitialAdapter) _currentPlatformAdapter).isAdAvailable();
    }

    @Override
    public void showAd()
    {
        if (isAdAvailable())
        {
            ((ZYAGAdPlatformInterstitialAdapter) _currentPlatformAdapter).showAd();
            onDisplay(_currentPlatformAdapter);
        }
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter platform)
    {
        // Events from any other adapter, such as the current one, pass to super without touching
        // the request.
        if (platform == _requestingAdapter)
        {
            stopTimeoutTimer();
            if (_currentPlatformAdapter != null)
                _currentPlatformAdapter.unload();
            _currentPlatformAdapter = _requestingAdapter;
            _requestingAdapter = null;
        }
        super.onReceiveAd(platform);
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errMsg)
    {
        super.onFailToReceiveAd(platform, errorType, errMsg);
        // 只处理请求中的广告；已展示的广告出错时不重复加载
        if (platform != _requestingAdapter)
            return;
        stopTimeoutTimer();
        if (_requestingAdapter != null)
            _requestingAdapter.unload();
        _requestingAdapter = null;
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when a request began during the delay, for example one that onComplete
                // started.
                if (_requestingAdapter == null)
                    loadAd();
            }
        }, RELOAD_DELAY);
    }

    // 广告播放完成后释放并加载下一个
    @Override
    public void onComplete(ZYAGAdPlatformAdapter platform)
    {
        super.onComplete(platform);
        if (platform != _currentPlatformAdapter)
            return;
        _currentPlatformAdapter.unload();
        _currentPlatformAdapter = null;
        if (_requestingAdapter == null)
            loadAd();
    }
}
