/*
 * Builds a vertical search filter panel entirely in code, stacking a title row (an indicator bar
 * and the title text), a FlowLayout for the options and a divider. setSearchFilter clears the
 * previous FilterView, sets the title, and gets a new FilterView from FilterViewFactory by the
 * filter's select model. That FilterView then binds the display model and options into the flow
 * layout. The current FilterView is cleared again when the layout leaves the window. Touches on
 * the layout go to a SearchFilterTouchListener built with this layout.
 */
package com.baidu.shucheng91.zone.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.NdSearchFilterData.SearchFilter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.view.FlowLayout;
import com.baidu.shucheng91.util.DisplayUtil;

/**
 * 搜索筛选器
 */
public class SearchFilterLayout extends LinearLayout {

    private TextView indicatorView;
    private TextView titleView;
    private FlowLayout filterFlowLayout;
    private LinearLayout titleRow;

    /**
     * Created at field init, before the constructor body runs, so it exists when the constructor
     * registers it.
     */
    private OnTouchListener touchListener = new SearchFilterTouchListener(this);

    private FilterView currentFilterView;

    public SearchFilterLayout(Context context) {
        this(context, null);
    }

    public SearchFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Vertical orientation makes the title row, flow layout and divider stack top to bottom in
        // the order initViews adds them.
        super.setOrientation(LinearLayout.VERTICAL);
        super.setOnTouchListener(touchListener);

        initState();

        initViews();
    }

    private void initState() {

    }

    private void initViews() {
        // The call order here fixes the on-screen order of the three parts.
        initTitleRow();
        initFlowLayout();
        initDivider();
    }

    private void initTitleRow() {
        titleRow = new LinearLayout(getContext());
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The divider's side margins use the same dimen, so the title content and the divider
        // share the same left and right inset.
        int pd = DisplayUtil.getDimen(R.dimen.search_filter_padding);
        titleRow.setPadding(pd, 0, pd, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.getDimen(R.dimen.search_filter_title_top);
        addView(titleRow, lp);

        indicatorView = new TextView(getContext());
        // Text size 0 leaves only the background color visible, so the view acts as a small
        // colored bar sized by the indicator dimens.
        indicatorView.setTextSize(0);
        indicatorView.setBackgroundColor(getResources().getColor(R.color.search_filter_indicator));
        LayoutParams lp_indicator = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These fixed sizes replace the wrap_content values passed to the constructor above.
        lp_indicator.width = DisplayUtil.getDimen(R.dimen.search_filter_indicator_width);
        lp_indicator.height = DisplayUtil.getDimen(R.dimen.search_filter_indicator_height);
        titleRow.addView(indicatorView, lp_indicator);

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX makes the dimen value count as raw pixels, not sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getDimen(R.dimen.search_filter_title_size));
        titleView.setTextColor(getResources().getColor(R.color.search_filter_title));
        LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLP.leftMargin = DisplayUtil.getDimen(R.dimen.search_filter_title_left);
        titleRow.addView(titleView, titleLP);
    }

    private void initFlowLayout() {
        filterFlowLayout = new FlowLayout(getContext());
        // Only horizontal padding is set; vertical spacing comes from the top margin below.
        int margin = DisplayUtil.getDimen(R.dimen.search_filter_flow_padding);
        filterFlowLayout.setPadding(margin, 0, margin, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.getDimen(R.dimen.search_filter_flow_top);
        addView(filterFlowLayout, lp);
    }

    private void initDivider() {
        LinearLayout dividerLayout = new  LinearLayout(getContext());
        // The visible line is this background drawable, since the layout gets no children.
        dividerLayout.setBackgroundResource(R.drawable.search_filter_divider);
        dividerLayout.setOrientation(VERTICAL);
        final int dividerMargin = DisplayUtil.getDimen(R.dimen.search_filter_padding);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DisplayUtil.getDimen(R.dimen.search_filter_divider_top);
        lp.leftMargin = dividerMargin;
        lp.rightMargin = dividerMargin;
        addView(dividerLayout, lp);
    }

    public void setSearchFilter(SearchFilter searchFilter) {

        // The old view is cleared first, so a null filter or a failed check below still drops the
        // previous FilterView.
        if (currentFilterView != null) {
            currentFilterView.clear();
            currentFilterView = null;
        }

        if (searchFilter == null
                || titleView == null
                || filterFlowLayout == null) {
            return;
        }

        titleView.setText(searchFilter.title);

        // When the factory returns null, only the title changes and nothing is bound into the flow
        // layout.
        currentFilterView = FilterViewFactory.create(searchFilter.selectModel);
        if (currentFilterView != null) {
            currentFilterView.bind(filterFlowLayout, searchFilter.displayModel, searchFilter.searchFilterInfos);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, a reattached layout has no current FilterView until setSearchFilter is
        // called again.
        if (currentFilterView != null) {
            currentFilterView.clear();
            currentFilterView = null;
        }
    }

}
