/*
 * Base for one platform's ad in one zone: it holds the config it was built for, the delegate it
 * reports to and the activity it works in, while subclasses do the loading and the release.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;

/**
 * Drives one platform's ad for one zone and reports its events to the delegate.
 */
public abstract class ZYAGAdPlatformAdapter
{
    private ZYAGAdPlatformConfig _config;
    /**
     * Receives this adapter's ad events; null until setDelegate is called.
     */
    private IZYAGAdPlatformAdapterDelegate _delegate;
    private Activity _containerActivity;

    // 请求广告
    public abstract void loadAd();
    // 释放广告
    public abstract void unload();

    public ZYAGAdPlatformConfig getConfig()
    {
        return _config;
    }
    public void setConfig(ZYAGAdPlatformConfig config)
    {
        _config = config;
    }
    public IZYAGAdPlatformAdapterDelegate getDelegate()
    {
        return _delegate;
    }
    public void setDelegate(IZYAGAdPlatformAdapterDelegate delegate)
    {
        _delegate = delegate;
    }
    public Activity getContainerActivity()
    {
        return _containerActivity;
    }
    public void setContainerActivity(Activity act)
    {
        _containerActivity = act;
    }
}
