package com.baidu.shucheng.ui.comment;

import android.content.Context;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

/**
 * The list of report reasons (array comment_report_reasons); the chosen one goes to the report.
 */
final class ReportReasons {

    interface Listener {
        void onChosen(String reason);
    }

    private ReportReasons() {
    }

    static void choose(Context context, Listener listener) {
        String[] reasons = context.getResources().getStringArray(R.array.comment_report_reasons);
        new AlertDialogBuilder.Builder(context)
                .setItems(reasons, (dialog, which) -> listener.onChosen(reasons[which]))
                .show();
    }
}
