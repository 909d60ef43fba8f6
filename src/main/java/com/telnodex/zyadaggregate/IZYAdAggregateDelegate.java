package com.telnodex.zyadaggregate;

/**
 * What the aggregate tells the game: the remote config and each zone's ad events.
 */
public interface IZYAdAggregateDelegate
{
    void onRefreshRemoteConfigSucccess();
    void onRefreshRemoteConfigFailed(String error);
    void onAdRequest(ZYAGAdPlatformConfig config);
    void onAdReceived(ZYAGAdPlatformConfig config);
    void onAdDisplay(ZYAGAdPlatformConfig config);
    void onAdClick(ZYAGAdPlatformConfig config);
    void onAdComplete(ZYAGAdPlatformConfig config);
    void onAdSkipped(ZYAGAdPlatformConfig config);
    void onFailToReceiveAd(ZYAGAdPlatformConfig config, ZYAdAggregate.ErrorType errorType);
}
