/*
 * Binds a tab form's button to its owning MockTabBaseFormView. The views and form captured at
 * construction are passed to onButtonClick on each tap.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity.StyleForm7;

/** Hands a tap on a tab form's button to the form's action (onButtonClick; animate: its icon pulses). */
class MockTabButtonClickListener implements View.OnClickListener {
    final MockTabBaseFormView view;
    final View button;
    final View iconView;
    final boolean animate;
    final TextView countView;
    final StyleForm7 form;

    MockTabButtonClickListener(MockTabBaseFormView view, View button, View iconView, boolean animate, TextView countView,
                               StyleForm7 form) {
        this.view = view;
        this.button = button;
        this.iconView = iconView;
        this.animate = animate;
        this.countView = countView;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        // The clicked view v is not passed on; the captured button is passed instead, along with
        // the icon, count view, animate flag and form.
        view.onButtonClick(button, iconView, animate, countView, form);
    }
}
