package com.baidu.shucheng.modularize.common;

import android.app.Activity;
import android.content.Context;

import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.payment.BaseBuyPayment;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens an online book in the reader, at a chapter, the way a store page's link does: through a
 * readonline link ("ndaction:readonline(url)") run by the NdAction dispatcher.
 */
public class BookOpener {

    /**
     * Runs the book's readonline link in the given screen (or the topmost one). The last three
     * arguments are the callers' own and are not used here. False when the link was not run.
     */
    public static boolean openBook(Context context, String bookId, String bookName, String siteId,
                                   String chapterIndex, String from, boolean flag1, boolean flag2) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityStack.getInstance().getTopActivity();
        String link = "ndaction:readonline(" + UrlBuilder.readOnlineParams(bookId, bookName, siteId)
                + "&chapterindex=" + UrlBuilder.encode(chapterIndex) + ")";
        return activity != null && NdActionDispatcher.dispatch(activity, link, bookName, null, null);
    }

    public static boolean readBook(Context context, String bookId, String bookName, String siteId,
                                   String chapterIndex, String from, boolean flag1, boolean flag2) {
        return openBook(context, bookId, bookName, siteId, chapterIndex, from, flag1, flag2);
    }

    public static boolean open(Context context, String bookId, String bookName, String siteId,
                               String chapterIndex, String from, boolean flag1, boolean flag2) {
        return openBook(context, bookId, bookName, siteId, chapterIndex, from, flag1, flag2);
    }

    /**
     * Buys the book through the program's buy dialog (BaseBuyPayment: price, balance, sign-in or
     * recharge when needed). pageType names the asking page in the check; wholeBook: the whole book
     * rather than a chapter; siteId is the callers' own. The callback hears a purchase that went
     * through, or a book that is owned or free already (onPaySuccess with the answer).
     */
    public static void buyBook(Activity activity, String bookId, String bookName, String siteId, int pageType,
                               boolean wholeBook, final BaseBuyPayment.PaymentCallback callback) {
        BaseBuyPayment payment = new BaseBuyPayment(activity, bookId, bookName, null, wholeBook);
        payment.setPageType(pageType);
        payment.setListener(new BaseBuyPayment.BuyListener() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onPaySuccess(result);
                }
            }
        });
        payment.show();
    }

    /** Told whether the books of addToShelf went onto the shelf; called off the main thread. */
    public interface AddCallback {
        void addFailed();

        void addSuccess();
    }

    /**
     * Puts online books (ids and names joined by commas, as a gift lists them) into a folder of
     * the shelf, off the main thread: each gets its entry file in the folder and a shelf record.
     * Fails when no book id is given or the folder cannot be made; siteId and from are the
     * callers' own.
     */
    public static void addToShelf(Context context, final String bookIds, final String bookNames, String siteId,
                                  final String folder, String from, final boolean showToast, final AddCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean added = addBooks(bookIds, bookNames, folder);
                if (showToast) {
                    ToastUtil.post(added ? R.string.gift_added_to_shelf : R.string.gift_add_failed);
                }
                if (callback != null) {
                    if (added) {
                        callback.addSuccess();
                    } else {
                        callback.addFailed();
                    }
                }
            }
        });
    }

    private static boolean addBooks(String bookIds, String bookNames, String folder) {
        String[] ids = bookIds == null ? new String[0] : bookIds.split(",");
        String[] names = bookNames == null ? new String[0] : bookNames.split(",");
        File dir = new File(BookshelfConfig.BASE_DIR, folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        boolean any = false;
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            if (id.isEmpty()) {
                continue;
            }
            String name = i < names.length && !names[i].trim().isEmpty() ? names[i].trim() : id;
            File entry = new File(dir, name + ".ndl");
            NdlFile ndl = new NdlFile();
            ndl.setBookId(id);
            ndl.setBookName(name);
            try (OutputStream out = new FileOutputStream(entry)) {
                out.write(new Gson().toJson(ndl).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return false;
            }
            BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(entry.getAbsolutePath());
            builder.setTitle(name);
            builder.setBookId(id);
            builder.setOnlineRead(true);
            builder.setNewAdded(true);
            BookshelfManager.addItem(builder.build());
            any = true;
        }
        return any;
    }

    /**
     * Opens the daily sign-in page (with its task list) for a signed-in user, telling it where the
     * user came from; a guest is asked to sign in first (SignActivity.start).
     */
    /** The daily sign-in page, from the comic end page's "more" entry. */
    public static void open(Context context) {
        open(context, "comicLastPage");
    }

    public static void open(Context context, String source) {
        com.baidu.shucheng91.zone.personal.SignActivity.start(context, source);
    }

    /** A shelf book was opened (the reader starts it): see open(File, int, String). */
    public static void open(File file, int position) {
        open(file, position, file.getAbsolutePath());
    }

    /**
     * A shelf book was opened: it loses its "new" tag, and when the shelf is sorted newest first
     * (and not locked) it moves from its place to the head of the shelf.
     */
    public static void open(File file, int position, String recordedPath) {
        BookShelfDao.markOpened(recordedPath);
        if (ReaderSettings.getSort() != 1 || ReaderSettings.isLockSort()) {
            return;
        }
        List<File> files = BookshelfManager.getInstance().getShelfFiles();
        if (position > 0 && position < files.size() && files.get(position).equals(file)) {
            files.remove(position);
            files.add(0, file);
            final List<File> order = new ArrayList<>(files);
            ThreadUtils.execute(() -> BookShelfDao.saveOrder(order));
        }
    }
}
