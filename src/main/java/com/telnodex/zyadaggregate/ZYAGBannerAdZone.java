/*
 * Banner zone: it takes the interstitial zone's loading and adapter replacement, but shows the ad
 * by adding the current adapter's bannerView to the activity's content and switching its
 * visibility. It also remembers whether the game asked to show it.
 */
package com.telnodex.zyadaggregate;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Loads like an interstitial zone; shows the adapter's bannerView at the bottom of its activity
 * and hides it.
 */
public class ZYAGBannerAdZone extends ZYAGInterstitialAdZone
{
    /**
     * The game's last wish, set even before an ad exists, so an ad received later is shown at
     * once.
     */
    private boolean _showing;

    @Override
    public boolean isAdAvailable()
    {
        return _currentPlatformAdapter != null && ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView != null;
    }

    // 显示 banner；广告尚未获取时，获取后再显示
    @Override
    public void showAd()
    {
        _showing = true;
        if (!isAdAvailable())
            return;
        View bannerView = ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView;
        // A view that already has a parent can't be added again, so it is added only on this
        // view's first show.
        if (bannerView.getParent() == null)
            getContainerActivity().addContentView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bannerView.setVisibility(View.VISIBLE);
        onDisplay(_currentPlatformAdapter);
    }

    public void hideAd()
    {
        _showing = false;
        if (isAdAvailable())
            ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter platform)
    {
        // Checked before super, which clears _requestingAdapter when it promotes the adapter;
        // after that call the comparison would no longer match.
        boolean replaced = platform == _requestingAdapter;
        super.onReceiveAd(platform);
        if (replaced && _showing)
            showAd();
    }

    // 关闭按钮：隐藏 banner
    @Override
    public void onSkipped(ZYAGAdPlatformAdapter platform)
    {
        super.onSkipped(platform);
        if (platform == _currentPlatformAdapter)
            hideAd();
    }
}
