package com.baidu.shucheng91.zone.style.view;

import android.os.Bundle;
import android.view.View;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.NdDataConst;

/**
 * A tap on a form's item: the form's own listener first, then the item's link goes to the style
 * click listener with the given args (else the form's extras). active marks a click the form
 * performs itself.
 */
class FormClickListener implements View.OnClickListener {
    private final FormView formView;
    private final View view;
    private final NdDataConst.FormStyle style;
    private final StyleForm form;
    private final Bundle args;
    private final View.OnClickListener listener;
    private final boolean active;

    FormClickListener(FormView formView, View view, NdDataConst.FormStyle style, StyleForm form, Bundle args, View.OnClickListener listener) {
        this(formView, view, style, form, args, listener, false);
    }

    FormClickListener(FormView formView, View view, NdDataConst.FormStyle style, StyleForm form, Bundle args, View.OnClickListener listener,
            boolean active) {
        this.formView = formView;
        this.view = view;
        this.style = style;
        this.form = form;
        this.args = args;
        this.listener = listener;
        this.active = active;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        if (formView.styleClickListener != null) {
            formView.styleClickListener.onStyleClick(style, form != null ? form.getMotionUrl() : null, view, args != null ? args : formView.extras);
        }
    }
}
