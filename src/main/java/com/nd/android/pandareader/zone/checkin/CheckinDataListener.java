package com.nd.android.pandareader.zone.checkin;

/** Tells the pager adapter which days of a page are checked in and which day is today. */
interface CheckinDataListener {

    boolean isChecked(CheckinPage page, int day);

    boolean isToday(CheckinPage page, int day);

    /** The weekday column (0 = Sunday) of the page's first day. */
    int getFirstColumn(CheckinPage page);
}
