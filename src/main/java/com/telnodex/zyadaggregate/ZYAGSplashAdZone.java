/*
 * Splash zone: it starts the timeout timer on the first load and stops it once an ad arrives.
 * Completion, skip or failure each lead to a single move to the next activity. The activity's
 * pause and resume calls decide whether that move happens now or on resume.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows the opening ad in its activity, then opens the next activity once: when the ad ends, is
 * skipped, fails or times out. When that happens while the activity is paused (the user opened
 * the ad), it waits for the activity to resume.
 */
public class ZYAGSplashAdZone extends ZYAGAdZone
{
    private final Class _nextActivityClass;
    private boolean _paused;
    private boolean _pendingNext;
    private boolean _done;

    public ZYAGSplashAdZone(Class nextActivityClass)
    {
        _nextActivityClass = nextActivityClass;
        // Replaces the inherited timeout for this zone.
        timeout = 5.0f;
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig config)
    {
        _requestingAdapter = createAdapter(config);
        if (_requestingAdapter == null)
            onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
        else
            _requestingAdapter.loadAd();
    }

    // 计时从第一次加载开始；配置未到达时超时也会进入下一页
    @Override
    public void loadAd()
    {
        // After the move to the next activity, no further load starts.
        if (_done)
            return;
        startTimeoutTimer();
        super.loadAd();
    }

    @Override
    public boolean isAdAvailable()
    {
        // Always false, and showAd does nothing, so the game can't show this zone on demand.
        return false;
    }

    @Override
    public void showAd()
    {
    }

    public void onPause()
    {
        _paused = true;
    }

    public void onResume()
    {
        _paused = false;
        if (_pendingNext)
            goNext();
    }

    private void goNext()
    {
        if (_done)
            return;
        if (_paused)
        {
            _pendingNext = true;
            return;
        }
        // Set before unload and finish, so any callback they trigger returns at the first check
        // and the next activity starts only once.
        _done = true;
        stopTimeoutTimer();
        unload();
        Activity activity = getContainerActivity();
        activity.startActivity(new Intent(activity, _nextActivityClass));
        activity.finish();
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter platform)
    {
        // Once an ad is in, the timeout no longer cuts it short; only its end, a skip or a failure
        // moves on.
        stopTimeoutTimer();
        super.onReceiveAd(platform);
    }

    @Override
    public void onComplete(ZYAGAdPlatformAdapter platform)
    {
        super.onComplete(platform);
        goNext();
    }

    @Override
    public void onSkipped(ZYAGAdPlatformAdapter platform)
    {
        super.onSkipped(platform);
        goNext();
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errMsg)
    {
        super.onFailToReceiveAd(platform, errorType, errMsg);
        goNext();
    }
}
