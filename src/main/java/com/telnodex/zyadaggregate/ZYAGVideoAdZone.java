package com.telnodex.zyadaggregate;

/**
 * The reward video zone: loads like an interstitial zone, but after a video ends while the game
 * is paused, its next load waits for the game to resume.
 */
public class ZYAGVideoAdZone extends ZYAGInterstitialAdZone
{
    private boolean _paused;
    private boolean _reloadOnResume;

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
        if (_reloadOnResume)
        {
            _reloadOnResume = false;
            super.reload();
        }
    }

    @Override
    protected void reload()
    {
        if (_paused)
            _reloadOnResume = true;
        else
            super.reload();
    }
}
