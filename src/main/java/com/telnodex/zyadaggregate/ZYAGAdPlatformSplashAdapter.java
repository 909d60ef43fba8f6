/*
 * Splash adapters add showing and an availability check to loading.
 */
package com.telnodex.zyadaggregate;

public abstract class ZYAGAdPlatformSplashAdapter extends ZYAGAdPlatformAdapter
{
    public abstract void showAd();
    public abstract boolean isAdAvailable();
}
