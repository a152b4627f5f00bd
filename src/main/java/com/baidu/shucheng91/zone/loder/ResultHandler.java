package com.baidu.shucheng91.zone.loder;

import android.app.Activity;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.common.PayItem;
import com.baidu.shucheng91.common.ResultMessage;

import java.util.List;

/**
 * Acts on a purchase answer that needs the user: a short balance opens the answer's first pay
 * item (the recharge page).
 */
public class ResultHandler {

    /** Opens the recharge page of message; finish closes the calling screen afterwards. */
    public static boolean handle(Activity activity, ResultMessage message, boolean finish) {
        if (activity == null || message == null) {
            return false;
        }
        List<PayItem> items = message.getPayItems();
        if (items == null || items.isEmpty() || items.get(0) == null) {
            return false;
        }
        boolean opened = ModuleRouter.openUrl(activity, items.get(0).getUrl());
        if (opened && finish) {
            activity.finish();
        }
        return opened;
    }

    public static boolean open(Activity activity, ResultMessage message, boolean finish) {
        return handle(activity, message, finish);
    }
}
