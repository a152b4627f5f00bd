/*
 * Check-in screen: onCreate sets up the title bar, inflates content holding a ViewPager and its
 * dot strip, and hands that content to a DefaultCheckinController, which is started once it is
 * attached. Static helpers take the activity and act on its package-visible fields.
 * showCheckinPages builds the calendar pages, resizes the pager to fit them and moves to the last
 * page; showLoadError asks the controller for an error display, telling it whether pages already
 * exist; postDelayedRefresh schedules a delayed message on delayHandler. Both show helpers end by
 * making the content view visible.
 */
package com.nd.android.pandareader.zone.checkin;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareader.controller.CheckinController;
import com.nd.android.pandareader.controller.CheckinListener;
import com.nd.android.pandareader.controller.DefaultCheckinController;
import com.nd.android.pandareader.model.CheckinCalendar;

import java.util.ArrayList;

import android.support.v4.view.ViewPager;

public class CheckinActivity extends BaseActivity {

    View contentView;
    ViewPager pager;
    CheckinPagerStrip pagerStrip;
    
    CheckinPagerAdapter pagerAdapter;
    ArrayList<CheckinPage> pages;
    CheckinCalendar calendar;

    private View.OnClickListener backClickListener = new BackClickListener(this);
    private CheckinListener checkinListener = new CheckinListenerImpl(this);
    CheckinController controller;
    
    Handler delayHandler = new DelayHandler(this);
    
    private CheckinDataListener dataListener = new CheckinDataCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checkin);
        calendar = new CheckinCalendar(2014);
        pagerAdapter = new CheckinPagerAdapter(this);
        // The data listener is set on the adapter before the adapter is given to the pager.
        pagerAdapter.setDataListener(dataListener);
        
        TextView title = (TextView) findViewById(R.id.name_label);
        title.setText(R.string.checkin_label);
        
        TextView back = (TextView) findViewById(R.id.common_back);
        back.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        back.setText("");
        back.setOnClickListener(backClickListener);
        
        FrameLayout container = (FrameLayout) this.findViewById(R.id.container);
        contentView = View.inflate(this, R.layout.layout_checkin_content, null);
        pager = (ViewPager) contentView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pagerStrip = (CheckinPagerStrip) contentView.findViewById(R.id.pager_strip);
        pagerStrip.setViewPager(pager);
        controller = new DefaultCheckinController(this,checkinListener);
        if (controller != null) {
        	// Content is attached and the controller placed full-size in the container before
        	// start() runs.
        	controller.attachContent(contentView);
        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	controller.attachTo(container, lp);
        }
        if (controller != null) {
        	controller.start();
        }
    }

    static void postDelayedRefresh(CheckinActivity activity) {
        if (activity.delayHandler != null) {
            // Sends an empty message with what 1000 after one second; the handler created in the
            // field initializer receives it.
            activity.delayHandler.sendEmptyMessageDelayed(1000, 1000L);
        }
    }

    /** Builds the check-in pages from the calendar and shows them in the pager. */
    static void showCheckinPages(CheckinActivity activity) {
        if (activity.controller != null) {
            activity.controller.hideLoading();
        }
        CheckinCalendar calendar = activity.calendar;
        ArrayList<CheckinPage> list = null;
        // Pages are built only with a positive column count and a month of at least 3 (3 < month +
        // 1); otherwise pages becomes null and the adapter gets null.
        if (calendar != null && calendar.getColumnCount() > 0 && calendar.getMonth() > 0 && 3 < calendar.getMonth() + 1) {
            list = new ArrayList<>();
            int columns = calendar.getColumnCount();
            String[] labels = calendar.getLabels();
            int firstCount = (2 == calendar.getMonth() ? new CheckinCalendar(calendar.getYear() - 1) : calendar).getCount(1);
            int secondCount = calendar.getCount(2);
            // both pages use the row count of the larger one
            int rows = Math.max(firstCount % columns == 0 ? firstCount / columns : firstCount / columns + 1,
                    secondCount % columns == 0 ? secondCount / columns : secondCount / columns + 1);
            // Example: 7 columns, firstCount 31 needs 5 rows (31/7 rounded up) and secondCount 28
            // needs 4, so both pages get 5 rows and share one height.
            CheckinPage firstPage = CheckinPageBuilder.build(2, labels, firstCount);
            firstPage.setColumnCount(columns);
            firstPage.setRowCount(rows);
            list.add(firstPage);
            CheckinPage secondPage = CheckinPageBuilder.build(3, labels, secondCount);
            secondPage.setColumnCount(columns);
            secondPage.setRowCount(rows);
            list.add(secondPage);
        }
        activity.pages = list;
        if (activity.calendar != null && activity.pager != null && activity.pagerAdapter != null) {
            int columns = activity.calendar.getColumnCount();
            int width = activity.pager.getWidth();
            // Height comes from the pages (possibly null), the column count and the pager's
            // current width; layout params are reset only on a change, since setLayoutParams
            // requests a new layout.
            int height = CheckinPageBuilder.measureHeight(activity.pages, columns, width);
            ViewGroup.LayoutParams layoutParams = activity.pager.getLayoutParams();
            if (layoutParams != null && layoutParams.height != height) {
                layoutParams.height = height;
                activity.pager.setLayoutParams(layoutParams);
            }
            activity.pagerAdapter.setPages(activity.pages);
            activity.pagerAdapter.notifyDataSetChanged();
            // Index of the last page, so 1 for the usual two pages and 0 when there are none.
            int lastPage = activity.pages != null && !activity.pages.isEmpty() ? activity.pages.size() - 1 : 0;
            if (activity.pagerStrip != null) {
                // Dots are rebuilt from the adapter's new count before one is selected, so the
                // index matches the new dots.
                activity.pagerStrip.updateDots();
                activity.pagerStrip.setCurrentItem(lastPage);
            }
        }
        if (activity.contentView != null) {
            activity.contentView.setVisibility(View.VISIBLE);
        }
    }

    static void showLoadError(CheckinActivity activity) {
        if (activity.controller != null) {
            // Passes whether pages were already shown, so the controller can decide how to present
            // the error.
            activity.controller.showError(activity.pages != null && !activity.pages.isEmpty());
        }
        if (activity.contentView != null) {
            activity.contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSkinChanged(boolean isDark){
    	super.onSkinChanged(isDark);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
