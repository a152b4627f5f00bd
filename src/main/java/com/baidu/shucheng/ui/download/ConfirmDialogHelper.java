/*
 * Puts a download action behind a confirmation dialog, shown only while
 * NetworkUtils.isWifiConnected reports false and the prompt has not been suppressed. Choosing the
 * positive button suppresses the prompt for the rest of the process, because the flag is static
 * and nothing here resets it.
 */
package com.baidu.shucheng.ui.download;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;

/**
 * 下载确认对话框。
 */
public class ConfirmDialogHelper {

    /**
     * Process-wide flag. Once it is set, shouldConfirm returns false whatever the network state.
     */
    private static boolean suppressed = false;

    public static boolean shouldConfirm() {
        return !suppressed && !NetworkUtils.isWifiConnected();
    }

    public static void suppressConfirm() {
        suppressed = true;
    }

    public static void show(Context context, DialogInterface.OnClickListener confirmed) {
        confirm(context, confirmed);
    }

    public static void confirm(Context context, DialogInterface.OnClickListener confirmed) {
        confirm(context, ApplicationInit.baseContext.getString(R.string.download_wifi_confirm), confirmed);
    }

    public static void confirm(Context context, String message, DialogInterface.OnClickListener confirmed) {
        // A null listener makes the whole call do nothing, so no dialog appears either.
        if (confirmed == null) {
            return;
        }
        if (shouldConfirm()) {
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
            builder.setTitle(R.string.suggestion);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.only_download_wifi, (dialog, which) -> {
                ConfirmDialogHelper.suppressConfirm();
                confirmed.onClick(dialog, which);
            });
            builder.setNegativeButton(R.string.action_cancel, null);
            builder.show();
        } else {
            // Without a dialog the listener runs at once with a null dialog and which set to 0, so
            // listeners must not rely on either argument.
            confirmed.onClick(null, 0);
        }
    }
}
