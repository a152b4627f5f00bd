/*
 * Pages through a single file split into parts by start offsets, using one reader that seeks
 * between parts instead of reopening the file. The current part is never stored; each call derives
 * it from the reader's position against the offsets array. When the file cannot be opened the
 * reader is null, so navigation reports nothing to move to.
 */
package com.baidu.shucheng.reader.page;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.chapter.ChapterInfo;
import com.baidu.shucheng.reader.chapter.LocalChapter;

import book.reader.engine.text.io.TextReader;

import java.io.IOException;

public class OffsetPageSource implements PageSource {

    private TextReader reader;
    private long[] offsets;

    private int count;

    public OffsetPageSource(BookInformation information, String path, long[] offsets, long offset) {
        // Without offsets, the whole file is one part starting at zero.
        if (offsets == null) {
            this.offsets = new long[1];
            count = 1;
        } else {
            this.offsets = offsets;
            count = offsets.length;
        }

        reader = new LocalChapter(information, 0, path).openReader();
        try {
            reader.open();
            reader.seek(offset, true);
        } catch (IOException e) {
            e.printStackTrace();
            reader.release();
            reader = null;
        }
    }

    private int findOffsetIndex() {
        if (reader == null) {
            return 0;
        }
        // Returns the last part whose start is at or below the position, ignoring offsets[0]. For
        // example, offsets {0,100,250} at position 150 give 1, and 300 falls through to 2.
        long currentOffset = reader.getOffset();
        for (int i = 1; i < offsets.length; i++) {
            if (currentOffset < offsets[i]) {
                return i - 1;
            }
        }
        return count - 1;
    }

    @Override
    public void release() {
        if (reader != null) {
            reader.release();
            reader = null;
        }
    }

    @Override
    public boolean moveNext() {
        int currentIndex = findOffsetIndex();
        if (reader != null && currentIndex < count - 1) {
            try {
                // Seeking to the next part's start moves the position, so findOffsetIndex reports
                // the new part on the next call.
                reader.seek(offsets[currentIndex + 1], true);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        return reader != null && findOffsetIndex() < count - 1;
    }

    @Override
    public boolean hasPrevious() {
        return findOffsetIndex() > 0;
    }

    @Override
    public boolean movePrevious() {
        int currentIndex = findOffsetIndex();
        // A null reader makes findOffsetIndex return 0, so this never seeks on a null reader.
        if (currentIndex > 0) {
            try {
                reader.seek(offsets[currentIndex - 1], true);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public TextReader getReader() {
        return reader;
    }

    @Override
    public int getChapterCount() {
        return count;
    }

    @Override
    public String getChapterName() {
        return null;
    }

    @Override
    public int getChapterNumber() {
        return 0;
    }

    @Override
    public ChapterInfo getChapter() {
        return null;
    }
}
