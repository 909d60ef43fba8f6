package com.telnodex.zyadaggregate;

public class ZYAGUtils
{
    // 初始化聚合时传入的 key
    public static String getZyKey()
    {
        return ZYAdAggregate.instance().getKey();
    }

    /**
     * The system property zy.server (e.g. http://127.0.0.1:8321), when set, replaces the scheme
     * and host of a backend URL; unset, the URL is kept as it is.
     */
    public static String serverUrl(String url)
    {
        String server = System.getProperty("zy.server");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }
}
