package com.nd.android.pandareader.zone.checkin;

import android.content.res.Resources;

import java.util.List;

/** Makes the check-in pages and works out the pager's height from the tallest page. */
final class CheckinPageBuilder {

    private CheckinPageBuilder() {
    }

    /** A page of the given type (2 the month before, 3 this month) with its labels and days. */
    static CheckinPage build(int type, String[] labels, int dayCount) {
        return new CheckinPage(type, labels, dayCount);
    }

    /**
     * Square cells of width / columns, for a label row and the page's rows; before the pager is laid
     * out (width 0) the screen's width stands for it. No pages give 0.
     */
    static int measureHeight(List<CheckinPage> pages, int columns, int width) {
        if (pages == null || pages.isEmpty() || columns <= 0) {
            return 0;
        }
        int w = width > 0 ? width : Resources.getSystem().getDisplayMetrics().widthPixels;
        int rows = 0;
        for (CheckinPage page : pages) {
            rows = Math.max(rows, page.getRowCount());
        }
        return (rows + 1) * (w / columns);
    }
}
