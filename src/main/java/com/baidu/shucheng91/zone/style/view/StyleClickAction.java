/*
 * Forwards a tap on a style item to the owning SuperStyleView's click listener with the item's
 * link and the owner's extras.
 */
package com.baidu.shucheng91.zone.style.view;

import android.view.View;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.NdDataConst;

/** A tap on a style item: its link goes to the style view's click listener. */
class StyleClickAction implements View.OnClickListener {
    private final SuperStyleView owner;
    private final StyleForm form;
    private final NdDataConst.FormStyle style;
    private final View view;

    StyleClickAction(SuperStyleView owner, StyleForm form, NdDataConst.FormStyle style, View view) {
        this.owner = owner;
        this.form = form;
        this.style = style;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The owner's listener and extras are read at tap time, so a listener set after
        // construction is used. A null form sends a null link.
        if (owner.styleClickListener != null) {
            owner.styleClickListener.onStyleClick(style, form != null ? form.getMotionUrl() : null, view, owner.extras);
        }
    }
}
