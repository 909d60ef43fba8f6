/*
 * Base for native-ad adapters: subclasses supply the title, description, icon URL and image URLs.
 * display, click and complete each forward the matching event to the adapter's delegate. display
 * does not use the container view here, so a subclass that draws the ad overrides it.
 */
package com.telnodex.zyadaggregate;

import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ZYAGAdPlatformNativeAdapter extends ZYAGAdPlatformAdapter
{
    // 获取广告单元数据
    // 该广告的文字标题
    abstract public String getAdTitle();
    // 该广告的文字描述
    abstract public String getAdDescription();
    // 该广告的图标
    abstract public String getIconUrl();
    // 该广告的主展示图url列表
    abstract public ArrayList<String> getImageUrls();

    // 广告展示，由原生广告承载者调用
    public void display(ViewGroup containerView)
    {
        getDelegate().onDisplay(this);
    }
    // 广告点击。通常由原生广告展示View调用。
    public void click()
    {
        getDelegate().onClicked(this);
    }
    // 完成广告的整个过程
    public void complete()
    {
        getDelegate().onComplete(this);
    }
}
