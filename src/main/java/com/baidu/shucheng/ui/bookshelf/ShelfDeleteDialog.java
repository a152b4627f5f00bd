/*
 * Shows a confirm dialog for deleting the given books. The confirm button deletes each book
 * through BookshelfManager and then calls onDeleted. The cancel button calls onCancel only.
 */
package com.baidu.shucheng.ui.bookshelf;

import android.app.Activity;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Asks before the picked books are deleted from the shelf and the device. */
public class ShelfDeleteDialog {

    /** Told when the books are gone, or when the user kept them. */
    public interface Callback {
        void onDeleted();

        void onCancel();
    }

    public static void show(Activity activity, List<File> files, final Callback callback) {
        // The list is copied so that later changes to the caller's list change neither the count
        // in the message nor what gets deleted.
        final List<File> picked = new ArrayList<>(files);
        new AlertDialogBuilder.Builder(activity)
                .setTitle(R.string.shelf_delete_title)
                .setMessage(activity.getString(R.string.shelf_delete_message, picked.size()))
                .setPositiveButton(R.string.shelf_delete_confirm, (dialog, which) -> {
                    for (File file : picked) {
                        // Each book is deleted on its own, and onDeleted follows after the loop.
                        BookshelfManager.deleteBook(activity, file, null);
                    }
                    // A null callback is allowed.
                    if (callback != null) {
                        callback.onDeleted();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
