package com.baidu.shucheng91.common.widget;

import android.view.View;

/**
 * An indicator that follows a flow of pages.
 */
public interface ViewFlowIndicator {

    void onPageSelected(View view, int position);

    void onFlowScrolled(int l, int t, int oldl, int oldt);

    void setViewFlowAdapter(ViewFlowAdapter adapter);
}
