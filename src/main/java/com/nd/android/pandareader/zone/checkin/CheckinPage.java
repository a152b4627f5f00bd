package com.nd.android.pandareader.zone.checkin;

/** One month of the check-in pager: its weekday labels, its day count and its grid size. */
class CheckinPage {

    final int type;
    final String[] labels;
    final int dayCount;
    private int columnCount;
    private int rowCount;

    CheckinPage(int type, String[] labels, int dayCount) {
        this.type = type;
        this.labels = labels;
        this.dayCount = dayCount;
    }

    void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    int getColumnCount() {
        return columnCount;
    }

    void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    int getRowCount() {
        return rowCount;
    }
}
