package com.baidu.shucheng91.zone.loder;

import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

/** Told whether the batch-buy dialog's offers arrived (onSuccess) or not (onFailure: code and text). */
public interface SaleCallback {

    void onSuccess(AlertDialogBuilder dialog);

    void onFailure(AlertDialogBuilder dialog, int code, String desc);
}
