package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;

import com.baidu.shucheng91.network.Downloader;

/**
 * The network choice of a wxentry download: the first entry downloads now, on this network; the
 * others leave it.
 */
class ChoiceListener implements DialogInterface.OnClickListener {

    private final WXEntryNdAction type;
    private final NdAction action;

    ChoiceListener(WXEntryNdAction type, NdAction action) {
        this.type = type;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Downloader.getInstance(type.getContext()).download(action.getParam("res_type"), action.getParam("book_id"),
                    action.getParam("url"));
        }
    }
}
