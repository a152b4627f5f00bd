/*
 * Handles the confirm button of the count dialog opened by QuantityPickerClick. It logs which
 * button label was pressed, hides the keyboard, and passes the item view, tagged with the chosen
 * count, to the grid's click listener.
 */
package com.baidu.shucheng91.zone.loder;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netprotocol.SaleBean;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;

import cn.computron.stat.Analytics;

class QuantityConfirmClick implements DialogInterface.OnClickListener {
    /**
     * The picker supplies the entry, the item view and the listener; text is the count field.
     */
    final QuantityPickerClick picker;
    final EditText text;

    QuantityConfirmClick(QuantityPickerClick picker, EditText text) {
        this.picker = picker;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event is chosen by the pressed button's label, buy or recharge; any other label logs
        // nothing.
        if (dialog instanceof AlertDialogBuilder) {
            AlertDialogBuilder builder = (AlertDialogBuilder) dialog;
            TextView button = builder.getButton(which);
            if (button != null) {
                Context context = ApplicationInit.baseContext;
                String txt = button.getText().toString();
                if (context.getString(R.string.batch_buy_footer_button_txt_buy).equals(txt)) {
                    Analytics.onEvent(context, "confirmBuyPopup_confirmBuyBtn_click");
                } else if (context.getString(R.string.batch_buy_footer_button_txt_recharge).equals(txt)) {
                    Analytics.onEvent(context, "confirmBuyPopup_rechargeBtn_click");
                }
            }
        }
        Utils.hideSoftInput(this.text);
        String str = text.getText().toString();
        // The TextWatcher in QuantityPickerClick skips empty text, so a blank field arrives here
        // and is read as one chapter.
        if (TextUtils.isEmpty(str)) {
            str = "1";
        }

        // Each confirm tags a copy of the entry whose href is the entry's own href plus the count,
        // so the listener reads the chosen count and the entry keeps its base href.
        SaleBean.SaleInfo chosen = new SaleBean.SaleInfo(picker.info);
        chosen.setHref(picker.info.getHref() + str);
        picker.itemView.setTag(chosen);
        picker.listener.onClick(picker.itemView);
    }
}
