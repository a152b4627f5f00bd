package com.nd.android.pandareader.controller;

/** What a check-in controller reports: the month's check-ins, or a failed load. */
public interface CheckinListener {

    void onCheckinLoaded(int year, int month, int today, int[] days, int[] lastMonthDays);

    void onCheckinFailed(int code, String message);
}
