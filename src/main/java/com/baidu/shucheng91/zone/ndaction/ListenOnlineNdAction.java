/*
 * After the base step, builds an OnlineListenHelper from the context, the action and the shop
 * flag. When the static useTextViewer flag is set, it opens TextViewerActivity with the action as
 * "key_entity" and the shop flag as "key_create_ndl". Otherwise it plays through the helper if
 * canListen allows.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.text.TextViewerActivity;

/**
 * TTS播放界面
 */
public class ListenOnlineNdAction extends ReadMetaNdAction {

    @Override
    protected void handleAction(NdAction action, NdActionHandler handler,
                                boolean fromNewBookShop) {
        super.handleAction(action, handler, fromNewBookShop);
        // The helper is created even on the text-viewer path, where it is not used afterwards.
        OnlineListenHelper helper = new OnlineListenHelper(getContext(),
                action, fromNewBookShop);
        if (OnlineListenHelper.useTextViewer) {
            Intent intent = new Intent(getContext(), TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_entity", action);
            bundle.putBoolean("key_create_ndl", fromNewBookShop);

            // Open type 0, and any other type, leaves "key_do_not_show_anim" out of the bundle.
            if (action.getOpenType() == 1
                    || action.getOpenType() == 2) {
                bundle.putString("key_do_not_show_anim", "no");
            }

            intent.putExtras(bundle);
            getContext().startActivity(intent);
        } else {
            if (helper.canListen()) {
                helper.play();
            }
        }
    }
}
