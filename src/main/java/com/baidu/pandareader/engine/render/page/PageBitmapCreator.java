package com.baidu.pandareader.engine.render.page;

import android.graphics.Paint;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.io.IOException;

import lib.reader.base.core.util.BitmapTracker;
import java.util.ArrayList;
import java.util.List;

import book.reader.engine.text.io.FileTextReader;
import book.reader.engine.text.io.TextReader;
import com.baidu.shucheng.reader.impl.EpubInformation;

/**
 * Lays a text file out into pages of a given size. Paragraphs are read from the file as the pages
 * need them; a line is as much of a paragraph as fits the width (Paint.breakText), a page as many
 * lines as fit the height. Its methods take turns (synchronized): the reader's workers ask for
 * pages while the screen's thread opens another chapter.
 */
public class PageBitmapCreator {
    private final Paint paint;
    /** The format of the text laid out ("epub" for an EPUB section, else the file's extension). */
    public String format;
    /** The chapter of the text laid out (its pages' heads carry it). */
    public int chapterIndex;
    /** Offsets (ascending) of the chapters in the file when each begins a page (a UMD book's), else null. */
    public int[] chapterStarts;
    /** Laid-out pages kept per chapter index (dropped when a chapter's notes change). */
    public final java.util.Map<Integer, List<PageView>> chapterBitmaps = new java.util.HashMap<>();
    private TextReader reader;
    private long fileSize;
    private boolean fileEnd;
    private final List<Long> paragraphLocations = new ArrayList<>();
    private final List<String> paragraphs = new ArrayList<>();
    private final List<PageView> pages = new ArrayList<>();
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int lineSpace;
    private int paragraphSpace;
    private final PageLoader pageLoader = new PageLoader();

    public PageBitmapCreator(Paint paint) {
        this.paint = paint;
    }

    /** Where the book is to be opened (set before the first page is made). */
    public PageLoader getPageLoader() {
        return pageLoader;
    }

    /** Opens the text file (an EPUB section's text as its chapter's reader parses it); the pages are laid out from its start. */
    public synchronized void open(String path) throws IOException {
        release();
        reader = "epub".equals(format) ? new EpubInformation.EpubChapter(null, null, chapterIndex, path).openReader() : new FileTextReader(path, 0);
        reader.open();
        fileSize = reader.getSize();
        fileEnd = false;
        paragraphLocations.clear();
        paragraphs.clear();
        pages.clear();
    }

    public boolean isOpen() {
        return reader != null;
    }

    public synchronized void setPageSize(int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        pages.clear();
    }

