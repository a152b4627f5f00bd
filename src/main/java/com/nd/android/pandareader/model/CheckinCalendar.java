package com.nd.android.pandareader.model;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A user's check-ins of one month as the service gives them: the year, the month (1 to 12), today's
 * day, and the days of this month and of the month before that were checked in.
 */
public class CheckinCalendar {

    private int year;
    private int month;
    private int today;
    private final Set<Integer> days = new HashSet<>();
    private final Set<Integer> lastDays = new HashSet<>();

    public CheckinCalendar(int year) {
        this.year = year;
    }

    /** Takes the service's answer: the month and the checked-in days (of this month and the one before). */
    public void set(int year, int month, int today, int[] checkedDays, int[] lastMonthDays) {
        this.year = year;
        this.month = month;
        this.today = today;
        days.clear();
        lastDays.clear();
        for (int day : checkedDays) {
            days.add(day);
        }
        for (int day : lastMonthDays) {
            lastDays.add(day);
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getToday() {
        return today;
    }

    /** Days a week: one column a weekday. */
    public int getColumnCount() {
        return 7;
    }

    /** The weekdays' short names, Sunday first. */
    public String[] getLabels() {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        String[] labels = new String[getColumnCount()];
        System.arraycopy(names, Calendar.SUNDAY, labels, 0, labels.length);
        return labels;
    }

    /** The number of days of a page's month: 1 the month before, 2 this month. */
    public int getCount(int page) {
        return monthOf(page).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Whether a day of a page's month (1 the month before, 2 this month) was checked in. */
    public boolean isChecked(int page, int day) {
        return (page == 1 ? lastDays : days).contains(day);
    }

    /** The weekday column (0 = Sunday) of a page's first day. */
    public int getFirstColumn(int page) {
        return monthOf(page).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private Calendar monthOf(int page) {
        Calendar first = new GregorianCalendar(year, Math.max(month, 1) - 1, 1);
        first.add(Calendar.MONTH, page - 2);
        return first;
    }
}
