package com.telnodex.zylib;

import java.util.Map;

/**
 * Answer of ZYParamOnline.initParam, on the main thread.
 */
public interface ZYParamCall {
    void paramCallBack(Map<String, String> paramDict);

    void paramErrorCallback(String errorMessage);
}
