/*
 * Static entry points for the game. They register the two Tencent platforms, build a zone of the
 * requested kind for each zone name and keep it in a static map, then forward show, hide,
 * availability and pause/resume calls by name. Calls for an unknown name do nothing. Banner,
 * splash and video lifecycle calls check the zone's kind and do nothing on a mismatch, while
 * showInterstitial, showVideo and isVideoAvalible accept any zone.
 */
package com.telnodex.zyadaggregate.thirdparty;

import android.app.Activity;

import com.telnodex.zyadaggregate.ZYAGAdZone;
import com.telnodex.zyadaggregate.ZYAGBannerAdZone;
import com.telnodex.zyadaggregate.ZYAGInterstitialAdZone;
import com.telnodex.zyadaggregate.ZYAGSplashAdZone;
import com.telnodex.zyadaggregate.ZYAGVideoAdZone;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformNativeTencent;
import com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformTencent;

import java.util.HashMap;

/**
 * The game's entry to the aggregate: registers the platforms and keeps one zone per zone name.
 */
public class ZYAGInitializer {
    /**
     * One zone per name; a later init under the same name replaces the entry.
     */
    private static final HashMap<String, ZYAGAdZone> zones = new HashMap<String, ZYAGAdZone>();

    /**
     * createPlatformAdapter finds only platforms registered at that moment, so call this before
     * any zone loads.
     */
    public static void registerPlatforms(Activity activity) {
        ZYAdAggregate.instance().registerPlatform(ZYAGAdPlatformTencent.instance(), activity);
        ZYAdAggregate.instance().registerPlatform(ZYAGAdPlatformNativeTencent.instance(), activity);
    }

    // 建立广告位并开始加载；同名的旧广告位被释放
    private static void initZone(String zoneName, ZYAGAdZone zone, Activity activity) {
        // This is the shared per-name config, so a zone made before the remote config arrives sees
        // its platforms once applyConfig fills this object.
        zone.zoneConfig = ZYAdAggregate.instance().getZoneConfig(zoneName);
        zone.setContainerActivity(activity);
        // The old zone is unloaded only after the new one takes its place, and the new zone loads
        // last, once its config and activity are set.
        ZYAGAdZone old = zones.put(zoneName, zone);
        if (old != null) {
            old.unload();
        }
        zone.loadAd();
    }

    public static void showSplash(String zoneName, Activity activity, Class nextActivityClass) {
        initZone(zoneName, new ZYAGSplashAdZone(nextActivityClass), activity);
    }

    public static void splashOnPause(String zoneName) {
        // Call from the splash activity's own pause and resume, so the move to the next activity
        // waits while the user is away.
        if (zones.get(zoneName) instanceof ZYAGSplashAdZone) {
            ((ZYAGSplashAdZone) zones.get(zoneName)).onPause();
        }
    }

    public static void splashOnResume(String zoneName) {
        if (zones.get(zoneName) instanceof ZYAGSplashAdZone) {
            ((ZYAGSplashAdZone) zones.get(zoneName)).onResume();
        }
    }

    public static void initBanner(String zoneName, Activity activity) {
        initZone(zoneName, new ZYAGBannerAdZone(), activity);
    }

    public static void showBannner(String zoneName) {
        if (zones.get(zoneName) instanceof ZYAGBannerAdZone) {
            zones.get(zoneName).showAd();
        }
    }

    public static void hideBanner(String zoneName) {
        if (zones.get(zoneName) instanceof ZYAGBannerAdZone) {
            ((ZYAGBannerAdZone) zones.get(zoneName)).hideAd();
        }
    }

    public static void initInterstitial(String zoneName, Activity activity) {
        initZone(zoneName, new ZYAGInterstitialAdZone(), activity);
    }

    public static void showInterstitial(String zoneName) {
        // Any zone under this name is accepted; a splash zone ignores the call.
        if (zones.get(zoneName) != null) {
            zones.get(zoneName).showAd();
        }
    }

    public static void initVideo(String zoneName, Activity activity) {
        initZone(zoneName, new ZYAGVideoAdZone(), activity);
    }

    public static void showVideo(String zoneName) {
        if (zones.get(zoneName) != null) {
            zones.get(zoneName).showAd();
        }
    }

    public static boolean isVideoAvalible(String zoneName) {
        // Works for any zone kind; for a banner zone it means a bannerView exists.
        return zones.get(zoneName) != null && zones.get(zoneName).isAdAvailable();
    }

    public static void videoOnPause(String zoneName) {
        if (zones.get(zoneName) instanceof ZYAGVideoAdZone) {
            ((ZYAGVideoAdZone) zones.get(zoneName)).onPause();
        }
    }

    public static void videoOnResume(String zoneName) {
        if (zones.get(zoneName) instanceof ZYAGVideoAdZone) {
            ((ZYAGVideoAdZone) zones.get(zoneName)).onResume();
        }
    }
}