    public synchronized void setSpacing(int lineSpace, int paragraphSpace) {
        this.lineSpace = lineSpace;
        this.paragraphSpace = paragraphSpace;
        pages.clear();
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    /** Drops the laid-out pages (after a change of font or size); the paragraphs read stay. */
    public synchronized void clearPages() {
        BitmapTracker.getInstance().onRecycled();
        pages.clear();
    }

    private boolean readParagraph() throws IOException {
        if (fileEnd || reader == null) {
            return false;
        }
        long location = reader.getOffset();
        StringBuffer paragraph = reader.readParagraph();
        if (paragraph == null) {
            fileEnd = true;
            return false;
        }
        int end = paragraph.length();
        while (end > 0 && (paragraph.charAt(end - 1) == '\n' || paragraph.charAt(end - 1) == '\r'
                || paragraph.charAt(end - 1) == '\u2029')) {
            end--;
        }
        paragraphLocations.add(location);
        paragraphs.add(paragraph.substring(0, end));
        return true;
    }

    private boolean hasParagraph(int i) throws IOException {
        while (paragraphs.size() <= i) {
            if (!readParagraph()) {
                return false;
            }
        }
        return true;
    }

    private int paragraphIndexOf(long location) throws IOException {
        int i = 0;
        while (hasParagraph(i)) {
            if (paragraphLocations.get(i) == location) {
                return i;
            }
            if (paragraphLocations.get(i) > location) {
                return Math.max(0, i - 1);
            }
            i++;
        }
        return Math.max(0, paragraphs.size() - 1);
    }

    /** Lays out the page that starts at paragraph p, character c; null past the end of the file. */
    private PageView layoutPage(int p, int c) throws IOException {
        if (!hasParagraph(p)) {
            return null;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float bottom = height - paddingBottom;
        int textWidth = Math.max(1, width - paddingLeft - paddingRight);
        float y = paddingTop;
        String first = null;
        PageView page = null;
        while (hasParagraph(p)) {
            if (c == 0 && page != null && chapterStarts != null
                    && java.util.Arrays.binarySearch(chapterStarts, paragraphLocations.get(p).intValue()) >= 0) {
                page.setEnd(paragraphLocations.get(p), 0);
                return page;
            }
            String text = paragraphs.get(p);
            do {
                if (y + lineHeight > bottom && page != null && page.getLineCount() > 0) {
                    page.setEnd(paragraphLocations.get(p), c);
                    return page;
                }
                // the first-line indent: two characters of the text size before a paragraph's first line
                float indent = c == 0 && ReaderSettings.isFirstLineIndent() ? 2 * paint.getTextSize() : 0f;
                int n = text.length() - c > 0 ? paint.breakText(text, c, text.length(), true, Math.max(1f, textWidth - indent), null) : 0;
                if (n <= 0 && c < text.length()) {
                    n = 1;
                }
                String line = text.substring(c, c + n);
                if (page == null) {
                    first = line;
                    page = new PageView(new LineHeadInfo(paragraphLocations.get(p), c,
                            fileSize > 0 ? paragraphLocations.get(p) * 100f / fileSize : 0f, first));
                    page.getFirstLineHeadInfo().chapterIndex = chapterIndex;
                }
                page.addLine(line, y - fm.ascent, paragraphLocations.get(p), c, indent);
                y += lineHeight + lineSpace;
                c += n;
            } while (c < text.length());
            y += paragraphSpace;
            p++;
            c = 0;
        }
        page.setEnd(fileSize, 0);
        return page;
    }

    private boolean layoutNext() throws IOException {
        int p = 0;
        int c = 0;
        if (!pages.isEmpty()) {
            PageView last = pages.get(pages.size() - 1);
            if (last.getEndLocation() >= fileSize && fileEnd) {
                return false;
            }
            p = paragraphIndexOf(last.getEndLocation());
            c = last.getEndIndex();
            if (paragraphLocations.get(p) != last.getEndLocation()) {
                return false;
            }
        }
        PageView page = layoutPage(p, c);
        if (page == null) {
            return false;
        }
        page.setPageIndex(pages.size());
        pages.add(page);
        return true;
    }

    /** The page at that index, laid out on demand; null past the last page. */
    public synchronized PageView getPage(int index) throws IOException {
        while (pages.size() <= index) {
            if (!layoutNext()) {
                return null;
            }
        }
        return index >= 0 ? pages.get(index) : null;
    }

    /** Index of the page holding that position (paragraph location, character index). */
    public synchronized int findPage(long location, int index) throws IOException {
        int i = 0;
        PageView page;
        while ((page = getPage(i)) != null) {
            long end = page.getEndLocation();
            if (location < end || location == end && index < page.getEndIndex()) {
                return i;
            }
            i++;
        }
        return Math.max(0, pages.size() - 1);
    }

    /** The index of the paragraph read at that file offset, or -1. */
    public synchronized int getParagraphIndex(long location) {
        return paragraphLocations.indexOf(location);
    }

    /** The text of a paragraph read (line breaks cut off), or "". */
    public synchronized String getParagraph(int index) {
        return index >= 0 && index < paragraphs.size() ? paragraphs.get(index) : "";
    }

    public long getFileSize() {
        return fileSize;
    }

    public synchronized void release() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
