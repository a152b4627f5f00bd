package com.baidu.shucheng91.zone;

import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import java.io.File;
import java.util.ArrayList;

/**
 * The shelf's books that came from the online zone (records with a book id), with their kind (2 for
 * a comic, 0 otherwise); load reads them off the main thread and hands them to the callback there.
 */
public class ZoneHelper {

    public interface ZoneCallback {
        void onLoaded(ArrayList<ZoneItem> zoneItems);

        void onError();
    }

    /** One book of the shelf from the zone. */
    public static class ZoneItem {
        public String bookId;
        public String bookName;
        private final int type;

        public ZoneItem(String bookId, String bookName, int type) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public void load(final ZoneCallback callback) {
        ThreadUtils.runInBackground(() -> {
            ArrayList<ZoneItem> items = new ArrayList<>();
            try {
                for (BookFileRecord record : BookShelfDao.getAllBooks()) {
                    String path = record.getPath();
                    if (record.getBookId() == null || record.getBookId().isEmpty() || path == null) {
                        continue;
                    }
                    String name = new File(path).getName();
                    int dot = name.lastIndexOf('.');
                    items.add(new ZoneItem(record.getBookId(), dot > 0 ? name.substring(0, dot) : name,
                            BookFileValidator.isCartoon(path) ? 2 : 0));
                }
            } catch (RuntimeException e) {
                callback.onError();
                return;
            }
            callback.onLoaded(items);
        });
    }
}
