package com.baidu.shucheng.ui.cloud.baidu;

import com.baidu.shucheng.ui.cloud.CloudPresenter;

/** The disk folder screen's presenter: a cloud presenter (the filter panel's members are its own). */
public interface BaiduCloudContract extends CloudPresenter {
}
