/*
 * Builds the content of a widget-mock form from bound data and answers hit tests against what it
 * built. onBind reads the screen width, resets tab state and calls createViewFor, which handles
 * either a whole FormEntity or a single StyleForm. For an entity, the mockType of its first
 * StyleForm7 picks the layout: a tab bar registered with the StyleView, a detail grid, a
 * zero-screen grid or a general grid. Every cell goes back through createViewFor into
 * buildFormItem, which either starts an async dispatch whose callback fills a loading placeholder
 * or asks styleViewBuilder for a child FormView. mockType, selectedTabIndex, tabViews, tabOffset
 * and contentView are set while building and later read by the tab listeners and findViewAt.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.shucheng91.common.view.TabChangeListener;
import com.baidu.shucheng91.common.view.TabClickAgainListener;
import com.baidu.shucheng91.common.view.TabGroup;
import com.baidu.shucheng91.common.view.TabItem;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleView;
import com.baidu.shucheng91.zone.style.StyleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget通用模拟控件
 */
public class StyleWidgetMockFormView extends FormView {

    /**
     * Screen width in pixels, read at the start of onBind before any layout is built.
     * buildMockGrid divides it among columns, so it must be set before createViewFor runs.
     */
    private int displayWidth;

    /**
     * 微件类型
     */
    private MockType mockType;

    /**
     * Root view returned by createViewFor in onBind. It stays null for tab layouts, because
     * setupTabs adds the tab bar directly and returns null. findViewAt walks this view for non-tab
     * mock types.
     */
    private View contentView;
    /**
     * Set by createFormView when the child it built reports the DETAIL_HASTEN form style.
     */
    StyleDetailHastenFormView hastenFormView;
    /**
     * 父tabgroup
     */
    TabGroup tabGroup;
    /**
     * tab content views
     */
    List<View> tabViews;
    /**
     * Per-tab flags: onTabChange sets the chosen index to true, and onBind overwrites every
     * existing entry with sameData.
     */
    List<Boolean> tabSelectedFlags;
    /**
     * tab偏移量
     */
    int tabOffset;
    /**
     * 当前选中的tab
     */
    int selectedTabIndex;
    /**
     * Last FormEntity passed through createViewFor, kept when a whole entity is bound.
     */
    FormEntity formEntity;

    /**
     * 充值动作前缀
     */
    private final String rechargeAction = "ndaction:rechargepandacoin";

    /**
     * Registered with StyleView.setupTabGroup as the tab change listener; it switches the visible
     * page and moves the current tab index into nested forms.
     */
    private class TabClickListener implements TabChangeListener {

        @Override
        public void onTabChange(TabItem tabItem, int index) {
            // Reselecting the current tab, or an index with no page, does nothing. selectedTabIndex is
            // updated only after these checks pass.
            if (index == selectedTabIndex || tabViews == null || tabViews.size() <= index) {
                return;
            }
            selectedTabIndex = index;
            // Page for the new tab; a null page skips the visibility work but still updates the
            // flag below.
            View tabContentView = tabViews.get(index);
            if (tabContentView != null) {
                // The bar is forced visible whenever a tab with a page is chosen.
                tabGroup.setVisibility(View.VISIBLE);
                if (tabContentView.getVisibility() != View.VISIBLE) {
                    tabContentView.setVisibility(View.VISIBLE);
                }
                // The tab group's own content for this index is switched only when it is hidden,
                // so a tab that is already showing is not shown again.
                View currentTabView = tabGroup.getContents(index);
                if (currentTabView != null && currentTabView.getVisibility() != View.VISIBLE) {
                    tabGroup.setOnchange(false);
                    tabGroup.showTab(index);
                }
                // The page is cast to ViewGroup, so every entry of tabViews must be a ViewGroup;
                // each nested FormView learns the new current tab index.
                setTabIndexRecursive((ViewGroup) tabContentView, index);
            }
            // Remove then add at the same index replaces the flag in place, keeping the list
            // length; nothing happens when the list is too short for the index.
            if (tabSelectedFlags.size() > selectedTabIndex) {
                tabSelectedFlags.remove(selectedTabIndex);
                tabSelectedFlags.add(selectedTabIndex, true);
            }
        }
    }

    /**
     * re initTabData
     */
    final void resetTabData() {
        // Only acts when more data is expected and a listener exists; the listener gets
        // onMore(null) and then onMore(false), in that order.
        if (hasNext && styleViewMoreListener != null) {
            styleViewMoreListener.onMore(null);
            styleViewMoreListener.onMore(false);
        }
    }

    /**
     * Registered as the reclick listener; tapping the tab that is already selected triggers
     * resetTabData, and only for TAB_ASSORT widgets.
     */
    private class TabReclickListener implements TabClickAgainListener {

        @Override
        public void onTabClick(TabItem tabItem, int index) {
            if (index == selectedTabIndex && mockType == MockType.TAB_ASSORT) {
                resetTabData();
            }
        }

    }

    private TabClickAgainListener tabSwitchListener;
    private TabChangeListener tabItemListener;
    /**
     * Both constructors create the tab listeners up front so setupTabs can hand non-null listeners
     * to the StyleView.
     */
    public StyleWidgetMockFormView(Context context) {
        super(context);
        tabItemListener = new TabClickListener();
        tabSwitchListener = new TabReclickListener();
    }

