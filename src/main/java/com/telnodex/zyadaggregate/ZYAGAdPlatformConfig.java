package com.telnodex.zyadaggregate;

/**
 * One platform of a zone, as the remote config gives it.
 */
public class ZYAGAdPlatformConfig
{
    public ZYAdAggregate.ZoneType zoneType;
    public String zoneName;
    public int platformId;
    public String appId;
    public String zoneId;
    // 优先级，数值小的在前
    public int priority;
    // 按比例选择时的权重
    public int percentage;
    public boolean enable;
}
