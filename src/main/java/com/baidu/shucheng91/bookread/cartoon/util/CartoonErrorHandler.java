package com.baidu.shucheng91.bookread.cartoon.util;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;

/** Tells the reader why the service refused a comic's download or purchase (a toast, any thread). */
public class CartoonErrorHandler {

    public static void handle(int code) {
        switch (code) {
            case 10001:
                ToastUtil.post(R.string.cartoon_error_sign_in);
                break;
            case 10004:
                ToastUtil.post(R.string.cartoon_error_short_of_coins);
                break;
            default:
                ToastUtil.post(R.string.cartoon_error_refused);
                break;
        }
    }

    /** The code as text (a status); text that is no number is a plain refusal. */
    public static void handle(String status) {
        int code;
        try {
            code = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            code = -1;
        }
        handle(code);
    }
}
