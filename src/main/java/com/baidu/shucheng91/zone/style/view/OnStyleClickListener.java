package com.baidu.shucheng91.zone.style.view;

import android.os.Bundle;
import android.view.View;

import com.baidu.netprotocol.NdDataConst.FormStyle;

/**
 * Told when an item of a form is tapped: the form's style, the item's link, the view and the
 * form's state.
 */
public interface OnStyleClickListener {
    void onStyleClick(FormStyle style, String href, View view, Bundle extras);
}
