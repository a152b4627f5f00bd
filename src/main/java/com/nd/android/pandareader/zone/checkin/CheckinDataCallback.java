/*
 * Answers the check-in pager's day queries from the activity's calendar, giving false or column 0
 * while no calendar is set.
 */
package com.nd.android.pandareader.zone.checkin;

/** Answers the adapter from the activity's check-in calendar (page type 2 = the month before, 3 = this month). */
class CheckinDataCallback implements CheckinDataListener {

    private final CheckinActivity activity;

    CheckinDataCallback(CheckinActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isChecked(CheckinPage page, int day) {
        // The calendar's first argument is the page type minus one, so type 2 asks for 1 and type
        // 3 asks for 2.
        return activity.calendar != null && activity.calendar.isChecked(page.type - 1, day);
    }

    @Override
    public boolean isToday(CheckinPage page, int day) {
        return activity.calendar != null && page.type == 3 && activity.calendar.getToday() == day;
    }

    @Override
    public int getFirstColumn(CheckinPage page) {
        return activity.calendar == null ? 0 : activity.calendar.getFirstColumn(page.type - 1);
    }
}
