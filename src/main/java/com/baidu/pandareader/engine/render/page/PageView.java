package com.baidu.pandareader.engine.render.page;

import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.shucheng91.bookread.text.textpanel.TextPanelManager;
import com.baidu.shucheng91.setting.ReaderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page: its lines (text and baseline) and where it starts and ends in the file.
 */
public class PageView {
    public boolean isSpecialPage;
    final List<String> lines = new ArrayList<>();
    final List<Float> baselines = new ArrayList<>();
    /** Each line's paragraph (its offset in the file) and the paragraph's character the line starts at. */
    final List<Long> lineLocations = new ArrayList<>();
    final List<Integer> lineStarts = new ArrayList<>();
    private final LineHeadInfo head;
    private long endLocation;
    private int endIndex;

    public PageView(LineHeadInfo head) {
        this.head = head;
    }

    public void addLine(String text, float baseline) {
        lines.add(text);
        baselines.add(baseline);
    }

    public void addLine(String text, float baseline, long location, int start) {
        addLine(text, baseline);
        lineLocations.add(location);
        lineStarts.add(start);
    }

    /** Each line's shift right of the left margin (a paragraph's first line under the first-line indent). */
    final List<Float> lineIndents = new ArrayList<>();

    public void addLine(String text, float baseline, long location, int start, float indent) {
        addLine(text, baseline, location, start);
        lineIndents.add(indent);
    }

    public float getLineIndent(int i) {
        return i < lineIndents.size() ? lineIndents.get(i) : 0f;
    }

    /** The paragraph offset of line i (its start when the line's place was not given). */
    public long getLineLocation(int i) {
        return i < lineLocations.size() ? lineLocations.get(i) : getStartLocation();
    }

    /** The character of its paragraph that line i starts at. */
    public int getLineStart(int i) {
        return i < lineStarts.size() ? lineStarts.get(i) : 0;
    }

    public int getLineCount() {
        return lines.size();
    }

    public String getLine(int i) {
        return lines.get(i);
    }

    public float getBaseline(int i) {
        return baselines.get(i);
    }

    public LineHeadInfo getFirstLineHeadInfo() {
        return head;
    }

    void setEnd(long location, int index) {
        endLocation = location;
        endIndex = index;
    }

    /** Where the page starts in the file (its first line's paragraph offset). */
    public long getStartLocation() {
        return head != null ? head.location : 0L;
    }

    public long getEndLocation() {
        return endLocation;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /** The page's text, lines joined. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
        }
        return sb.toString();
    }

    /** The text panel's layout settings the page is drawn with (sizes, colours, margins). */
    public TextPanelManager getPageConfig() {
        return TextPanelManager.getInstance();
    }

    /** The reader's settings (day or night ...). */
    public ReaderSettings getSettings() {
        return ReaderSettings.getInstance();
    }

    /** A media ad's views were attached over this page; a plain page has nothing to do. */
    public void onMediaAdAttached() {
    }

    /** The chapter the page belongs to (its first line's). */
    public int getChapterIndex() {
        return head == null ? 0 : head.chapterIndex;
    }

    private int pageIndex;

    /** The page's place in its chapter (from 0), as the paginator numbered it. */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
