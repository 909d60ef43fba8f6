/*
 * Callbacks an adapter makes to the object set with its setDelegate, each passing the adapter
 * itself so a zone can tell its current adapter from the one it is requesting.
 */
package com.telnodex.zyadaggregate;

/**
 * What an adapter tells its zone about its ad.
 */
public interface IZYAGAdPlatformAdapterDelegate
{
    void onReceiveAd(ZYAGAdPlatformAdapter platform);
    void onDisplay(ZYAGAdPlatformAdapter platform);
    void onClicked(ZYAGAdPlatformAdapter platform);
    void onComplete(ZYAGAdPlatformAdapter platform);
    void onSkipped(ZYAGAdPlatformAdapter platform);
    void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType);
    void onFailToReceiveAd(ZYAGAdPlatformAdapter platform, ZYAdAggregate.ErrorType errorType, String errMsg);
}
