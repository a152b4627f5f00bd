/*
 * Routes a tapped store item by its link: an href that NdAction can parse goes to the store's
 * action dispatcher, and any other href starts StyleActivity with the link as its "url" extra.
 */
package com.nd.android.pandareader.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.zone.StyleActivity;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.style.view.OnStyleClickListener;

/** A tapped store item: an ndaction runs in the store, a page link opens in a style screen. */
class StyleClickListener implements OnStyleClickListener {

    private final BookStoreActivity activity;

    StyleClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStyleClick(NdDataConst.FormStyle style, String href, View view, Bundle extras) {
        // A null or empty href does nothing, so an item without a link stays inert.
        if (TextUtils.isEmpty(href)) {
            return;
        }
        // A null result from NdAction.parse is the only test that marks a plain page link.
        if (NdAction.parse(href) != null) {
            BookStoreActivity.dispatchAction(activity, href);
        } else {
            activity.startActivity(new Intent(activity, StyleActivity.class).putExtra("url", href));
        }
    }
}
