package com.baidu.shucheng.ui.main;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;

import android.content.Context;

/** Tells the reader that a book's update remind is on. */
public class RemindHelper {

    public static void onRemindEnabled(Context context) {
        ToastUtil.show(R.string.remind_enabled);
    }
}
