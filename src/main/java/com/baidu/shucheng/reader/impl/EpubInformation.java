/*
 * Opens EPUB books through EpubBookManager, opened with the file path. Chapters come from its
 * sections, and only purchased or unlocked chapters get a content path; page positions come from
 * its page groups. Each chapter's content is parsed into items and served as text by
 * TextChunkStream, which counts characters rather than bytes. loadContent fills a missing book id
 * from the bookshelf, and onDestroy releases the manager.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.netprotocol.BookPriceBean;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.pandareader.engine.content.item.TextItem;
import com.baidu.pandareader.engine.content.parser.ContentItem;
import com.baidu.pandareader.engine.content.parser.ContentParser;
import com.baidu.pandareader.engine.content.parser.ContentResult;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;
import com.baidu.shucheng.reader.error.ChapterCountException;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng.reader.page.GroupedPageSource;
import com.baidu.shucheng.reader.page.PageSource;
import com.baidu.shucheng91.bookread.epub.EpubBook;
import com.baidu.shucheng91.bookread.epub.EpubBookManager;
import com.baidu.shucheng91.bookread.epub.EpubSection;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.favorite.CacheLoader;

import book.reader.engine.text.io.FileTextReader;
import book.reader.engine.text.io.TextReader;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EpubInformation extends AbstractBookInformation {

    public static final Parcelable.Creator<EpubInformation> CREATOR = new Parcelable.Creator<EpubInformation>() {
        @Override
        public EpubInformation createFromParcel(Parcel source) {
            return new EpubInformation(source);
        }

        @Override
        public EpubInformation[] newArray(int size) {
            return new EpubInformation[size];
        }
    };

    @Override
    public ChapterInfo getChapter(int index) {
        // Each call opens the manager for the current file path, so the section count and book
        // state match the file getCoverUrl returns.
        EpubBookManager manager = EpubBookManager.open(getCoverUrl());
        int chapterCount = manager.getSectionCount();
        if (index < 0 || chapterCount <= index) {
            throw new ChapterCountException(getBookName(), getBookPath(), chapterCount, index);
        }
        EpubBook book = manager.getBook();
        BookPriceBean bookPriceBean = CacheLoader.getPriceBean(getBookPath());
        // Copies the free-chapter count from the cached price info into the book and saves it only
        // when the two differ, so repeated calls with unchanged prices write nothing.
        if (bookPriceBean != null && book.getFreeChapterCount() != bookPriceBean.getFreechapter()) {
            book.setFreeChapterCount(bookPriceBean.getFreechapter());
            book.save();
        }
        boolean purchased = isPurchased();
        // A chapter's content path is this base directory followed by the section's relative path.
        String basePath = manager.getBasePath(getCoverUrl());
        EpubSection chapter = manager.getSection(index);
        manager.loadSection(index);
        // Locked chapters get no content path
        String path = purchased || book.isChapterUnlocked(index) ? basePath + chapter.getRelativePath() : null;
        return new EpubChapter(this, chapter, index, path);
    }

    @Override
    public PageSource getSettings() {
        EpubBookManager manager = EpubBookManager.open(getCoverUrl());
        return new GroupedPageSource(this, manager.getPageGroups(),
                getProgress().getChapterIndex(),
                getProgress().getPosition());
    }

    @Override
    public BookType loadContent() throws ReaderMessageException {
        boolean notExists;
        // Only when the progress has no book id is the id looked up and the file checked on disk;
        // with a known id, the file's existence is not checked here.
        if (TextUtils.isEmpty(getProgress().getBookId())) {
            getProgress().setBookId(BookShelfDao.findBookId(getCoverUrl()));
            // A null file path counts as missing, so the exception below is thrown.
            notExists = getCoverUrl() == null || !new File(getCoverUrl()).exists();
        } else {
            notExists = false;
        }
        if (notExists) {
            throw new ReaderMessageException(getContext().getString(R.string.book_file_missing), getCoverUrl());
        }
        return BookType.TEXT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base marks the book closed.
        EpubBookManager.release();
    }

    @Override
    public String getBookPath() {
        return super.getBookPath();
    }

    EpubInformation() {
    }

    private EpubInformation(Parcel source) {
        super(source);
    }

    private boolean isPurchased() {
        // Having no cached buy info counts as not purchased.
        EpubBuyInfoBean buyInfo = CacheLoader.getBuyInfo(getBookPath());
        if (buyInfo == null) {
            return false;
        }
        return buyInfo.isBuy();
    }

    @Override
    public void setListener(Listener listener) {
        // Calls getChapter for every section, so the price sync and section loading run once per
        // chapter.
        int count = EpubBookManager.open(getCoverUrl()).getSectionCount();
        String path = null;
        for (int i = 0; i < count; i++) {
            ChapterInfo chapter = getChapter(i);
            // A chapter is reported only if it has a content path and a cache name different from
            // the last one reported. Locked chapters are skipped, and consecutive sections sharing
            // one cache name are reported once: cache names a, a, b give two calls.
            if (chapter != null && !TextUtils.isEmpty(chapter.getPath()) && !TextUtils.equals(chapter.getCacheName(), path)) {
                path = chapter.getCacheName();
                listener.onPageChanged(chapter);
            }
        }
    }

    @Override
    public void setReadingPosition(int index, long position, int offset) {
        super.setReadingPosition(index, position, offset);
        // After the base reset and setters, the position is set again and also stored as the
        // offset, narrowed to int.
        getProgress().setPosition(position);
        getProgress().setOffset((int) position);
    }

    @Override
    public boolean isLoaded() {
        // Always true, unlike the base default of false.
        return true;
    }

    /**
     * A chapter backed by one EPUB section; its name comes from the section's title.
     */
    public static class EpubChapter extends LocalChapter {

        private EpubSection chapter;

        public EpubChapter(BookInformation book, EpubSection chapter, int chapterIndex, String chapterItem) {
            super(book, chapterIndex, chapterItem);
            this.chapter = chapter;
        }

        @Override
        public TextReader openReader() {
            String path = getPath();
            // The file reader is created first because its handle feeds the parser; for an invalid
            // path it is returned unparsed.
            FileTextReader reader = new FileTextReader(path, 0L);
            if (!Utils.isValidPath(path)) {
                return reader;
            }

            try {
                ContentParser parser = new ContentParser();
                // The parsed items stay in memory, and the finally block closes the file reader
                // even if parsing throws.
                ContentResult result = parser.parse(path, reader.getFileHandle());
                return new TextChunkStream(result.items);
            } finally {
                reader.close();
            }
        }

        /**
         * Same result as isAvailable().
         */
        public boolean isReadable() {
            if (isAvailable()) {
                return true;
            }
            return false;
        }

        @Override
        public String getChapterName() {
            return chapter.getTitle();
        }
    }

    /**
     * Serves a chapter's parsed items as text. Only TextItem entries count, and each is returned
     * whole by readChunk. position is the number of characters handed out so far, and charOffset
     * lets a chunk resume partway through after seek.
     */
    private static class TextChunkStream implements TextReader {
        private ArrayList<ContentItem> chunks;
        /**
         * Index of the next item to examine.
         */
        private int chunkIndex = 0;
        /**
         * Characters to skip at the start of the next text item; nonzero only after seek lands
         * inside a chunk.
         */
        private int charOffset = 0;
        /**
         * Characters returned so far; getOffset reports it and seek compares against it.
         */
        private long position;
        /**
         * −1 until getSize computes and caches the total.
         */
        private long totalSize = -1;

        TextChunkStream(ArrayList<ContentItem> items) {
            this.chunks = items;
            (this.position) = 0;
        }

        @Override
        public void seek(long offset, boolean expectingBoundary) throws IOException {
            // Going back starts again from the first item, then reads forward to offset.
            if (offset < position) {
                // All three counters return to the start together, so the forward loop below
                // replays from the first item.
                chunkIndex = 0;
                charOffset = 0;
                position = 0;
            }

            // Reads whole chunks until position reaches or passes offset, or the items run out; at
            // the end, position is left at the total text length.
            while (offset > position) {
                if (readChunk() == null) {
                    break;
                }
            }

            // Going back re-reads the tail of the previous text chunk
            if (offset < position) {
                // chunkIndex points just past the text item read last, since non-text items before
                // it were already skipped, so decrementing lands on that item. For items "Hello"
                // and "World", seek(7) reads both and reaches position 10; then charOffset = 5 −
                // (10 − 7) = 2, and the next readChunk returns "rld".
                chunkIndex--;
                if (chunkIndex >= 0 && chunkIndex < chunks.size()) {
                    ContentItem chunk = chunks.get(chunkIndex);
                    if (chunk instanceof TextItem) {
                        charOffset = (int) (chunk.text.length() - (position - offset));
                    }
                }
                position = offset;
            }
        }

        @Override
        public StringBuffer readChunk() throws IOException {
            // With no items, every read ends at once.
            if (chunks == null) {
                return null;
            }
            while (chunkIndex < chunks.size()) {
                ContentItem item = chunks.get(chunkIndex);
                if (item instanceof TextItem) {
                    StringBuffer text = new StringBuffer();
                    // A pending charOffset is applied once and then cleared, so later items come
                    // back whole.
                    if (charOffset == 0) {
                        text.append(item.text);
                    } else {
                        text.append(item.text.substring(charOffset));
                        charOffset = 0;
                    }
                    chunkIndex++;
                    // Advances by the characters actually returned, including a partial tail.
                    position += text.length();
                    return text;
                } else {
                    chunkIndex++;
                }
            }

            return null;
        }

        @Override
        public long getRemaining() throws IOException {
            // Byte-based queries are not supported; getOffset and getSize, which count characters,
            // are the usable measures.
            throw new UnsupportedOperationException();
        }

        @Override
        public long getBytesRead() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getFileName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getOffset() {
            return position;
        }

        @Override
        public long getSize() throws IOException {
            // On the first call, sums the lengths of all text items and caches the total; non-text
            // and empty items add nothing. For "Hello", an image and "World", the size is 10.
            if (totalSize < 0) {
                totalSize = 0;
                for (ContentItem item : chunks) {
                    if (item instanceof TextItem) {
                        if (!TextUtils.isEmpty(item.text)) {
                            totalSize += item.text.length();
                        }
                    }
                }
            }

            return totalSize;
        }

        @Override
        public long getAvailable() throws IOException {
            throw new UnsupportedOperationException();
        }

        /**
         * Holds nothing open, since openReader closed the file once parsing finished.
         */
        @Override
        public void close() {
        }

        @Override
        public String getEncoding() throws IOException {
            // The content is already held as strings, so no encoding is reported.
            return null;
        }
    }
}
