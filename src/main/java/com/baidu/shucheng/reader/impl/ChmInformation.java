/*
 * Presents a CHM file as a list of chapters. A catalog, built once from ChmParser, supplies the
 * chapter count and the entries that are resolved into LocalChapter objects. getChapter,
 * getSettings and setListener each call ensureLoaded first, and onDestroy closes the parser after
 * the base marks the book closed. Content always loads as text.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.ChapterPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.chm.catalog.ChmCatalogFactory;
import com.baidu.shucheng91.bookread.chm.catalog.model.ChmCatalog;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmParser;

import java.io.IOException;

class ChmInformation extends AbstractBookInformation {
    /**
     * Built on the first ensureLoaded call and reused for the object's lifetime.
     */
    private ChmCatalog catalog;

    private void ensureLoaded() {
        // The parser is opened on every call, but the catalog is built only the first time.
        ChmParser parser = ChmParser.open(getCoverUrl());
        if (catalog == null) {
            catalog = ChmCatalogFactory.createCatalog(parser);
        }
    }

    @Override
    public ChapterInfo getChapter(int index) {
        ensureLoaded();

        // Valid indices run from 0 to count − 1; with 10 entries, index 10 or −1 raises
        // ChapterCountException.
        if (index < 0 || catalog.getCount() <= index) {
            throw new ChapterCountException(getBookName(), getBookPath(), catalog.getCount(), index);
        }

        CHMIndex chm = catalog.getIndex(index);
        if (chm != null) {
            String path = chm.getPath();
            if (!TextUtils.isEmpty(path)) {
                try {
                    // Catalog paths may contain backslashes; they become forward slashes before
                    // the parser resolves them.
                    String item = ChmParser.open(getCoverUrl()).resolvePath(path.replace('\\', '/'));
                    LocalChapter info = new LocalChapter(this, index, item);
                    info.setChapterName(chm.getName());
                    return info;
                } catch (IOException e) {
                    // A resolve failure is only logged, and the method falls through to return
                    // null, as it does for an entry with no path.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public PageSource getSettings() {
        ensureLoaded();
        // The page source starts at the chapter index and position saved in the progress.
        return new ChapterPageSource(this, catalog.getCount(), getProgress().getChapterIndex(), getProgress().getPosition());
    }

    @Override
    public BookType loadContent() throws ReaderMessageException {
        return BookType.TEXT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChmParser.close();
    }

    public static final Parcelable.Creator<ChmInformation> CREATOR = new Parcelable.Creator<ChmInformation>() {
        @Override
        public ChmInformation createFromParcel(Parcel in) {
            return new ChmInformation(in);
        }

        @Override
        public ChmInformation[] newArray(int size) {
            return new ChmInformation[size];
        }
    };

    ChmInformation() {
    }

    private ChmInformation(Parcel in) {
        super(in);
    }

    @Override
    public void setListener(Listener listener) {
        ensureLoaded();
        // Reports every catalog entry in order, passing null for entries without a path or whose
        // resolution failed.
        for (int i = 0; i < catalog.getCount(); i++) {
            listener.onPageChanged(getChapter(i));
        }
    }
}
