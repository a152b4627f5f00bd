package com.baidu.shucheng91.share;

/**
 * Screen hooks of sharing: a share that finished while the screen was away reports its message
 * when the screen comes back.
 */
public class ShareManager {

    public static void onActivityResume() {
        MessageDialog.showPendingDialog();
    }
}