    public StyleWidgetMockFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabItemListener = new TabClickListener();
        tabSwitchListener = new TabReclickListener();
    }
    @Override
    public Enum<?> getType() {
        return FormStyle.OPT_WIDGET_BUTTON;
    }

    /**
     * 通知更多
     */
    @Override
    public void setOnStyleViewMoreListener(StyleDataListener styleViewMoreListener) {
        // The base class stores the listener first, then it is pushed into nested FormViews
        // already in the tree; children added after this call are not reached by it.
        super.setOnStyleViewMoreListener(styleViewMoreListener);
        setMoreListenerRecursive(this, styleViewMoreListener);
    }

    /**
     * 递归设置更多通知
     * @param viewGroup
     * @param styleViewMoreListener
     */
    private void setMoreListenerRecursive(ViewGroup viewGroup, StyleDataListener styleViewMoreListener) {
        // Depth-first walk of the view tree. A branch stops at its first FormView, which receives
        // the listener through its own setter, so views below it are left to that setter.
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = viewGroup.getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView instanceof FormView) {
                ((FormView) childView).setOnStyleViewMoreListener(styleViewMoreListener);
            } else if (childView instanceof ViewGroup) {
                setMoreListenerRecursive((ViewGroup) childView, styleViewMoreListener);
            }
        }
    }

    @Override
    public <E> void onBind(E data, Bundle extras) {
        // super.onBind runs first; sameData and extras, read below and in later builders, are
        // inherited fields.
        super.onBind(data, extras);
        // getActivity must return a live activity here; the width is in pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();

        // 初始化构建
        if (!sameData && tabViews != null && !tabViews.isEmpty()) {
            tabViews.clear();
        }

        // Each flag is replaced in place with sameData, keeping order and size. For example,
        // [true, false, true] with sameData false becomes [false, false, false].
        if (tabSelectedFlags != null && tabSelectedFlags.size() > 0) {
            for (int i = 0; i < tabSelectedFlags.size(); i ++) {
                tabSelectedFlags.remove(i);
                tabSelectedFlags.add(i, sameData);
            }
        }

        // A null result, as for tab layouts, leaves the item list view unset; the tab bar was
        // already added by setupTabs.
        contentView = createViewFor(data, extras);
        if (contentView != null) {
            setItemListView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public <E> void onDisplay(E data, Bundle extras) {
        if (data != null) {
            if (data instanceof FormEntity) {
            } else if (data instanceof StyleForm) {

            } else {
            }
        }
        // Every bind type ends here: the same data and extras are forwarded to each nested
        // FormView.
        displayChildForms(this, data, extras);
    }

    /**
     * 递归通知子表单显示
     *
     * @param viewGroup 父View
     * @param data      数据
     * @param extras    额外数据
     */
    private <E> void displayChildForms(ViewGroup viewGroup, E data, Bundle extras) {
        // Same depth-first walk as setMoreListenerRecursive: a FormView gets onDisplay and is not
        // descended into; other ViewGroups are searched.
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = viewGroup.getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (childView instanceof FormView) {
                ((FormView) childView).onDisplay(data, extras);
            } else if (childView instanceof ViewGroup) {
                displayChildForms((ViewGroup) childView, data, extras);
            }
        }
    }

    /**
     * form构建View
     *
     * @param data   FormEntity StyleForm
     * @param extras 额外数据
     * @param <E>    类型
     * @return View 构建后的View
     */
    private <E> View createViewFor(E data, Bundle extras) {
        // Entry point for both the whole entity and each grid cell or loaded item. A FormEntity is
        // remembered and laid out as a grid or tabs; a StyleForm is built as one item with index
        // 0; any other type, or null, yields null.
        View result = null;
        if (data != null) {
            if (data instanceof FormEntity) { // 构建Entity
                formEntity = (FormEntity) data;
                result = buildEntityView(formEntity, extras);
            } else if (data instanceof StyleForm) { // 构建StyleForm
                result = buildFormItem((StyleForm) data, extras, 0);
            }
        }
        return result;
    }

    /**
     * 构建FormEntity View
     *
     * @param formEntity FormEntity
     * @param extras     额外数据
     * @return View 构建后的View
     */
    private View buildEntityView(FormEntity formEntity, Bundle extras) {
        // Returns null unless the entity has the OPT_WIDGET_BUTTON style and a non-empty item
        // list.
        View result = null;
        int size;
        int rowCount = 1;
        int colCount = 2; /*默认2列*/
        if (formEntity == null || formEntity.style != FormStyle.OPT_WIDGET_BUTTON || formEntity.dataItemList == null || formEntity.dataItemList.isEmpty()) {
            return result;
        }
        ArrayList<StyleForm> formList = formEntity.dataItemList;
        // A positive recordCount overrides the list size and may exceed it; grid builders then
        // fill cells past the end of the list with placeholders.
        size = formEntity.recordCount;
        if (size <= 0) {
            size = formList.size();
        }
        // A rowCol of 0 falls back to two columns.
        colCount = formEntity.rowCol != 0 ? formEntity.rowCol : 2;
        // Ceiling division: 5 items in 2 columns give 2 full rows plus 1, so 3 rows; 4 items give
        // exactly 2.
        rowCount = size % colCount == 0 ? size / colCount : (size / colCount) + 1;

        // Only the first item decides the layout; each builder filters the other items by their
        // own mockType.
        StyleForm styleForm = formList.get(0);
        if (styleForm == null || !(styleForm instanceof StyleForm7)) {
            return null;
        }
        // Kept for findViewAt and for the reclick listener.
        mockType = ((StyleForm7) styleForm).mockType;

        /* 微件类型 */
        if (mockType == MockType.TAB_ASSORT || mockType == MockType.DETAIL_COMMENT_REWARD) { // 分类
            // Tab layouts return null, so contentView stays null for them.
            result = setupTabs(extras, formList, size);
        } else if (mockType == MockType.DETAIL_RPRCO) { // 推荐阅读(详情推荐阅读、评论阅读)
            result = buildDetailGrid(extras, formList, size, rowCount, colCount);
        } else if (mockType == MockType.ZERO_SCREEN_RECTANGLE || mockType == MockType.ZERO_SCREEN_SQUARE) {
            result = buildMockGrid(extras, formList, size, rowCount, colCount, mockType);
        } else { // grid布局
            result = buildGridLayout(extras, formList, size, rowCount, colCount);
        }
        return result;
    }

    /**
     * 构建分类tab
     *
     * @param extras    额外数据
     * @param dataItems 列表
     * @param size      个数
     * @return 总是null
     */
    private View setupTabs(Bundle extras, ArrayList<StyleForm> dataItems, int size) {

        // Without a StyleView nothing is added, since the tab bar must be registered with it.
        StyleView styleView = getStyleView();
        if (styleView == null || dataItems == null || dataItems.isEmpty()) {
            return null;
        }

        /* 上方分类 */
        int tabHeight = (int) (getResources().getDimension(R.dimen.item_custom_style_cooperate_tab_group_layout_height));
        // Tab bar height minus 3dp; findViewAt subtracts this from y to convert into page
        // coordinates below the bar.
        tabOffset = tabHeight - DisplayUtil.dip2px(3.0f);
        tabGroup = new TabGroup(getContext());
        // The bar is added directly to this view, not through setItemListView.
        addView(tabGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight));

        int dataItemSize = dataItems.size();

        StyleForm form;
        ArrayList<TabItem> tabItems = new ArrayList<>();

        // Loops to size but reads only existing items, since size can come from recordCount and be
        // larger than the list.
        for (int i = 0; i < size; ++i) {
            if (i < dataItemSize) {
                form = dataItems.get(i);
                if (form != null && form instanceof StyleForm7) {
                    StyleForm7 tabAssortForm = (StyleForm7) form;
                    MockType type = tabAssortForm.mockType;
                    if (type == MockType.TAB_ASSORT || type == MockType.DETAIL_COMMENT_REWARD) {
                        // Items with an empty caption get no tab, so tab indices count only
                        // captioned items.
                        if (!TextUtils.isEmpty(tabAssortForm.caption)) {
                            TabItem tabItem = new TabItem(tabAssortForm.caption);
                            tabItems.add(tabItem);
                        }
                    }
                }
            }
        }
        // With no captioned items the bar stays added but is never set up.
        if (!tabItems.isEmpty()) {
            styleView.setRealTabGroup(tabGroup);
            // The initially selected tab comes from the item_sub_tab_index extra, defaulting to 0.
            styleView.setupTabGroup(tabGroup, tabItems.toArray(new TabItem[tabItems.size()]),
                    getLastSubTabIndex(), tabItemListener, tabSwitchListener);
        }
        return null;
    }

    /**
     * 详情推荐阅读
     *
     * @param extras     额外数据
     * @param formList   列表
     * @param size       个数
     * @param rowCount   行数
     * @param colCount   列数
     * @return  View 构建View
     */
    private View buildDetailGrid(Bundle extras, ArrayList<StyleForm> formList, int size, int rowCount, int colCount) {
        // Lays out DETAIL_RPRCO items in rows of fixed-size cells separated by spacer views.
        if (formList == null || formList.isEmpty()) {
            return null;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // 15dp rounded to pixels; at density 2.0 this is 30 + 0.5, truncated to 30.
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics) + 0.5);

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(0, padding, 0, padding);

        int length = formList.size();

        // 竖直LinearLayout
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams rowDividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowDividerLayoutParams.height = padding;

        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        LinearLayout.LayoutParams headerFillerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weighted spacers share leftover row width: 4 parts between columns when there are more
        // than two columns, and 5 parts at each row edge.
        headerFillerLayoutParams.weight = 4;

        LinearLayout.LayoutParams footerFillerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerFillerLayoutParams.weight = 5;

        // 水平LinearLayout填充左边
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fixed 22dp gap used between the two cells of a two-column row.
        dividerLayoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, displayMetrics) + 0.5);

        StyleForm form;
        View itemView;
        StyleForm7 tmpForm;
        StyleForm7 emptyForm;
        Bundle itemExtras;
        for (int i = 0; i < rowCount; ++i) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            for (int j = 0; j < colCount; ++j) {
                View childView = new LinearLayout(getContext());
                // Each cell is preceded by a spacer: weight 5 before the first column, otherwise
                // 22dp for two columns or weight 4. A two-column row therefore reads
                // [w5][item][22dp][item][w5].
                rowLayout.addView(childView, j == 0 ? footerFillerLayoutParams : (colCount == 2 ? dividerLayoutParams : headerFillerLayoutParams));

                itemView = null;
                // Row-major index: with 2 columns, row 1 column 0 is item 2.
                int dataIndex = j + i * colCount;
                if (dataIndex < length) {
                    form = formList.get(dataIndex);
                    if (form != null && form instanceof StyleForm7) {
                        tmpForm = (StyleForm7) form;
                        if (tmpForm.mockType == MockType.DETAIL_RPRCO) {
                            // The row index i, not the cell index, goes into data_index.
                            itemExtras = createItemBundle(i, size);
                            itemView = createViewFor(tmpForm, itemExtras);
                            if (itemView != null) {
                                // 绑定点击事件
                                bindClick(itemView, FormStyle.OPT_WIDGET_BUTTON, tmpForm);
                            }
                        }
                    }
                }
                // Missing or mismatched cells get a view built from an empty form of the same type
                // and hidden with INVISIBLE, so it keeps its space and the columns stay aligned.
                // setVisibility is called on the result directly, so the builder must return a
                // view for an empty form.
                if (itemView == null) {
                    emptyForm = new StyleForm7();
                    emptyForm.mockType = MockType.DETAIL_RPRCO;
                    itemView = createViewFor(emptyForm, createItemBundle(i, size)); // StyleForm数据
                    itemView.setVisibility(View.INVISIBLE);
                }
                rowLayout.addView(itemView, itemLayoutParams);
                if (j == colCount - 1) {
                    View lastChildView = new LinearLayout(getContext());
                    rowLayout.addView(lastChildView, footerFillerLayoutParams);
                }
            }
            rootLayout.addView(rowLayout, rowLayoutParams);
            // Spacer rows go only between rows, not after the last one.
            if (i != rowCount - 1) {
                View rowDividerView = new LinearLayout(getContext());
                rootLayout.addView(rowDividerView, rowDividerLayoutParams);
            }
        }
        return rootLayout;
    }

    /**
     * grid布局
     *
     * @param extras     额外数据
     * @param formList   列表
     * @param size       个数
     * @param rowCount   行数
     * @param colCount   列数
     * @return  View 构建View
     */
    private View buildGridLayout(Bundle extras, ArrayList<StyleForm> formList, int size, int rowCount, int colCount) {
        // Equal-width columns with drawable dividers between cells and line views between rows.
        if (formList == null || formList.isEmpty()) {
            return null;
        }
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        int length = formList.size();
        // Position of this whole form in its list, from the extras, or -1 when absent.
        int wholeItemPositon = getInt("item_position", -1);

        // 竖直LinearLayout
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // 水平LinearLayout填充左边
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        StyleForm form;
        View itemView;
        Bundle itemExtras;
        boolean isFirstStyleForm7 = false;

        for (int i = 0; i < rowCount; ++i) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // When this form is first in the list, a line is drawn above the first row and the
            // StyleView is given a negative top padding of the cooperate top-padding dimension.
            if (i == 0 && wholeItemPositon == 0) {
                View topView = new LinearLayout(getContext());
                topView.setBackgroundResource(R.drawable.style_item_line);
                rootLayout.addView(topView, rowLayoutParams);

                // 需要对Layout往上补PaddingTop
                StyleView styleView = getStyleView();
                if (styleView != null) {
                    styleView.setTopPaddingViewWarp(- (int) getResources().getDimension(R.dimen.item_custom_style_cooperate_top_padding));
                }
            }
            for (int j = 0; j < colCount; ++j) {
                itemView = null;
                int dataIndex = j + i * colCount;
                if (dataIndex < length) {
                    form = formList.get(dataIndex);
                    if (form != null && form instanceof StyleForm7) {
                        StyleForm7 tabAssortForm = (StyleForm7) form;
                        MockType type = tabAssortForm.mockType;
                        // Tab, comment and detail-recommend items are laid out elsewhere and leave
                        // an empty cell here.
                        if (type != MockType.TAB_ASSORT && type != MockType.DETAIL_COMMENT_REWARD && type != MockType.DETAIL_RPRCO) {
                            // Here data_index is the column j.
                            itemExtras = createItemBundle(j, size); // StyleForm数据
                            itemExtras.putInt("data_rowCol", colCount);
                            // Odd column counts mark items as single: 3 columns give true, 2 give
                            // false.
                            if (colCount % 2 == 1) {
                                itemExtras.putBoolean("view_single", true);
                            } else {
                                itemExtras.putBoolean("view_single", false);
                            }

                            itemView = createViewFor(tabAssortForm, itemExtras);
                            if (itemView != null) {
                                // href must be non-null here. Items whose href starts with the
                                // recharge prefix get RechargeClickListener; DETAIL_FLOWER_EGG
                                // items get no click binding; all others are bound through
                                // bindClick.
                                if (tabAssortForm.href.startsWith(rechargeAction)) {
                                    itemView.setOnClickListener(new RechargeClickListener());
                                } else {
                                    if (type != MockType.DETAIL_FLOWER_EGG) {
                                        bindClick(itemView, FormStyle.OPT_WIDGET_BUTTON, tabAssortForm);
                                    }
                                }
                                // Tracks whether the current cell produced a view; the divider
                                // after a cell is shown only in that case.
                                isFirstStyleForm7 = true;
                            }
                        }
                    }
                }
                if (itemView == null) {
                    // For example, a row of [built, empty, built] gives dividers [visible,
                    // invisible].
                    isFirstStyleForm7 = false;
                    itemView = new LinearLayout(getContext());
                }
                rowLayout.addView(itemView, itemLayoutParams);
                // Dividers go only between columns.
                if (j != colCount - 1) {
                    View dividerView = new LinearLayout(getContext());
                    dividerView.setBackgroundResource(R.drawable.style_item_divider);
                    dividerView.setVisibility(isFirstStyleForm7 ? View.VISIBLE : View.INVISIBLE);
                    rowLayout.addView(dividerView, dividerLayoutParams);
                }
            }
            rootLayout.addView(rowLayout, rowLayoutParams);
            // Lines go only between rows.
            if (i != rowCount - 1) {
                View lineView = new LinearLayout(getContext());
                lineView.setBackgroundResource(R.drawable.style_item_line);
                rootLayout.addView(lineView, rowLayoutParams);
            }
        }
        return rootLayout;
    }

    /**
     * 构建StyleForm Item View
     *
     * @param data   StyleForm
     * @param extras 额外数据
     * @param index  下标
     * @return View 构建后的View
     */
    private View buildFormItem(StyleForm data, Bundle extras, int index) {
        // Returns null without a builder or for anything that is not a StyleForm7.
        if (styleViewBuilder == null || data == null || !(data instanceof StyleForm7)) {
            return null;
        }
        StyleForm7 form = (StyleForm7) data;
        MockType type = form.mockType;

        /* 微件类型 */
        if (type == MockType.DETAIL_COMMENT_REWARD) { // 详情评论阅读
            // 构建View
            LinearLayout rootView = null;
            // A placeholder is built only when href parses to an action named readcomment;
            // otherwise null is returned and no request is made.
            NdAction action = NdAction.parse(form.href);
            if (action != null && "readcomment".equals(action.getActionName())) {
                rootView = new LinearLayout(getContext());
                rootView.setBackgroundResource(R.color.fragment_content_background_night);
                // The placeholder is at least 200 pixels high and shows the loading view until
                // CommentLoadCallback replaces its contents.
                rootView.setMinimumHeight(200);
                rootView.setOrientation(LinearLayout.VERTICAL);
                rootView.setGravity(Gravity.CENTER);

                LinearLayout loadingView = getLoading();
                rootView.addView(loadingView);

                /* 异步请求 */
                NdActionDispatcher.dispatch(form.href, new CommentLoadCallback(index, rootView, loadingView, extras));
            }
            return rootView;
        } else if (type == MockType.TAB_ASSORT) { // 读书频道、分类
            LinearLayout layout = null;
            NdAction action = NdAction.parse(form.href);
            // Same placeholder pattern, for an action named readbyte, filled by
            // ReadByteLoadCallback.
            if (action != null && "readbyte".equals(action.getActionName())) {
                layout = new LinearLayout(getContext());
                layout.setBackgroundResource(R.color.fragment_content_background_night);
                layout.setMinimumHeight(200);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);

                LinearLayout loadingView = getLoading();
                layout.addView(loadingView);

                // The layout-more listener gets onLayoutMore(null) and then onLayoutMore(false)
                // before the request is dispatched.
                if (styleLayoutMoreListener != null) {
                    styleLayoutMoreListener.onLayoutMore(null);
                    styleLayoutMoreListener.onLayoutMore(false);
                }

                /* 异步请求 */
                NdActionDispatcher.dispatch(form.href, new ReadByteLoadCallback(index, layout, loadingView, extras));
            }
            return layout;
        } else {
            if (styleViewBuilder != null) {
                // Remaining types come from the builder. Click, drawable and StyleView
                // collaborators are attached before bind, so the child sees them while binding.
                FormView view = styleViewBuilder.buildMockView(getContext(), form, type);
                if (view != null) {
                    view.setOnStyleClickListener(styleClickListener);
                    view.setDrawablePullover(drawablePullover);
                    view.setStyleView(getStyleView());
                    view.bind(data, extras);
                }
                return view;
            }
            return null;
        }
    }

    /**
     * 创建表单View
     *
     * @param tabIndex tab下标
     * @param data     FormEntity
     * @param extras   bundle额外数据
     * @return FormView
     */
    private FormView createFormView(int tabIndex, FormEntity data, Bundle extras) {
        // Builds a nested FormView for a FormEntity by its style and copies this view's
        // collaborators, flags and listeners onto it before bind. It passes its own tab index
        // together with the currently selected tab index.
        FormView result = null;
        if (data != null) {
            // 根据风格构建
            result = styleViewBuilder.buildFormView(getContext(), data, data.style);
            if (result != null) {
                result.setHasNext(hasNext);
                result.setModelCode(modelCode);
                result.setOnlyOne(onlyOne);
                // 设置样式视图
                result.setStyleView(getStyleView());
                // 设置样式构建器
                result.setStyleViewBuilder(styleViewBuilder);
                // 设置数据提取器
                result.setDataPullover(dataPullover);
                // 设置图片提取器
                result.setDrawablePullover(drawablePullover);
                // 设置图片源观察者
                result.setStyleDrawableObserver(styleDrawableObserver);
                // 设置更新点击事件
                result.setOnStyleClickListener(styleClickListener);
                result.setOnItemStateChangedListener(itemStateListener);
                // 设置更多监听器
                result.setOnStyleViewMoreListener(styleViewMoreListener);
                // 设置分块监听器
                result.setOnStyleLayoutMoreListener(styleLayoutMoreListener);
                result.setVisibility(View.VISIBLE);
                result.setTabIndex(tabIndex);
                result.setCurTabIndex(selectedTabIndex);
                // 绑定数据
                result.bind(data, extras);
                // A result whose type is DETAIL_HASTEN is cast to StyleDetailHastenFormView and
                // kept in hastenFormView.
                if (result != null && result.getType() == FormStyle.DETAIL_HASTEN) {
                    hastenFormView = (StyleDetailHastenFormView) result;
                }
            }
        }
        return result;
    }

    /**
     * 创建内容子项Bundle
     *
     * @param index 位置
     * @param size  大小
     * @return Bundle
     */
    private Bundle createItemBundle(int index, int size) {
        // Item extras carry the total count, the given index and this form's item_position
        // (default -1), the keys the grid builders and item views read.
        Bundle itemExtras = new Bundle();
        itemExtras.putInt("data_size", size);
        itemExtras.putInt("data_index", index);
        itemExtras.putInt("item_position", getInt("item_position", -1));
        return itemExtras;
    }

    /**
     * 计算加载视图的上下间距
     *
     * @param evenBottom 是否考虑tab栏
     * @return int
     */
    private int computeSpacing(boolean evenBottom) {
        // Returns 20dp as pixels in every case; the evenBottom branch reads the tab bar height but
        // does not change the result, and getLoading passes false.
        int paddingB = DisplayUtil.dip2px(20.0f);
        StyleView styleView = getStyleView();
        if (evenBottom && styleView != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (styleView.isTabBarShown()) {
                int tabHeight = styleView.getTapBarHeight();
            }
        }
        return paddingB;
    }

    /**
     * 获取加载图
     * @return View
     */
    private LinearLayout getLoading() {
        // Horizontal strip with a centered progress wheel and 20dp top and bottom padding.
        LinearLayout loadingLayout = new LinearLayout(getContext());
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setBackgroundResource(R.color.style_widget_loading_background);

        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        int paddingB = computeSpacing(false);
        loadingLayout.setPadding(0, paddingB, 0, paddingB);

        // The inflated layout's root must be a ProgressBar for this cast.
        ProgressBar progressBar = (ProgressBar) View.inflate(getContext(), R.layout.style_widget_progress_wheel_layout, null);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        loadingLayout.addView(progressBar, progressParams);

        // These params, centered both ways, are kept by the parent's addView(loadingView), which
        // adds no params of its own.
        loadingLayout.setLayoutParams(loadingParams);
        return loadingLayout;
    }

    /**
     * 评论阅读数据加载回调
     */
    private class CommentLoadCallback implements Callback<StyleForm7[]> {

        /**
         * 下标
         */
        int index;
        /**
         * 根layout
         */
        LinearLayout layout;
        /**
         * 加载view
         */
        LinearLayout loading;
        /**
         * bundle
         */
        Bundle extras;

        /**
         * Holds the placeholder layout and loading view created in buildFormItem, plus the index
         * and extras given there.
         */
        public CommentLoadCallback(int index, LinearLayout layout, LinearLayout loading, Bundle extras) {
            super();
            this.index = index;
            this.layout = layout;
            this.loading = loading;
            this.extras = extras;
        }

        @Override
        public void complete(StyleForm7[] forms, boolean cancel) {
            // The loading view is removed first, so a cancelled or empty result leaves the
            // placeholder empty.
            layout.removeAllViews();
            if (cancel || forms == null || forms.length == 0) {
                return;
            }

            int count = forms.length;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            // 8dp rounded to pixels, used as top and bottom padding of the list.
            int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics) + 0.5f);

            LinearLayout rootLayout = new LinearLayout(getContext());
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(0, padding, 0, padding);

            // 竖直LinearLayout
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // 水平LinearLayout填充左边
            LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Each loaded form goes back through createViewFor with data_index set to its position
            // in the result; a drawable divider goes after every item except the last.
            for (int i = 0; i < count; ++i) {
                StyleForm form = forms[i];
                Bundle bundle = createItemBundle(i, count);
                View view = createViewFor(form, bundle);
                if (view != null) {
                    rootLayout.addView(view, itemLayoutParams);
                }
                if (i == count - 1) {
                    continue;
                }
                View dividerView = new View(getContext());
                dividerView.setBackgroundResource(R.drawable.style_item_divider);
                rootLayout.addView(dividerView, dividerLayoutParams);
            }
            // The filled list is added to the placeholder and a layout pass is requested.
            layout.addView(rootLayout, rowLayoutParams);
            // 重建一次
            layout.requestLayout();
        }
    }


    /**
     * 充值入口点击
     */
    private class RechargeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches the fixed recharge prefix itself, not the item's full href.
            NdActionDispatcher.dispatch(rechargeAction, null);
        }
    }


    /**
     * 读书频道数据加载回调
     */
    private class ReadByteLoadCallback implements Callback<StyleForm7[]> {

        /**
         * 下标
         */
        int index;
        /**
         * root layout
         */
        LinearLayout layout;
        /**
         * loading view
         */
        LinearLayout loading;
        /**
         * bundle
         */
        Bundle extras;

        /**
         * Same fields as CommentLoadCallback, filled from buildFormItem for readbyte actions.
         */
        public ReadByteLoadCallback(int index, LinearLayout layout, LinearLayout loading, Bundle extras) {
            super();
            this.index = index;
            this.layout = layout;
            this.loading = loading;
            this.extras = extras;
        }

        @Override
        public void complete(StyleForm7[] forms, boolean cancel) {
            // The loading view is cleared before the result is checked, as in CommentLoadCallback.
            layout.removeAllViews();

            if (cancel || forms == null || forms.length == 0) {
                return;
            }

            int count = forms.length;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics) + 0.5f);

            LinearLayout rootLayout = new LinearLayout(getContext());
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(0, padding, 0, padding);

            // 竖直LinearLayout
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Loaded items are stacked full width with no dividers; items whose view is null are
            // skipped.
            for (int i = 0; i < count; ++i) {
                StyleForm form = forms[i];
                Bundle bundle = createItemBundle(i, count);
                View view = createViewFor(form, bundle);
                if (view != null) {
                    rootLayout.addView(view, rowLayoutParams);
                }
            }
            layout.addView(rootLayout, rowLayoutParams);
            // 重建一次
            layout.requestLayout();
        }
    }

    /**
     * 获取上次返回子Index
     *
     * @return int
     */
    private int getLastSubTabIndex() {
        // Null extras or a missing key give tab 0.
        return extras != null ? extras.getInt("item_sub_tab_index", 0) : 0;
    }

    /**
     * Same depth-first walk: each nested FormView gets the new current tab index, and other
     * ViewGroups are searched.
     */
    private <E> void setTabIndexRecursive(ViewGroup root, int tabIndex) {

        if (root == null) {
            return;
        }
        int length = root.getChildCount();
        for (int i = 0; i < length; ++i) {
            View childView = root.getChildAt(i);

            if (childView == null) {
                continue;
            }
            if (childView instanceof FormView) {
                ((FormView) childView).setCurTabIndex(tabIndex);
            } else if (childView instanceof ViewGroup) {
                setTabIndexRecursive((ViewGroup) childView, tabIndex);
            }
        }
    }

    @Override
    public View findViewAt(int x, int y) {

        // Returns the view under point (x, y) in this view's coordinates, searching differently
        // per mockType.
        View result = null;

        // 检查是否为Tab列表
        if (mockType == MockType.TAB_ASSORT || mockType == MockType.DETAIL_COMMENT_REWARD) {
            // 先检查tab键
            if (tabGroup != null && tabGroup.getVisibility() != View.GONE) {
                // For tab layouts the bar is hit-tested first, unless it is GONE.
                if (isPointInView(tabGroup, x, y)) {
                    result = tabGroup;
                } else if (tabViews != null && tabViews.size() > selectedTabIndex) {
                    // Only the selected tab page is searched. selectedTabIndex must be a valid index
                    // into tabViews, which the size check above guards.
                    result = tabViews.get(selectedTabIndex);
                    if (result != null && (result instanceof ViewGroup)) {
                        // Converts to page coordinates; y also subtracts tabOffset because the
                        // page sits below the bar. With top 0 and tabOffset 117, y 150 becomes 33.
                        int leftTopX = x - result.getLeft();
                        int leftTopY = y - (result.getTop() + tabOffset);

                        ViewGroup viewGroup = (ViewGroup) result;
                        // 未命中时返回最后检查过的子项
                        View lastChecked = null;

                        int lengthDetail = viewGroup.getChildCount();
                        // Children are searched last to first, so the child drawn on top is tried
                        // first.
                        for (int j = lengthDetail - 1; j >= 0; --j) {

                            View childView2 = viewGroup.getChildAt(j);

                            int leftTopX2 = leftTopX - childView2.getLeft();
                            int leftTopY2 = leftTopY - childView2.getTop();

                            if (childView2 != null) {
                                if (childView2 instanceof FormView) { // 子类
                                    // A nested FormView does its own search with child-local
                                    // coordinates; a non-null answer ends the search.
                                    childView2 = ((FormView) childView2).findViewAt(leftTopX2, leftTopY2);
                                    if (childView2 != null) {
                                        return childView2;
                                    }
                                } else {
                                    if (isPointInView(childView2, leftTopX2, leftTopY2)) {
                                        return childView2;
                                    }
                                }
                                lastChecked = childView2;
                            }
                        }
                        // On a miss the result is the last child examined, which is the
                        // lowest-index non-null child, or null when the page has no children.
                        result = lastChecked;
                    }
                }
            }
        } else if (mockType == MockType.TAB_HOME || mockType == MockType.DETAIL_RPRCO || mockType == MockType.DETAIL_FLOWER_EGG || mockType == MockType.TAB_COOPERATE || mockType == MockType.ZERO_SCREEN_RECTANGLE || mockType == MockType.ZERO_SCREEN_SQUARE) {
            if (contentView != null && (contentView instanceof ViewGroup)) {
                ViewGroup viewGroup = (ViewGroup) contentView;
                int lengthDetail = viewGroup.getChildCount();
                // Children are checked in order; on a hit the coordinates are rebased to that
                // child and findHitChild continues inside it, and a later hit replaces an earlier
                // one.
                for (int j = 0; j < lengthDetail; ++j) {

                    View childView2 = viewGroup.getChildAt(j);

                    if (childView2 != null && isPointInView(childView2, x, y)) {
                        x -= childView2.getLeft();
                        y -= childView2.getTop();
                        result = findHitChild(childView2, x, y);
                    }
                }
            }
        } else {
            // Other types search contentView with unshifted coordinates.
            result = findHitChild(contentView, x, y);
        }
        return result;
    }

    /**
     * Grid for zero-screen widgets, where item sizes are computed from displayWidth.
     */
    private View buildMockGrid(Bundle extras, ArrayList<StyleForm> formList, int size, int rowCount, int colCount, MockType mockType) {
        if (formList == null || formList.isEmpty()) {
            return null;
        }
        int itemWidth = 0;
        int spaceWidth = 0;
        int padding;
        int rowSpace;
        // Rectangles use 6dp side padding and 8dp column gaps; squares use 12dp padding and a
        // fixed item width from resources. Both use 10dp between rows.
        if (mockType == MockType.ZERO_SCREEN_RECTANGLE) {
            padding = DisplayUtil.dip2px(6.0f);
            rowSpace = DisplayUtil.dip2px(10.0f);
            spaceWidth = DisplayUtil.dip2px(8.0f);
        } else {
            padding = DisplayUtil.dip2px(12.0f);
            rowSpace = DisplayUtil.dip2px(10.0f);
            itemWidth = (int) getResources().getDimension(R.dimen.item_grid_horizontal_space_width);
        }
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(padding, rowSpace, padding, rowSpace);

        int length = formList.size();

        // 竖直LinearLayout
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams rowDividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowDividerLayoutParams.height = rowSpace;

        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (mockType == MockType.ZERO_SCREEN_RECTANGLE) {
            // Width left after padding and gaps, split evenly: at 1080px, padding 18, gap 24 and 3
            // columns, (1080 - 36 - 48) / 3 = 332.
            itemWidth = (displayWidth - padding * 2 - (colCount - 1) * spaceWidth) / colCount;
            ScreenInfo screenInfo = BitmapUtil.getDrawableSize(R.drawable.start_advertising_f_7);

            itemLayoutParams.width = itemWidth;
            // Height keeps the drawable's aspect ratio; multiplying before dividing avoids losing
            // precision in integer math.
            itemLayoutParams.height = screenInfo.height * itemWidth / screenInfo.width;
        } else {
            itemLayoutParams.width = itemWidth;
        }

        // 水平LinearLayout填充左边
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (mockType == MockType.ZERO_SCREEN_RECTANGLE) {
            dividerLayoutParams.width = spaceWidth;
        } else {
            // Squares have a fixed width, so the gaps absorb the leftover: at 1080px, padding 36,
            // item 300 and 3 columns, (1080 - 72 - 900) / 2 = 54; a single column gets no gap.
            dividerLayoutParams.width = colCount > 1 ? (displayWidth - padding * 2 - itemWidth * colCount) / (colCount - 1) : 0;
        }

        StyleForm form;
        View itemView;
        StyleForm7 tmpForm;
        StyleForm7 emptyForm;
        Bundle itemExtras;
        for (int i = 0; i < rowCount; ++i) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            for (int j = 0; j < colCount; ++j) {
                itemView = null;
                int dataIndex = j + i * colCount;
                if (dataIndex < length) {
                    form = formList.get(dataIndex);
                    if (form != null && form instanceof StyleForm7) {
                        tmpForm = (StyleForm7) form;
                        // Only items of the grid's own mockType are built, and data_index gets the
                        // row index i.
                        if (tmpForm.mockType == mockType) {
                            itemExtras = createItemBundle(i, size);
                            itemView = createViewFor(tmpForm, itemExtras);
                            if (itemView != null) {
                                // 绑定点击事件
                                bindClick(itemView, FormStyle.OPT_WIDGET_BUTTON, tmpForm);
                            }
                        }
                    }
                }
                // Missing or mismatched cells become invisible views built from an empty form of
                // the grid's type, so they keep the cell size.
                if (itemView == null) {
                    emptyForm = new StyleForm7();
                    emptyForm.mockType = mockType;
                    itemView = createViewFor(emptyForm, createItemBundle(i, size)); // StyleForm数据
                    itemView.setVisibility(View.INVISIBLE);
                }
                rowLayout.addView(itemView, itemLayoutParams);
                // Gaps go only between columns.
                if (j != colCount - 1) {
                    View dividerView = new LinearLayout(getContext());
                    rowLayout.addView(dividerView, dividerLayoutParams);
                }
            }
            rootLayout.addView(rowLayout, rowLayoutParams);
            // Row spacers go only between rows.
            if (i != rowCount - 1) {
                View rowDividerView = new LinearLayout(getContext());
                rootLayout.addView(rowDividerView, rowDividerLayoutParams);
            }
        }
        return rootLayout;
    }
}
