package com.nd.android.pandareader.zone.checkin;

import com.nd.android.pandareader.controller.CheckinListener;

/** Puts the loaded check-ins into the calendar and shows the pages (again after layout), or the error. */
class CheckinListenerImpl implements CheckinListener {

    private final CheckinActivity activity;

    CheckinListenerImpl(CheckinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckinLoaded(int year, int month, int today, int[] days, int[] lastMonthDays) {
        activity.calendar.set(year, month, today, days, lastMonthDays);
        CheckinActivity.showCheckinPages(activity);
        CheckinActivity.postDelayedRefresh(activity);
    }

    @Override
    public void onCheckinFailed(int code, String message) {
        CheckinActivity.showLoadError(activity);
    }
}
