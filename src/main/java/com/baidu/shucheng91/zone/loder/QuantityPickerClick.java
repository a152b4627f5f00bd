/*
 * Opens a small dialog for choosing how many chapters to buy when a custom-count offer is tapped.
 * It shows the remaining chapter count from info and keeps the typed number in range with a
 * TextWatcher. Confirmation is left to QuantityConfirmClick, which reads info, itemView and
 * listener from this object.
 */
package com.baidu.shucheng91.zone.loder;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.SaleBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.Utils;

import sdk.core.base.stat.PageStatistics;

final class QuantityPickerClick implements View.OnClickListener {
    final Activity activity;
    final SaleBean.SaleInfo info;
    final View itemView;
    final View.OnClickListener listener;

    QuantityPickerClick(final Activity activity,
                        final SaleBean.SaleInfo info,
                        final View itemView,
                        final View.OnClickListener listener) {
        this.activity = activity;
        this.info = info;
        this.itemView = itemView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this.activity);
        builder.setTitle(R.string.app_name);
        LinearLayout miniBatchBuy = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.mini_batch_buy, null);
        builder.setView(miniBatchBuy);

        TextView allChapter = (TextView) miniBatchBuy.findViewById(R.id.all_chapter_num);
        allChapter.setText(info.getSurplusChpCount() + "章");
        final EditText editText = (EditText) miniBatchBuy.findViewById(R.id.buy_chapter_num_edit);
        // A maxCount of -1 skips the upper limit, and 0 pins the field to "0".
        final long maxCount = info.getSurplusChpCount();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    int input = 0;
                    // Text that is not a number or overflows int leaves input at 0, which the
                    // checks below turn into "1", or "0" when maxCount is 0.
                    try {
                        input = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                    }
                    if (maxCount == 0) {
                        if (input != maxCount || s.length() > 1) {
                            editText.setText(String.valueOf(maxCount));
                        }
                        return;
                    }

                    // Each setText re-enters this method and stops once the text passes every
                    // check. E.g. maxCount 20: "25" becomes "20", "0" or "-3" becomes "1", "007"
                    // becomes "7", and "20" is left alone.
                    if (maxCount != -1 && input > maxCount) {
                        editText.setText(String.valueOf(maxCount));
                    } else if (input < 1) {
                        editText.setText(String.valueOf(1));
                    } else if (!s.toString().equals(String.valueOf(input))) {
                        editText.setText(String.valueOf(input));
                    }
                    // Keeps the cursor at the end after a rewrite.
                    editText.setSelection(editText.length());
                }
            }
        });
        // The confirm listener builds and tags the chosen entry; the cancel listener only hides
        // the keyboard.
        builder.setPositiveButton("确定", new QuantityConfirmClick(this, editText));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftInput(editText);
            }
        });
        AlertDialogBuilder alertDialog = builder.create();
        alertDialog.show();

        PageStatistics.onShow(activity);
    }
}
