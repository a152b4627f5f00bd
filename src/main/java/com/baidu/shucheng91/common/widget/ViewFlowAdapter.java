package com.baidu.shucheng91.common.widget;

/**
 * What a flow indicator asks of the pages it marks.
 */
public interface ViewFlowAdapter {

    int getCount();

    /** Whether the first page is a leading page (the indicator then counts from 0). */
    boolean hasLeadingPage();
}
