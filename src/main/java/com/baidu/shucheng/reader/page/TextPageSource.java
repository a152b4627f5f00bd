/*
 * Chapter-by-chapter paging that skips any chapter whose type is not text, such as TypedChapter
 * entries of other types. The first and last text indices are found once at construction and bound
 * all later searches. The starting chapter itself is loaded by the superclass without this check.
 */
package com.baidu.shucheng.reader.page;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;

public class TextPageSource extends ChapterPageSource {

    private int firstTextIndex;
    private int lastTextIndex;

    public TextPageSource(BookInformation information, int chapterCount, int currentIndex, long offset) {
        super(information, chapterCount, currentIndex, offset);

        firstTextIndex = findFirstText(chapterCount);
        lastTextIndex = findLastText(chapterCount);
    }

    private int findFirstText(int count) {
        for (int i = 0; i < count; i++) {
            if (isText(i)) {
                return i;
            }
        }
        // Returns count when no chapter is text, and findLastText then returns -1, so every search
        // and bound check fails.
        return count;
    }

    private int findLastText(int count) {
        for (int i = count - 1; i >= 0; i--) {
            if (isText(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Steps from the current index until it reaches a text chapter, returning -1 once outside the
     * text range. For example, types image, text, image, text give 3 from index 1 going forward,
     * and -1 from index 3.
     */
    private int findNextText(int step) {
        int currentIndex = getCurrentIndex();
        currentIndex += step;
        while (currentIndex >= firstTextIndex && currentIndex <= lastTextIndex) {
            if (isText(currentIndex)) {
                // found
                return currentIndex;
            }
            currentIndex += step;
        }
        return -1;
    }

    private boolean isText(int index) {
        // A missing chapter (e.g. an archive entry that failed to extract) counts as not text.
        ChapterInfo chapter = getInformation().getChapter(index);
        return chapter != null && chapter.getType() == BookType.TEXT;
    }

    @Override
    public boolean movePrevious() {
        int previousIndex = findNextText(-1);
        if (previousIndex >= 0) {
            load(previousIndex, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean moveNext() {
        int nextIndex = findNextText(1);
        if (nextIndex >= 0) {
            load(nextIndex, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return getCurrentIndex() > firstTextIndex;
    }

    @Override
    public boolean hasNext() {
        return getCurrentIndex() < lastTextIndex;
    }

}
