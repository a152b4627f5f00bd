package com.baidu.shucheng91.zone.ndaction;

import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.bookread.ndb.dispatch.NdbDispatcher;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.softwarecommend.SoftwareCommendService;

/**
 * An autoupgrade link's request: asks the book service whether a newer version of the app exists
 * (it compares the "ver" that every service URL carries); a newer one is downloaded and installed,
 * otherwise the user is told the app is up to date.
 */
class UpgradeCallback implements NdbDispatcher.Request, PullCallback<UpgradeCallback.Version> {

    /** The service's answer. */
    static class Version {
        boolean update;
        String url;
    }

    private Context context;

    UpgradeCallback(AutoUpGradeNdAction type) {
    }

    @Override
    public void open(Context context) {
        this.context = context;
        new NetRequest().pull(UrlBuilder.build("soft/version"), Version.class, this);
    }

    @Override
    public void onPulled(int id, Version result, NetRequest.ResponseInfo info) {
        if (result.update && result.url != null) {
            context.startService(new Intent(context, SoftwareCommendService.class).putExtra("downloadurl", result.url));
        } else {
            ToastUtil.show(R.string.app_up_to_date);
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
    }
}
