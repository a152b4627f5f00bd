// Stand-in for the Baidu OAuth SDK's dialog listener (com.baidu.api.BaiduDialog.BaiduDialogListener),
// which is not served: the sign-in result of Baidu.authorize.
package com.baidu.api;

import android.os.Bundle;

public class BaiduDialog {

    public interface BaiduDialogListener {
        void onComplete(Bundle values);

        void onCancel();
    }
}
