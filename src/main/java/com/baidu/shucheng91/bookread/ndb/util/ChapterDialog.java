/*
 * Shows the chapter names as a single-choice list with the current one preselected, and only while
 * the activity is still open.
 */
package com.baidu.shucheng91.bookread.ndb.util;

import android.app.Activity;
import android.app.AlertDialog;

/** Lists a book's chapters with the current one checked; choosing one answers the listener. */
public class ChapterDialog {
    public interface OnChapterSelectListener {
        void onChapterSelected(int index);
    }

    public static void show(Activity activity, String[] chapters, int current, final OnChapterSelectListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // which is the tapped row's index into chapters. The dialog closes before the listener is
        // told, and with a null listener it simply closes.
        new AlertDialog.Builder(activity).setSingleChoiceItems(chapters, current, (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onChapterSelected(which);
            }
        }).show();
    }
}
