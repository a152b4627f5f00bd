/*
 * Shows why a comment was refused as an alert on the given activity. handle returns without a
 * dialog when there is no live activity, no bean or no message; otherwise the bean's link picks
 * the buttons: with no link a single OK closes the dialog, with a link a cancel button sits beside
 * an action button that routes to the link.
 */
package app.reader.base.comment.permission;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.netprotocol.CommentPermissionBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

/**
 * Tells the user why a comment was refused (CommentPermissionBean); with a link, its button opens
 * it (e.g. the phone binding page).
 */
public class CommentPermissionHandler {

    public static void handle(Activity activity, CommentPermissionBean bean) {
        // A finishing activity can no longer host a dialog, and an empty message leaves nothing to
        // explain, so both cases return early.
        if (activity == null || activity.isFinishing() || bean == null || TextUtils.isEmpty(bean.getMsg())) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setMessage(bean.getMsg());
        if (TextUtils.isEmpty(bean.getLink())) {
            builder.setPositiveButton(R.string.ok, null);
        } else {
            builder.setNegativeButton(R.string.cancel, null);
            // The server's button text is used when given; with none, the plain OK label stands
            // in.
            CharSequence text = TextUtils.isEmpty(bean.getBtn_text()) ? activity.getString(R.string.ok) : bean.getBtn_text();
            builder.setPositiveButton(text, (dialog, which) -> ModuleRouter.route(activity, bean.getLink()));
        }
        builder.create().show();
    }
}
