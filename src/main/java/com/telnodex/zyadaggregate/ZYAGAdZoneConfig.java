package com.telnodex.zyadaggregate;

import java.util.ArrayList;

/**
 * The platforms of one zone. The aggregate keeps one per zone name and fills it in place when the
 * remote config arrives.
 */
public class ZYAGAdZoneConfig
{
    public ArrayList<ZYAGAdPlatformConfig> platformConfigs = new ArrayList<ZYAGAdPlatformConfig>();
}
