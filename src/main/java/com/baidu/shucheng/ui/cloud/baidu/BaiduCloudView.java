package com.baidu.shucheng.ui.cloud.baidu;

import com.baidu.shucheng.ui.cloud.CloudView;

/** The disk folder screen: a view with the file-type filter panel and its two checks. */
public interface BaiduCloudView<P> extends CloudView<P> {

    void setCheckVisibility(int visibility);

    boolean isTopChecked();

    boolean isBottomChecked();

    void setTopChecked(boolean check);

    void setBottomChecked(boolean check);

    boolean isGroupVisible();

    void setGroupVisibility(int visibility);
}
