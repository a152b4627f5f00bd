package com.nd.android.pandareader.setting.util;

import android.view.View;

import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareader.R;

/** More schemes to download: the service offers none, which the screen says. */
class DownloadMoreClickListener implements View.OnClickListener {

    private final SchemeManager manager;

    DownloadMoreClickListener(SchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        ToastUtil.show(R.string.scheme_no_more_download);
    }
}
