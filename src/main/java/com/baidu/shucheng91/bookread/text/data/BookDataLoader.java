package com.baidu.shucheng91.bookread.text.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;

/**
 * Asks, when the reader is left, whether a book from the shelf that was opened but not read at
 * all (progress 0) stays on the shelf. Asked once a book (kept in the "book_data" preferences);
 * mode 0 for an online book, 1 for a file.
 */
public class BookDataLoader {

    /** Off while no reader is open. */
    public static boolean enabled;

    public interface Callback {
        Context getContext();

        boolean isOnline();

        /** The book stays. */
        void onKeep();

        /** The book is to go. */
        void onRemove();

        void onDismiss(boolean isFree);
    }

    private static final String PREFS = "book_data";

    private final String bookId;
    private final int mode;
    private volatile boolean inShelf;

    public BookDataLoader(String bookId, int mode) {
        this.bookId = bookId;
        this.mode = mode;
    }

    /** Looks up (in the background) whether the book is on the shelf. */
    public void load() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                inShelf = BookshelfManager.getInstance().getBookIds().containsKey(bookId);
            }
        });
    }

    public boolean shouldShow(int progress) {
        return enabled && inShelf && progress == 0 && !prefs().getBoolean(bookId, false);
    }

    public void show(Activity activity, final Callback callback) {
        prefs().edit().putBoolean(bookId, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.book_data_keep_message)
                .setPositiveButton(R.string.book_data_keep, (dialog, which) -> callback.onKeep())
                .setNegativeButton(R.string.book_data_remove, (dialog, which) -> callback.onRemove())
                .setOnDismissListener(dialog -> callback.onDismiss(false))
                .show();
    }

    private static SharedPreferences prefs() {
        return com.baidu.shucheng91.ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
