package com.telnodex.zyadaggregate;

/**
 * The reward video zone: loads like an interstitial zone, but while the game is paused its next
 * load waits for the game to resume.
 */
public class ZYAGVideoAdZone extends ZYAGInterstitialAdZone
{
    private boolean _paused;
    private boolean _loadOnResume;

    @Override
    public boolean isAdAvailable()
    {
        return _currentPlatformAdapter != null && ((ZYAGAdPlatformVideoAdapter) _currentPlatformAdapter).isAdAvailable();
    }

    @Override
    public void showAd()
    {
        if (isAdAvailable())
        {
            ((ZYAGAdPlatformVideoAdapter) _currentPlatformAdapter).showAd();
            onDisplay(_currentPlatformAdapter);
        }
    }

    public void onPause()
    {
        _paused = true;
    }

    public void onResume()
    {
        _paused = false;
        if (_loadOnResume)
        {
            _loadOnResume = false;
            loadAd();
        }
    }

    @Override
    public void loadAd()
    {
        if (_paused)
            _loadOnResume = true;
        else
            super.loadAd();
    }
}
