package com.baidu.shucheng91.bookread.cartoon;

/** The comic reader's toolbar state: whether the pages are shown across (page by page) or down (a strip). */
public class CartoonToolbarHelper {

    private boolean horizontal;

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /** Shown down the screen now, so a page-by-page chapter needs the switch. */
    public boolean needsHorizontalSwitch() {
        return !horizontal;
    }

    /** Shown across now, so a strip chapter needs the switch. */
    public boolean needsVerticalSwitch() {
        return horizontal;
    }
}
