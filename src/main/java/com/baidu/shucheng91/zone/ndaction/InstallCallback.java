package com.baidu.shucheng91.zone.ndaction;

import android.content.Context;
import android.content.Intent;

import com.baidu.shucheng91.bookread.ndb.dispatch.NdbDispatcher;
import com.nd.android.pandareader.zone.softwarecommend.SoftwareCommendService;

/**
 * An installsoft link's request: the program at the link's url is downloaded (with a
 * notification) and then handed to the installer.
 */
class InstallCallback implements NdbDispatcher.Request {

    private final NdAction action;

    InstallCallback(InstallSoftNdAction type, NdAction action) {
        this.action = action;
    }

    @Override
    public void open(Context context) {
        if (action != null && action.getUrl().length() > 0) {
            context.startService(new Intent(context, SoftwareCommendService.class).putExtra("downloadurl", action.getUrl()));
        }
    }
}
