/*
 * Keeps a horizontally scrolling row of tab views in step with a ViewPager. setViewPager has to
 * come first: it registers the inner PageListener and builds the tabs through
 * notifyDataSetChanged, which reads the pager's adapter. Each tab's click listener turns the
 * pager. PageListener writes currentPosition and currentPositionOffset, which onDraw reads to
 * slide the underline between tabs. It also scrolls the row so the current tab stays centred, and
 * it passes every page event on to the optional delegate listener after its own handling.
 */
package com.baidu.wx.pagerlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row over a ViewPager: one tab per page, an underline under the current tab that follows
 * the pager's scrolling, and a tap on a tab turns the pager to its page. Tabs come from a
 * TabProvider if one is set, else from the adapter when it is a CustomTabProvider, else they show
 * the adapter's page titles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Gives the tabs by itself (their count and views), whatever the adapter. */
    public interface TabProvider {
        int getTabCount();

        /**
         * Called once for each position from 0 to getTabCount() - 1 on every rebuild; the returned
         * view is added to the strip, so it must not already have a parent.
         */
        View createTabView(ViewGroup parent, int position);
    }

    /** An adapter that gives the view of each page's tab. */
    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup container, int position);
    }

    /** The same, named getTabView. */
    public interface TabViewProvider extends CustomTabProvider {
        View getTabView(ViewGroup parent, int position);

        /**
         * Lets a TabViewProvider implement only getTabView, while notifyDataSetChanged keeps
         * calling getCustomTabView.
         */
        @Override
        default View getCustomTabView(ViewGroup container, int position) {
            return getTabView(container, position);
        }
    }

    /**
     * On a tap, onTabClicked comes first, then onTabReselected if the tab's page was already
     * current; onTabSelected comes later, from the pager's page-selected event.
     */
    public interface OnTabSelectedListener {
        /** The page of this tab became the current one. */
        default void onTabSelected(int position) {
        }

        /** The tab of the current page was tapped again. */
        default void onTabReselected(int position) {
        }

        /** A tab was tapped. */
        default void onTabClicked(int position) {
        }
    }

    /**
     * The only child of the scroll view; its child at index i is the tab of page i, and every
     * lookup by position relies on that order.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private TabProvider tabProvider;
    private OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Page at the left edge of the pager's visible area and the fraction (0 to 1) scrolled toward
     * the next page; the listener writes them and onDraw reads them.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Applied to each new tab in addTab and to existing tabs by setTabPaddingLeftRight.
     */
    private int tabPadding;
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container when the tabs are narrower than the strip, and
        // their weights share the extra width.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this flag is cleared, so without this line the underline
        // would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabPadding = dp(12);
        indicatorHeight = dp(2);
        indicatorPaint.setColor(Color.rgb(0xF2, 0x5C, 0x4A));
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and truncates; for example, dp(12) at
        // density 1.5 gives 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Precondition: the pager already has its adapter, else this throws; the pager is stored even
     * in that case.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Before a pager is set the provider is only stored, and setViewPager builds the tabs from it
     * later.
     */
    public void setTabProvider(TabProvider tabProvider) {
        this.tabProvider = tabProvider;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /** Also hears the pager's page changes. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Keeps each tab's own top and bottom padding; tabs made later get the new value in addTab.
     */
    public void setTabPaddingLeftRight(int padding) {
        this.tabPadding = padding;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(padding, tab.getPaddingTop(), padding, tab.getPaddingBottom());
        }
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public View getTabAt(int position) {
        return tabsContainer.getChildAt(position);
    }

    /** Builds the tabs again from the provider or the adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are dropped together with their click listeners, and the tabs are rebuilt from
        // scratch.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // When a provider is set, its count wins over the adapter's page count.
        int count = tabProvider != null ? tabProvider.getTabCount() : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (tabProvider != null) {
                tab = tabProvider.createTabView(tabsContainer, i);
            } else if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getCustomTabView(tabsContainer, i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        // Clamped to the last tab, e.g. current item 5 with 3 tabs gives 2; with no tabs it gives
        // 0, and onDraw then finds no child and draws nothing.
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(0, count - 1));
        updateSelection();
    }

    /**
     * Position is final so that each click listener keeps its own page index.
     */
    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabClicked(position);
                    // Checked before setCurrentItem below, because afterwards the current item
                    // would always equal this position.
                    if (pager.getCurrentItem() == position) {
                        tabSelectedListener.onTabReselected(position);
                    }
                }
                pager.setCurrentItem(position);
            }
        });
        // Weight 1 with wrap-content width shares any spare width of a stretched container equally
        // among the tabs.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateSelection() {
        // -1 when no pager is set, so no tab is selected; a TabView gets a percent of exactly 0 or
        // 1 here, never a blend.
        int selected = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            if (tab instanceof TabView) {
                ((TabView) tab).setSelectedPercent(i == selected ? 1f : 0f);
            }
        }
    }

    /**
     * Centres the tab plus the offset in the strip; e.g. tab left 300, tab width 100, strip width
     * 400, offset 0 gives 300 - 150 = 150. Negative results are held at 0.
     */
    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(Math.max(0, tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when currentPosition has no tab (for example, no tabs at all), and then no
        // underline is drawn.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            // Linear blend toward the next tab; e.g. offset 0.25, current left 0, next left 200
            // gives 0.25*200 + 0.75*0 = 50.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Moving the scroll target by the same fraction of the tab's width makes the row
                // follow the finger smoothly toward the next tab.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Requests a redraw so onDraw reflects the new position and offset.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // updateSelection reads the pager's current item rather than this position argument.
            updateSelection();
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(position);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the offset is cleared so the underline sits exactly under
            // the current tab rather than at a stale fraction.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
