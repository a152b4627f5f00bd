package com.nd.android.pandareader.zone;

import android.view.View;

import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

/** A card of the detail page: its link runs as an ndaction in the page. */
class HrefClickListener implements View.OnClickListener {

    private final PyhDetailActivity activity;
    private final String href;

    HrefClickListener(PyhDetailActivity activity, String href) {
        this.activity = activity;
        this.href = href;
    }

    @Override
    public void onClick(View v) {
        NdActionDispatcher.getInstance(activity).dispatch(null, href, null, null, true);
    }
}
