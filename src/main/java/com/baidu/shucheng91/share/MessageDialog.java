/*
 * Shows one queued share message in a themed dialog over the top activity. Share code queues a
 * message through the static hasShareMessage, shareMessage and shareStatType fields.
 * showPendingDialog consumes the flag, opens a dialog on the activity ActivityStack reports as
 * top, and fills in the text. Only one such dialog is open at a time, since currentDialog stays
 * set until its dismiss listener clears it. Dismissing it also finishes a TROChapterActivity that
 * is then on top.
 */
package com.baidu.shucheng91.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.baidu.shucheng91.R;

@SuppressLint("Instantiatable")
public class MessageDialog extends Dialog {
    /**
     * The pending share message (and the share statistics type) that showPendingDialog shows; the
     * older share menu kept them, the share helpers set them.
     */
    public static boolean hasShareMessage = false;
    public static String shareMessage;
    public static int shareStatType;
    private TextView messageView;
    private Button confirmButton;
    /**
     * Set by showPendingDialog and cleared only in its dismiss listener; while it is non-null,
     * further pending messages wait.
     */
    private static MessageDialog currentDialog;

    @SuppressLint("Instantiatable")
    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_message);
        messageView = findViewById(R.id.message);
        confirmButton = findViewById(R.id.message_dialog_confirm);
        // The confirm button only dismisses, which then runs the dismiss listener that
        // showPendingDialog attaches.
        confirmButton.setOnClickListener(new DismissClickListener());
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping clears the shown message, but keeps one queued while this dialog was open.
        if (!hasShareMessage) {
            shareMessage = null;
        }
    }

    /**
     * Ignores null; until onCreate has run messageView is null and the text is silently dropped,
     * so the dialog must be shown first.
     */
    public void setMessage(String message) {
        if (null == message) return;
        if (null != messageView && null != message) {
            messageView.setText(message);
        }
    }

    /** Takes down the pending-message dialog if it is up. */
    public static void dismissAll() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    public static void showPendingDialog() {
        if (!hasShareMessage) return;
        if (null != currentDialog) {
            // 之前有个弹窗未关闭
            return;
        }
        // Cleared before the dialog opens, so a message queued while it is up sets the flag again
        // and onStop then keeps shareMessage for the next call.
        hasShareMessage = false;
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        currentDialog = new MessageDialog(topActivity, R.style.MessageDialogTheme);
        String message = shareMessage;
        if (null == message) {
            message = topActivity.getString(R.string.share_message_default);
        }
        // show runs onCreate, which finds messageView; calling setMessage before this line would
        // drop the text.
        currentDialog.show();
        currentDialog.setMessage(message);
        currentDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Looks up the top activity again at dismiss time, since it may differ from the
                // one the dialog was opened on.
                BaseActivity topActivity = ActivityStack.getInstance().getTopActivity();
                if (null != topActivity && null != topActivity && topActivity instanceof TROChapterActivity) {
                    topActivity.finish();
                }
                // Releases the one-dialog guard so the next showPendingDialog can open a dialog.
                currentDialog = null;
            }
        });
    }

    class DismissClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MessageDialog.this.dismiss();
        }

        @Override
        public void onClick(View v) {
            MessageDialog.this.dismiss();
        }
    }

}
