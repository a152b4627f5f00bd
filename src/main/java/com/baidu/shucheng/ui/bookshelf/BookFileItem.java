package com.baidu.shucheng.ui.bookshelf;

import com.baidu.shucheng.ui.bookshelf.cache.ShelfCache;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a shelf row shows about its file: the recorded path, the title, the size, and for a folder
 * (a "selected" row groups books) the paths of its first four books, whose covers it shows.
 */
public class BookFileItem implements BookShelfItemData {
    private static final int FOLDER_COVERS = 4;

    private String path;
    private String title;
    private int type;
    private long size;
    private boolean marked;
    private boolean selected;
    private final List<String> filePaths = new ArrayList<>();

    /** The row data of file, read from the shelf's records (kept in ShelfCache until it is cleared). */
    public static BookFileItem of(File file) {
        String key = file.getAbsolutePath();
        BookFileItem item = ShelfCache.get(key);
        if (item == null) {
            item = new BookFileItem();
            item.path = BookShelfDao.queryBookPath(key);
            String name = BookShelfDao.getName(key);
            item.title = name != null ? name : file.getName();
            item.size = file.length();
            item.marked = BookShelfDao.isOnline(key);
            item.type = BookShelfDao.getType(key);
            item.selected = file.isDirectory();
            if (item.selected) {
                File[] children = file.listFiles(BookShelfDao.getBookFileFilter());
                if (children != null) {
                    for (int i = 0; i < children.length && item.filePaths.size() < FOLDER_COVERS; i++) {
                        if (children[i].isFile()) {
                            item.filePaths.add(children[i].getAbsolutePath());
                        }
                    }
                }
            }
            ShelfCache.put(key, item);
        }
        return item;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The path the shelf recorded for the file (empty when the file has no record). */
    @Override
    public String getPath() {
        return path;
    }

    /** 1 for a book to listen to, else 0. */
    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public boolean isMarked() {
        return marked;
    }

    /** The row is a folder grouping books. */
    public boolean isSelected() {
        return selected;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }
}
