package com.telnodex.zyadaggregate;

import android.view.View;

/**
 * A banner adapter puts its ad in bannerView; the banner zone places that view in its activity.
 */
public abstract class ZYAGAdPlatformBannerAdapter extends ZYAGAdPlatformAdapter
{
    public View bannerView;

    // 是否可以停止自动刷新
    public abstract boolean autoRefreshStoppable();
    // 自动刷新的最小间隔，秒
    public abstract float minAutoRefreshInterval();
}
