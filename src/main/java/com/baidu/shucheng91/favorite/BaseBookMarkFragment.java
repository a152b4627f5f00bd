package com.baidu.shucheng91.favorite;

import android.content.DialogInterface;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.controller.PageController;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

/**
 * A bookmark page of the favourites screens: the books with bookmarks (BookMarkFragment) or one
 * book's marks (BookMarkListFragment). Reads the bookmark table; the pages act on what it gives.
 */
public abstract class BaseBookMarkFragment extends PageController {

    private ArrayList<BookMarkData> bookMarkList;

    /**
     * The marks of the book with this key (its path or its book id), in reading order; with a name
     * or book id given, those are looked for too. Empty when the table cannot be read.
     */
    public static ArrayList<BookMarkData> queryBookMarks(String bookKey, String bookName, String bookId) {
        BookMarkDao dao = new BookMarkDao();
        try {
            dao.open();
            ArrayList<BookMarkData> marks = dao.query(bookKey, bookId != null ? bookId : bookKey, null);
            if (bookName != null && !bookName.equals(bookKey)) {
                marks.addAll(dao.query(bookName, null, null));
            }
            return marks;
        } catch (Exception e) {
            Logger.printException(e);
            return new ArrayList<>();
        } finally {
            dao.close();
        }
    }

    /** The books that have bookmarks (one entry each, its latest mark), newest first. */
    protected ArrayList<BookMarkData> loadBookmarks() {
        BookMarkDao dao = new BookMarkDao();
        try {
            dao.open();
            return dao.queryBooks();
        } catch (Exception e) {
            Logger.printException(e);
            return new ArrayList<>();
        } finally {
            dao.close();
        }
    }

    /** The marks of one local book. */
    protected ArrayList<BookMarkData> loadBookMarks(String bookName, String bookId) {
        return load(bookName, bookId, null);
    }

    /** The marks of one online book at this address. */
    protected ArrayList<BookMarkData> loadBookMarks(String bookName, String bookId, String url) {
        return load(bookName, bookId, url);
    }

    private static ArrayList<BookMarkData> load(String bookName, String bookId, String url) {
        BookMarkDao dao = new BookMarkDao();
        try {
            dao.open();
            return dao.query(bookName, bookId, url);
        } catch (Exception e) {
            Logger.printException(e);
            return new ArrayList<>();
        } finally {
            dao.close();
        }
    }

    protected void setBookMarkList(ArrayList<BookMarkData> list) {
        bookMarkList = list;
    }

    protected ArrayList<BookMarkData> getBookMarkList() {
        return bookMarkList;
    }

    /**
     * The long-press menu of a book with bookmarks: the first {@code count} of "Open" and "Delete".
     * Open shows its marks, Delete removes them.
     */
    protected void showItemMenu(int count, final BookMarkData data) {
        showMenu(count, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openBookmarkDetail(data);
                } else if (which == 1) {
                    deleteBookmark(data);
                }
            }
        });
    }

    /** The long-press menu of one mark: Open reads the book at the mark, Delete removes it. */
    protected void handleLongPress(int count, final BookMarkData data) {
        showMenu(count, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openBookMark(data);
                } else if (which == 1) {
                    removeBookMark(data);
                }
            }
        });
    }

    private void showMenu(int count, DialogInterface.OnClickListener listener) {
        String[] actions = activity.getResources().getStringArray(R.array.bookmark_item_actions);
        String[] shown = new String[Math.min(count, actions.length)];
        System.arraycopy(actions, 0, shown, 0, shown.length);
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setTitle(R.string.title_bookmark);
        builder.setItems(shown, listener);
        builder.show();
    }

    /** Loads the books with bookmarks again and shows them. */
    public void refreshList() {
    }

    /** Loads the book's marks again and shows them. */
    public void refreshData() {
    }

    @Override
    public void refresh() {
        refreshList();
        refreshData();
    }

    public void updateEmptyState() {
    }

    public void openBookmarkDetail(BookMarkData data) {
    }

    public void openBookMark(BookMarkData data) {
    }

    public void deleteBookmark(BookMarkData data) {
    }

    public void removeBookMark(BookMarkData data) {
    }

    public void saveBookMark(BookMarkData data) {
    }

    public void clearAllBookmarks(BookMarkData parent) {
    }

    public void release() {
    }
}
