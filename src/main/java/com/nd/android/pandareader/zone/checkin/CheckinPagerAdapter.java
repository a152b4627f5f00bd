/*
 * Builds each check-in month page on demand as a vertical layout: a label row, then week rows of
 * equal-weight cells filled from the page's day count and the listener's first column, checked
 * state and today flag. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes
 * the pager rebuild every page rather than reuse old grids.
 */
package com.nd.android.pandareader.zone.checkin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.R;

import java.util.List;

/**
 * One month grid a page: a row of weekday labels, then the days from the first day's weekday on; a
 * checked-in day is selected, today's cell has its own background.
 */
class CheckinPagerAdapter extends PagerAdapter {

    private final Context context;
    private List<CheckinPage> pages;
    private CheckinDataListener dataListener;

    CheckinPagerAdapter(Context context) {
        this.context = context;
    }

    void setDataListener(CheckinDataListener listener) {
        this.dataListener = listener;
    }

    void setPages(List<CheckinPage> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CheckinPage page = pages.get(position);
        // A column count of 0 or less is treated as 1, so the day loop always moves forward.
        int columns = Math.max(page.getColumnCount(), 1);
        int first = dataListener == null ? 0 : dataListener.getFirstColumn(page);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setTag(page);
        grid.addView(row(page.labels, columns));
        // Starting at 1 - first leaves first blank cells before day 1. For example, first = 3 with
        // 7 columns gives rows starting at -2, 5 and 12, which puts day 1 in the fourth column.
        for (int day = 1 - first; day <= page.dayCount; day += columns) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < columns; c++) {
                int d = day + c;
                TextView cell = cell(d >= 1 && d <= page.dayCount ? String.valueOf(d) : "");
                // Only real days get their number as a tag and a selected state. Padding cells
                // keep blank text and get no tag.
                if (d >= 1 && d <= page.dayCount && dataListener != null) {
                    cell.setTag(d);
                    cell.setSelected(dataListener.isChecked(page, d));
                    if (dataListener.isToday(page, d)) {
                        cell.setBackgroundResource(R.drawable.checkin_today);
                    }
                }
                // Width 0 with weight 1 splits the row evenly among the columns.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            grid.addView(row);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private LinearLayout row(String[] labels, int columns) {
        LinearLayout row = new LinearLayout(context);
        for (int c = 0; c < columns; c++) {
            // A missing label shows as a blank cell, so a short or null label array still fills
            // the row.
            row.addView(cell(labels != null && c < labels.length ? labels[c] : ""),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        // A colour state list lets the text colour follow the cell's selected state.
        cell.setTextColor(context.getResources().getColorStateList(R.color.checkin_day_text));
        return cell;
    }
}
