/*
 * Reads a book paragraph by paragraph through the PageSource that openReader takes from the
 * BookInformation, and reports progress and chapter moves on it. Until openReader has run, the
 * reader is null, so the methods that use it return 0, false, null or status -1. readNextText
 * records in readOffset the offset before each paragraph, which getChapterProgress and
 * getReadOffset then report.
 */
package com.baidu.shucheng.reader.tts.provider;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.PaidChapter;
import com.baidu.shucheng.reader.impl.EpubInformation;
import com.baidu.shucheng.reader.page.PageSource;

import book.reader.engine.text.io.TextReader;

import java.io.IOException;

class BookTextProvider implements TextProvider {

    private BookInformation bookInfo;
    private long readOffset;
    protected PageSource reader;

    public BookTextProvider(BookInformation bookInformation) {
        this.bookInfo = bookInformation;
    }

    /**
     * Chooses between status 2 and 5 when the chapter has no paragraph reader: paid and EPUB
     * chapters answer with their own isReadable flag, and any other chapter counts as true.
     */
    private boolean isEndOfBook() {
        ChapterInfo currentChapter = reader.getChapter();
        if (currentChapter instanceof PaidChapter) {
            return ((PaidChapter) currentChapter).isReadable();
        } else if (currentChapter instanceof EpubInformation.EpubChapter) {
            return ((EpubInformation.EpubChapter) currentChapter).isReadable();
        } else {
            return true;
        }
    }

    @Override
    public float getProgress() {
        if (reader == null) {
            return 0.0F;
        }

        // Book progress adds the chapter index to the fraction read within that chapter; for
        // example, chapter index 2 at 0.5 of 10 chapters gives (2 + 0.5) / 10 = 0.25. With one
        // chapter, or a book that is not loaded, only the chapter fraction is returned.
        float chapterProgress = getChapterProgress();
        if (bookInfo.isLoaded() && reader.getChapterCount() > 1) {
            int index = getChapterIndex();
            int total = reader.getChapterCount();
            return (index + chapterProgress) / total;
        } else {
            return chapterProgress;
        }
    }

    @Override
    public boolean turnNextChapter() {
        return reader != null && reader.moveNext();
    }

    @Override
    public boolean hasNextChapter() {
        return reader != null && reader.hasNext();
    }

    @Override
    public boolean hasPrevChapter() {
        return reader != null && reader.hasPrevious();
    }

    @Override
    public boolean turnPrevChapter() {
        return reader != null && reader.movePrevious();
    }

    @Override
    public String getCurrentText() {
        if (reader == null) {
            return null;
        }
        return reader.getChapterName();
    }

    @Override
    public float getChapterProgress() {
        if (reader == null) {
            return 0.0F;
        }
        TextReader txtReader = reader.getReader();
        if (txtReader == null) {
            return 0.0F;
        }
        long length = 0;
        try {
            // On IOException the size stays 0, so progress falls back to 0 instead of dividing by
            // zero; otherwise offset 500 in a size of 2000 gives 0.25.
            length = txtReader.getSize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length != 0 ? readOffset * 1.0F / length : 0.0F;
    }

    @Override
    public String getBookName() {
        return bookInfo.getBookName();
    }

    @Override
    public Pair<Integer, String> readNextText() {
        if (reader == null) {
            return new Pair<>(-1, null);
        }

        TextReader txtReader = reader.getReader();
        if (txtReader == null) {
            if (isEndOfBook()) {
                return new Pair<>(2, null);
            } else {
                return new Pair<>(5, null);
            }
        }
        try {
            // Taken before reading, so the offset marks where the returned paragraph starts.
            readOffset = txtReader.getOffset();

            StringBuffer sb = txtReader.readParagraph();
            if (sb != null) {
                // Empty paragraphs are skipped by recursing, one call level per empty paragraph,
                // and each level moves readOffset forward.
                if (TextUtils.isEmpty(sb)) {
                    // try next paragraph
                    return readNextText();
                } else {
                    return new Pair<>(1, sb.toString());
                }
            } else {
                // A null paragraph means the chapter is used up: 4 if another chapter follows, 3
                // at the end of the book.
                if (hasNextChapter()) {
                    return new Pair<>(4, null);
                } else {
                    return new Pair<>(3, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(-1, null);
        }
    }

    @Override
    public long getReadOffset() {
        return readOffset;
    }

    @Override
    public String getBookFormat() {
        return bookInfo.getBookId();
    }

    void openReader() {
        this.reader = bookInfo.getSettings();
    }

    @Override
    public void onDestroy() {
        if (reader != null) {
            reader.release();
            reader = null;
        }
        bookInfo.onDestroy();
    }

    @Override
    public String getBookId() {
        return bookInfo.getCoverUrl();
    }

    @Override
    public int getChapterIndex() {
        return reader == null ? 0 : reader.getChapterNumber();
    }
}
