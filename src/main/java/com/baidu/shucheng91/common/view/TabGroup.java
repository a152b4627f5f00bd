/*
 * Lays tabs out in a horizontal row, one TextView per TabItem, with an optional image divider
 * between neighbours. Every setter of the tabs' look stores its value and calls build, which
 * removes all child views, creates them again from the stored values and reapplies the selection.
 * Settings may therefore come in any order, before or after setTabs. selectedIndex is the state
 * that clicks and setters share: a click compares against it to choose between selecting a new tab
 * and reporting a repeated tap, and updateSelection mirrors it into each tab view's selected
 * state.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs built from TabItems. Tapping a tab selects it and tells the TabChangeListener;
 * tapping the selected tab again tells the TabClickAgainListener. The look of the tabs (text
 * size, colours, background, divider, size and padding) is set before or after setTabs.
 */
public class TabGroup extends LinearLayout {

    /**
     * Never null, because setTabs turns null into an empty array, so the loops and length checks
     * need no null test.
     */
    private TabItem[] tabs = new TabItem[0];
    /**
     * -1 means no tab is selected; no tab view is then marked selected.
     */
    private int selectedIndex = -1;
    private float textSize;
    private ColorStateList titleColors;
    private int backgroundResId;
    private int dividerResId;
    private int dividerWidth;
    /**
     * With the default weight 1, each tab gets its text width plus an equal share of the row's
     * spare width.
     */
    private int tabWidth = LayoutParams.WRAP_CONTENT;
    private int tabHeight = LayoutParams.MATCH_PARENT;
    private float tabWeight = 1;
    /**
     * Left, top, right, bottom; null until setTabPadding is called, which leaves each tab's
     * default padding.
     */
    private int[] tabPadding;
    private boolean notifyChange = true;
    private TabChangeListener changeListener;
    private TabClickAgainListener clickAgainListener;

    public TabGroup(Context context) {
        this(context, null);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(TabItem[] tabs) {
        this.tabs = tabs == null ? new TabItem[0] : tabs;
        // The old index may not exist among the new tabs, so the selection is dropped before
        // building.
        selectedIndex = -1;
        build();
    }

    public void clearTabs() {
        setTabs(null);
    }

    /** Drops the selection; no tab is selected until the next setSelectedTabIndex. */
    public void reset() {
        selectedIndex = -1;
        updateSelection();
    }

    public int getTabCount() {
        return tabs.length;
    }

    public int getSelectedTabIndex() {
        return selectedIndex;
    }

    /** The view of the tab at this index, or null. */
    public View getTabView(int index) {
        // Out-of-range indexes, including -1, give null instead of reaching getChildAt.
        return index >= 0 && index < tabs.length ? getChildAt(childIndex(index)) : null;
    }

    public View getContents(int index) {
        return getTabView(index);
    }

    public void setTabTextSize(float sizeSp) {
        this.textSize = sizeSp;
        build();
    }

    public void setTabTitleColorStateListResource(int colorResId) {
        this.titleColors = ContextCompat.getColorStateList(getContext(), colorResId);
        build();
    }

    public void setTabBackgroundResource(int resId) {
        this.backgroundResId = resId;
        build();
    }

    /** A divider between tabs: a drawable resource, widthPx wide. */
    public void setTabDividerResource(int resId, int widthPx) {
        this.dividerResId = resId;
        this.dividerWidth = widthPx;
        build();
    }

    public void setTabParams(int width, int height, float weight) {
        this.tabWidth = width;
        this.tabHeight = height;
        this.tabWeight = weight;
        build();
    }

    public void setPyhTabHeight(int height) {
        // Keeps the current width and weight and rebuilds with the new height.
        setTabParams(tabWidth, height, tabWeight);
    }

    /** Padding of each tab; -1 keeps that side as it is. */
    public void setTabPadding(int left, int top, int right, int bottom) {
        // Any negative value, not only -1, keeps that side as it is, because createTab tests for
        // >= 0.
        this.tabPadding = new int[]{left, top, right, bottom};
        build();
    }

    public void setOnTabChangeListener(TabChangeListener listener) {
        this.changeListener = listener;
    }

    public void setClickAgainListener(TabClickAgainListener listener) {
        this.clickAgainListener = listener;
    }

    /** Whether selecting a tab tells the change listener. */
    public void setOnchange(boolean notify) {
        this.notifyChange = notify;
    }

    /** Selects the tab without telling the change listener. */
    public void showTab(int index) {
        setSelectedTabIndex(index, false);
    }

    public void setSelectedTabIndex(int index) {
        setSelectedTabIndex(index, true);
    }

    public void setSelectedTabIndex(int index, boolean notify) {
        // An out-of-range index leaves both the selection and the listeners untouched.
        if (index < 0 || index >= tabs.length) {
            return;
        }
        int previous = selectedIndex;
        selectedIndex = index;
        updateSelection();
        // The listener hears only a real change, and only when both this call and setOnchange
        // allow it; previous is -1 on a first selection. Both callback forms run, in this order.
        if (notify && notifyChange && previous != index && changeListener != null) {
            changeListener.onTabChanged(index, previous, this);
            changeListener.onTabChange(tabs[index], index);
        }
    }

    private int childIndex(int tabIndex) {
        // With dividers the children alternate tab, divider, tab, so tab i is child 2i: with three
        // tabs, tab 2 is child 4. setTabDividerResource rebuilds, so this mapping stays in step
        // with the children.
        return dividerResId != 0 ? tabIndex * 2 : tabIndex;
    }

    private void updateSelection() {
        for (int i = 0; i < tabs.length; i++) {
            View child = getChildAt(childIndex(i));
            if (child != null) {
                // The selected state drives the state-list colours and background set in
                // createTab.
                child.setSelected(i == selectedIndex);
            }
        }
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            // A divider goes before every tab except the first.
            if (i > 0 && dividerResId != 0) {
                ImageView divider = new ImageView(getContext());
                divider.setImageResource(dividerResId);
                divider.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(divider, new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT));
            }
            addView(createTab(i), new LayoutParams(tabWidth, tabHeight, tabWeight));
        }
        updateSelection();
    }

    private View createTab(final int index) {
        TabItem item = tabs[index];
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setText(item.text);
        if (item.drawableId != 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), item.drawableId);
            tab.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // A size of 0 or less keeps the TextView's default size.
        if (textSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        if (titleColors != null) {
            tab.setTextColor(titleColors);
        }
        if (backgroundResId != 0) {
            tab.setBackgroundResource(backgroundResId);
        }
        if (tabPadding != null) {
            tab.setPadding(tabPadding[0] >= 0 ? tabPadding[0] : tab.getPaddingLeft(),
                    tabPadding[1] >= 0 ? tabPadding[1] : tab.getPaddingTop(),
                    tabPadding[2] >= 0 ? tabPadding[2] : tab.getPaddingRight(),
                    tabPadding[3] >= 0 ? tabPadding[3] : tab.getPaddingBottom());
        }
        // Copied at build time: a later change to the group's sound setting reaches the tabs only
        // after the next rebuild.
        tab.setSoundEffectsEnabled(isSoundEffectsEnabled());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is fixed when the tab is built; setTabs rebuilds these listeners along
                // with the views, so the index matches the tabs array.
                if (index == selectedIndex) {
                    if (clickAgainListener != null) {
                        clickAgainListener.onClickAgain(index, TabGroup.this);
                        clickAgainListener.onTabClick(tabs[index], index);
                    }
                } else {
                    setSelectedTabIndex(index, true);
                }
            }
        });
        return tab;
    }
}
