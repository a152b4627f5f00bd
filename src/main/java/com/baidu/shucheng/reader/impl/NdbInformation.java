/*
 * Opens NDB files, which can hold text, comic or magazine content, with loadContent asking
 * NdbParser to detect which one from the file. The single chapter reads a temporary .txt file
 * under storage, paged by offsets from the parser's page index. Offsets load lazily and are cached
 * in pageCount and pageOffsets, and onDestroy releases the parser.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.OffsetPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.parser.ndb.index.NdbPageIndex;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import textlib.engine.core.base.io.FileHandle;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

import java.io.IOException;

class NdbInformation extends AbstractBookInformation {
    public static final Parcelable.Creator<NdbInformation> CREATOR = new Parcelable.Creator<NdbInformation>() {
        @Override
        public NdbInformation createFromParcel(Parcel in) {
            return new NdbInformation(in);
        }

        @Override
        public NdbInformation[] newArray(int size) {
            return new NdbInformation[size];
        }
    };
    /**
     * Zero means the offsets have not been loaded yet.
     */
    private int pageCount;
    private long[] pageOffsets;


    private void loadOffsets() {
        // An empty offset table also leaves pageCount at 0, so a later call parses the index
        // again.
        if (pageCount != 0) {
            return;
        }

        NdbParser parser = NdbParser.open(getCoverUrl());
        if (parser != null) {
            NdbPageIndex index = parser.getPageIndex();
            if (index != null) {
                int[] offsets = index.getOffsets();
                // With a null parser, index or offset array, both fields stay unset and
                // pageOffsets remains null.
                if (offsets != null) {
                    pageCount = offsets.length;
                    pageOffsets = new long[pageCount];
                    for (int i = 0; i < pageCount; i++) {
                        // Each int offset is widened into the long array passed to
                        // OffsetPageSource.
                        pageOffsets[i] = offsets[i];
                    }
                }
            }
        }
    }

    private int getType() {
        String path = getCoverUrl();
        // Opens the parser for the path first; detectType reads from the separate FileHandle
        // below.
        NdbParser.open(path);

        FileHandle fin = null;
        try {
            fin = FileHandle.open(path);
            return NdbParser.detectType(fin);
        } catch (IOException e) {
            // An unreadable file yields 0, which loadContent treats as an unknown type.
            return 0;
        } finally {
            ScreenUtils.closeQuietly(fin);
        }
    }

    NdbInformation() {
    }

    @Override
    public ChapterInfo getChapter(int index) {
        if (index != 0) {
            // Only chapter 0 exists, so any other index is reported against a count of 1.
            throw new ChapterCountException(getBookName(), getBookPath(), 1, index);
        }
        return new LocalChapter(this, 0, getTempPath());
    }

    private String getTempPath() {
        // Built from the display name: a book named x maps to temp/x.txt under the storage root.
        return StorageUtils.getStoragePath("temp/" + getBookName() + ".txt");
    }


    @Override
    public PageSource getSettings() {
        loadOffsets();
        // Paging starts at the saved progress position; pageOffsets is null if no offsets were
        // found.
        return new OffsetPageSource(this, getTempPath(), pageOffsets, getProgress().getPosition());
    }

    @Override
    public BookType loadContent() throws ReaderMessageException {
        int type = getType();
        // Type codes as reported by NdbParser.detectType
        switch (type) {
            case 1:
                return BookType.TEXT;
            case 2:
                return BookType.COMIC;
            case 3:
                return BookType.MAGAZINE;
        }

        // Any other code, including the 0 from a read failure, fails with the book-open-failed
        // message.
        throw new ReaderMessageException(getContext().getString(R.string.book_open_failed), getCoverUrl());
    }

    @Override
    public void setListener(Listener listener) {
        // Sends the only chapter.
        listener.onPageChanged(getChapter(0));
    }

    @Override
    public void onDestroy() {
        // The base onDestroy is not called, so isClosed() stays false afterwards.
        NdbParser.release();
    }

    private NdbInformation(Parcel in) {
        super(in);
    }
}
