/*
 * Describes one ad network to the aggregate. Subclasses give its id, names and SDK version, and
 * list its adapter classes. getAdapterClass maps a zone type to the adapter class that serves it.
 * The map is built from getAdapterClasses on the first lookup and then kept in _adapterClasses, so
 * later changes to that list are not seen.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ZYAGAdPlatform
{
    // 广告平台类型ID
    abstract public int typeId();

    // 广告平台类型名称
    abstract public String typeEnumName();

    // 用于数据分析的广告平台名称
    abstract public String analyticsName();

    // 当前版本
    abstract public String sdkVersion();

    // 该广告平台具备的广告形式和对应Adapter类型
    protected HashMap<ZYAdAggregate.ZoneType, Class> _adapterClasses;
    abstract public ArrayList<Class> getAdapterClasses();
    public Class getAdapterClass(ZYAdAggregate.ZoneType type)
    {
        if (_adapterClasses == null)
        {
            _adapterClasses = new HashMap<ZYAdAggregate.ZoneType, Class>();

            ArrayList<Class> adapterClasses = getAdapterClasses();
            for (Class mc : adapterClasses)
            {
                // Each class is filed under the first base type it extends, checked in the order
                // banner, interstitial, splash, video, native. A later class of the same kind
                // replaces an earlier one, and a class matching none is dropped.
                if (ZYAGAdPlatformBannerAdapter.class.isAssignableFrom(mc))
                    _adapterClasses.put(ZYAdAggregate.ZoneType.Banner, mc);
                else if (ZYAGAdPlatformInterstitialAdapter.class.isAssignableFrom(mc))
                    _adapterClasses.put(ZYAdAggregate.ZoneType.Interstitial, mc);
                else if (ZYAGAdPlatformSplashAdapter.class.isAssignableFrom(mc))
                    _adapterClasses.put(ZYAdAggregate.ZoneType.Splash, mc);
                else if (ZYAGAdPlatformVideoAdapter.class.isAssignableFrom(mc))
                    _adapterClasses.put(ZYAdAggregate.ZoneType.Video, mc);
                else if (ZYAGAdPlatformNativeAdapter.class.isAssignableFrom(mc))
                    _adapterClasses.put(ZYAdAggregate.ZoneType.Native, mc);
            }
        }

        // Null when the platform lists no adapter for that zone type.
        return _adapterClasses.get(type);
    }

    // 广告平台注册到广告聚合中时被调用
    public void onRegisted(Activity act)
    {

    }
}
