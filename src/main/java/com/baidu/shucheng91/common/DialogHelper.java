/*
 * Shows small confirm and message popups over an activity. The two confirm methods post their work
 * to the UI thread and re-check the activity there, so they may be called from any thread. The
 * three wrapper methods route to the same network confirm.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.nd.android.pandareader.R;

public class DialogHelper {

    /**
     * A null activity returns at once without posting anything.
     */
    public static void showConfirm(Activity activity, final DialogInterface.OnClickListener onConfirm, final DialogInterface.OnClickListener onCancel) {
        if (activity == null) {
            return;
        }
        // The activity may finish before the posted runnable runs, hence the second isFinishing
        // check inside it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                    builder.setTitle(R.string.network_confirm_title);
                    builder.setMessage(R.string.network_confirm_message);
                    builder.setPositiveButton(R.string.network_confirm_continue, onConfirm);
                    builder.setNegativeButton(R.string.download_cancel, onCancel);
                    builder.show();
                }
            }
        });
    }

    /** = showConfirm (the comic download pop-up asks it before a download off Wi-Fi). */
    public static void showConfirmDialog(Activity activity, DialogInterface.OnClickListener onConfirm,
                                         DialogInterface.OnClickListener onCancel) {
        showConfirm(activity, onConfirm, onCancel);
    }

    /** = showConfirm (asked before a download off Wi-Fi). */
    public static void showNetworkConfirm(Activity activity, DialogInterface.OnClickListener onConfirm,
                                          DialogInterface.OnClickListener onCancel) {
        showConfirm(activity, onConfirm, onCancel);
    }

    /** = showConfirm (asked before an ad's download off Wi-Fi). */
    public static void showDownloadConfirmDialog(Activity activity, DialogInterface.OnClickListener onConfirm,
                                                 DialogInterface.OnClickListener onCancel) {
        showConfirm(activity, onConfirm, onCancel);
    }

    public static void showNamedConfirm(Activity activity, String name, final DialogInterface.OnClickListener onConfirm, final DialogInterface.OnClickListener onCancel) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                    builder.setTitle(2131624697);
                    // The message resource is formatted with the name, or with a fixed fallback
                    // label when name is null or empty.
                    builder.setMessage(activity.getString(2131623988, DialogHelper.nameOrDefault(name)));
                    builder.setPositiveButton(R.string.network_confirm_continue, onConfirm);
                    builder.setNegativeButton(R.string.download_cancel, onCancel);
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Null and empty both fall back to the fixed label; any other string, even one of only spaces,
     * is used as given.
     */
    private static String nameOrDefault(String name) {
        return TextUtils.isEmpty(name) ? "该App" : name;
    }


    /** Tells that the file at path cannot be read (a toast: the screen that asked is closing). */
    public static void showFileError(Activity activity, String message, String path) {
        // The path goes on a second line only when it is non-empty: for message Cannot open and
        // path /a.txt, the toast reads Cannot open, then a line break, then /a.txt.
        ToastUtil.showToast(TextUtils.isEmpty(path) ? message : message + "\n" + path);
    }

    /** Shows a message with an OK button over the screen. */
    public static void showMessage(Activity activity, String message) {
        // A null or finishing activity gets nothing. Unlike the confirms, this runs on the calling
        // thread, so it has to be called on the UI thread.
        if (activity != null && !activity.isFinishing()) {
            new android.app.AlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
