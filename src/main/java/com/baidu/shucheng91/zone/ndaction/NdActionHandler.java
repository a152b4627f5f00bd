package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.pandareader.engine.layout.page.PageInfo;
import com.baidu.shucheng.ui.bookshelf.db.BookInfoRecord;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.Utils;

/**
 * Carries the handlers' messages back to the screen that dispatched them: 3101 reloads the screen,
 * 3102 (a book is being opened) takes its waiting view down, 4501 shows the text in msg.obj.
 * The reader's handler also holds the link an online book was opened with (its book, site and
 * chapter) and the action that waits until the reader may run it.
 */
public class NdActionHandler extends Handler {

    public static final int MSG_RELOAD = 3101;
    public static final int MSG_OPEN_BOOK = 3102;
    public static final int MSG_MESSAGE = 4501;
    /** Chapters on one page of an online book's catalogue. */
    private static final int CATALOG_PAGE_SIZE = 20;

    private final Activity activity;
    private NdAction action;
    private NdAction pendingAction;
    private String bookId;
    private int chapterIndex;
    private boolean inShelf;
    private boolean busy;
    private PageInfo pageInfo;

    public NdActionHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** The reader's handler of an online book opened by its link; createNdl: the book has no .ndl yet. */
    public NdActionHandler(Activity activity, NdAction action, boolean createNdl) {
        this(activity);
        this.action = action;
        this.pendingAction = action;
        if (action != null) {
            bookId = action.getParam("bookid") != null ? action.getParam("bookid") : action.getParam("id");
            chapterIndex = Utils.parseInt(action.getChapterIndex(), 0);
        }
        refreshState();
    }

    /** The reader has the link it reads the book through. */
    public boolean isReady() {
        return action != null;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
        refreshState();
    }

    /** Reads again whether the book is on the shelf (a shelf record whose state is not 1, off the shelf). */
    public void refreshState() {
        BookInfoRecord record = bookId != null ? BookShelfDao.getBookInfo(bookId) : null;
        inShelf = record != null && record.getStatus() != 1;
    }

    public boolean isInShelf(String bookId) {
        if (bookId != null && !bookId.equals(this.bookId)) {
            setBookId(bookId);
        }
        return inShelf;
    }

    /** An action is being run. */
    public boolean isBusy() {
        return busy;
    }

    /** The action that waits to be run (at first the link the book was opened with). */
    public NdAction getPendingAction() {
        return pendingAction;
    }

    /** Runs the action in the reader's screen; it is no longer pending. */
    public void performAction(NdAction target) {
        if (target == null || activity == null) {
            return;
        }
        busy = true;
        try {
            pendingAction = null;
            NdAction.execute(activity, target.toString());
        } finally {
            busy = false;
        }
    }

    /** The chapter the reader is at (its place in the book's catalogue). */
    public void setChapter(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPosition() {
        return chapterIndex;
    }

    /** The catalogue page the reader's chapter was found on, if one was made. */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /** The catalogue page (of 20 chapters, from 1) that holds the reader's chapter. */
    public PageInfo createPageInfo() {
        pageInfo = new PageInfo(chapterIndex / CATALOG_PAGE_SIZE + 1, CATALOG_PAGE_SIZE, 0, 0);
        return pageInfo;
    }

    /** The site the link names ("siteid"). */
    public String getSourceId() {
        return action != null ? action.getParam("siteid") : null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_RELOAD:
                activity.recreate();
                break;
            case MSG_OPEN_BOOK:
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideWaiting();
                }
                break;
            case MSG_MESSAGE:
                if (msg.obj != null) {
                    Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
