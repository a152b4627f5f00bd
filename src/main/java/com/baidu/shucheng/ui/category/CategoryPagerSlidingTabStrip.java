/*
 * A compound view that wraps a PagerSlidingTabStrip for rank tabs, plus an arrow that opens a
 * popup of filter rows. For each tab it builds a request URL from the bean's URL, the tab's page
 * number, a page size of 20, the tab's rank condition and every filter's selected condition. It
 * then passes that URL to CategoryPresenter.load. setCategoryHelper and setData must both be
 * called before paging, because setData requests tab 0 and the page-change listener reads
 * filterBean. Per-tab page numbers and last-requested URLs are shared: a filter change resets the
 * pages, and selecting a tab re-requests it only if its URL has changed.
 */
package com.baidu.shucheng.ui.category;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.netprotocol.CategoryFilterBean;
import com.baidu.shucheng.net.url.PageUrlBuilder;
import com.baidu.shucheng91.common.view.HorizontalListView;
import com.nd.android.pandareader.util.DensityUtil;
import com.baidu.shucheng91.util.EventStatistics;
import com.baidu.shucheng91.zone.search.view.FilterPopupWindow;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.baidu.wx.pagerlib.viewpager.ViewPagerCompat;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryPagerSlidingTabStrip extends LinearLayout {
    private LinearLayout arrowLayout;
    private TextView filterLabel;
    private PagerSlidingTabStrip tabStrip;
    private ImageView arrowImage;
    private PopupWindow filterPopup;

    /**
     * True from showFilterPopup until the popup's dismiss listener runs; dismissFilterPopup checks
     * it.
     */
    private boolean popupShown;

    // Last URL requested for each tab
    private SparseArray<String> requestUrls = new SparseArray<>();
    /**
     * Current page per tab index. setData sets every tab to 1, loadNextPage increments it, and a
     * filter change resets all tabs to 1.
     */
    private SparseArray<Integer> pageNumbers = new SparseArray<>();

    /**
     * Defaults to 0, which matches setData requesting tab 0 first.
     */
    private int currentTab;
    private String categoryId;
    private String moduleName;

    private CategoryFilterBean filterBean;

    /**
     * initView must run first, because setupArrowClick uses arrowLayout, which initView assigns.
     */
    public CategoryPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setupArrowClick();
    }

    public CategoryPagerSlidingTabStrip(Context context) {
        this(context, (AttributeSet) null);
    }

    public CategoryPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflated straight into this layout, so the child views belong to this view.
        final View categoryView = LayoutInflater.from(getContext()).inflate(R.layout.layout_category_sliding_tab, this, true);
        arrowImage = (ImageView) categoryView.findViewById(R.id.iv_arrow_category);
        filterLabel = (TextView) findViewById(R.id.tv_filter);
        arrowLayout = (LinearLayout) categoryView.findViewById(R.id.ll_arrow_category);
        tabStrip = (PagerSlidingTabStrip) categoryView.findViewById(R.id.nv_tabs_category);
        tabStrip.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // filterBean must already be set by setData, or this dereferences null.
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                trackTabSelected();
                filterBean.getData().getRank().setSelectorPosition(position);
                // Request again only if the filters changed since the tab's last request
                final String tabUrl = buildPageUrl(position);
                final String requestUrl = requestUrls.get(position);
                // A tab that was never requested has no stored URL, so the comparison fails and it
                // loads. For example, a tab last loaded at page 1 with the old filter now builds a
                // URL with the new filter value and is requested again. An unchanged URL means the
                // page shown is kept as is.
                if (!tabUrl.equals(requestUrl)) {
                    requestPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends a categoryDetail statistics event with the category id, the current tab's title and
     * the module name. currentTab must index into the rank conditions.
     */
    private void trackTabSelected() {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("category_id", categoryId);
        final CategoryFilterBean.FilterData filterData = filterBean.getData().getRank();
        final List<CategoryFilterBean.Condition> condition = filterData.getCondition();
        extras.put("tab_type", condition.get(currentTab).getTitle());
        extras.put("module", moduleName);
        EventStatistics.onEvent(getContext(), "categoryDetail", null, extras);
    }

    /**
     * Open or closed is read from the label text, not from popupShown. The arrow animations switch
     * that text only when they finish.
     */
    private void setupArrowClick() {
        arrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (filterLabel.getText().equals(getResources().getString(R.string.filter))) {
                    showFilterPopup(v);
                } else {
                    dismissFilterPopup();
                }
            }
        });
    }

    /**
     * Does nothing when no popup was built, which happens when the bean has no filter rows.
     */
    public void showFilterPopup(View anchor) {
        if (filterPopup != null) {
            animateArrowOpen();
            filterPopup.showAsDropDown(anchor);
            popupShown = true;
        }
    }

    /**
     * Turns the arrow from 0 to 180 degrees over 200 ms, then changes the label to the up text.
     */
    private void animateArrowOpen() {
        ObjectAnimator arrowRotation = ObjectAnimator.ofFloat(arrowImage, "rotation", 0f, 180f);
        arrowRotation.setDuration(200);
        arrowRotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                filterLabel.setText(getResources().getText(R.string.up));
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        arrowRotation.start();
    }

    public void setViewPager(ViewPagerCompat pager) {
        tabStrip.setViewPager(pager);
    }

    /**
     * The ids are stored before validation, so they update even for a bean with no rank data. A
     * different bean drops the old popup so its rows can be rebuilt; passing the same bean again
     * keeps the existing popup.
     */
    public void setData(CategoryFilterBean filterBean, String columnType, String moduleName) {
        categoryId = columnType;
        this.moduleName = moduleName;

        if (filterBean == null || filterBean.getData() == null || filterBean.getData().getRank() == null) {
            return;
        }
        if (filterPopup != null && this.filterBean != filterBean) {
            filterPopup.dismiss();
            filterPopup = null;
        }
        this.filterBean = filterBean;

        final List<CategoryFilterBean.Condition> tabTitles = filterBean.getData().getRank().getCondition();
        if (tabTitles != null && tabTitles.size() > 0) {
            for (int i = 0; i < tabTitles.size(); i++) {
                // Every tab starts again at page 1.
                pageNumbers.append(i, 1);
            }
            final List<CategoryFilterBean.FilterData> filterData = filterBean.getData().getFilter();
            if (filterData != null && filterData.size() > 0) {
                buildFilterPopup(filterData);
                arrowLayout.setVisibility(VISIBLE);
            } else {
                arrowLayout.setVisibility(GONE);
            }
            // More than three tabs get 15 dp of horizontal padding on each tab.
            if (tabTitles.size() > 3) {
                tabStrip.setTabPaddingLeftRight(DensityUtil.dp(15.0F));
            }
        }
        // With no tabs there is nothing to request or report. Otherwise tab 0 is loaded and its
        // selection is recorded.
        if (tabTitles == null || tabTitles.isEmpty()) {
            return;
        }
        requestPage(0);
        trackTabSelected();
    }

    private void buildFilterPopup(final List<CategoryFilterBean.FilterData> options) {
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.show_jump_top_anim);
        slideUp.setDuration(200);
        Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.hide_jump_top_anim);
        slideDown.setDuration(200);
        slideDown.setFillAfter(true);
        View contentView = View.inflate(getContext(), R.layout.layout_category_menu, null);
        LinearLayout menuLayout = (LinearLayout) contentView.findViewById(R.id.menu_view);
        // Filter rows are added only when the popup is first created. Later setData calls with the
        // same bean reuse the existing popup.
        if (filterPopup == null) {
            for (int i = 0; i < options.size(); i++) {
                final HorizontalListView horizontalListView = createFilterList(options.get(i));
                menuLayout.addView(createDivider(i));
                menuLayout.addView(horizontalListView);
            }
            // On dismiss, the shown flag is cleared and the arrow turns back, which also restores
            // the label the arrow click checks.
            filterPopup = new FilterPopupWindow(contentView, menuLayout, new FilterPopupWindow.OnPopupDismissListener() {
                @Override
                public void onDismiss() {
                    popupShown = false;
                    animateArrowClose();
                }
            });
        }
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                filterPopup.dismiss();
            }
        });
        filterPopup.setAnimationStyle(R.style.PopupAlphaAnimation);
    }

    /**
     * The reverse of animateArrowOpen: 180 to 0 degrees over 200 ms, then the label returns to the
     * filter text that setupArrowClick compares against.
     */
    private void animateArrowClose() {
        ObjectAnimator arrowRotation = ObjectAnimator.ofFloat(arrowImage, "rotation", 180f, 0f);
        arrowRotation.setDuration(200);
        arrowRotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                filterLabel.setText(getResources().getText(R.string.filter));
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        arrowRotation.start();
    }

    private View createDivider(final int position) {
        View divider = new View(getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (position != 0) {
            dividerParams.leftMargin = DensityUtil.dp(getContext(), 20.0F);
        }
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(getResources().getColor(R.color.gray19));
        return divider;
    }

    /**
     * A row 58 dp tall with 20 dp of left padding. Titles are added in condition order, so a
     * clicked position is also the index of its condition. The adapter serves both as the data
     * source and as the click handler.
     */
    private HorizontalListView createFilterList(CategoryFilterBean.FilterData filterData) {
        final HorizontalListView horizontalListView = new HorizontalListView(getContext(), null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp(getContext(), 58.0F));
        horizontalListView.setLayoutParams(p);
        horizontalListView.setPadding(DensityUtil.dp(getContext(), 20.0F), 0, 0, 0);
        FilterOptionAdapter adapter = new FilterOptionAdapter(getContext(), filterData);
        List<String> menuTitles = new ArrayList<>();
        for (int i = 0; i < filterData.getCondition().size(); i++) {
            menuTitles.add(filterData.getCondition().get(i).getTitle());
        }
        adapter.addAll(menuTitles);
        horizontalListView.setAdapter(adapter);
        horizontalListView.setOnItemClickListener(adapter);
        return horizontalListView;
    }

    /**
     * Must be set before setData, because setData's first request goes through loadPage to this
     * helper.
     */
    private CategoryPresenter categoryHelper;

    public void setCategoryHelper(final CategoryPresenter helper) {
        this.categoryHelper = helper;
    }

    /**
     * The URL is recorded before the request is sent, so onPageSelected will see this tab as
     * already requested with that URL. force is false for first loads and tab switches, and true
     * for next-page and retry loads.
     */
    private void loadPage(int position, final boolean force) {
        final String url = buildPageUrl(position);
        requestUrls.put(position, url);
        categoryHelper.load(url, position, force);
    }

    /**
     * Builds the paged base URL for this tab's page with a page size of 20. It appends
     * "&key=value" for the rank condition at the tab's position, then one pair per filter using
     * that filter's selected condition. With two filters, three pairs follow the base.
     */
    private String buildPageUrl(final int position) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(PageUrlBuilder.build(filterBean.getUrl(), pageNumbers.get(position), 20));
        urlBuilder.append(buildFilterParam(filterBean.getData().getRank(), position));
        List<CategoryFilterBean.FilterData> filters = filterBean.getData().getFilter();
        if (filters != null) {
            for (CategoryFilterBean.FilterData filter : filters) {
                urlBuilder.append(buildFilterParam(filter, filter.getSelectorPosition()));
            }
        }
        return urlBuilder.toString();
    }

    /**
     * The page is incremented before the URL is built, so going from page 1 sends page 2. position
     * must be a tab that setData initialised, or unboxing the missing value fails.
     */
    public void loadNextPage(final int position) {
        int nextPageNumber = pageNumbers.get(position);
        nextPageNumber = nextPageNumber + 1;
        pageNumbers.put(position, nextPageNumber);
        loadPage(position, true);
    }

    /**
     * Keeps the tab's current page number and forces the request.
     */
    public void reloadPage(final int position) {
        loadPage(position, true);
    }

    private void requestPage(final int position) {
        loadPage(position, false);
    }

    /**
     * Both the list and the position must be valid: position must index an existing condition.
     */
    private String buildFilterParam(final CategoryFilterBean.FilterData filter, final int position) {
        return "&" + filter.getKey() + "=" + filter.getCondition().get(position).getValue();
    }

    /**
     * Dismissing starts the popup's dismiss listener, which resets popupShown and turns the arrow
     * back.
     */
    public void dismissFilterPopup() {
        if (filterPopup != null && popupShown) {
            filterPopup.dismiss();
        }
    }

    private void resetAndLoadPage(int position) {
        // Changing a filter restarts every tab at page 1. Other tabs pick up the change
        // through the URL comparison when they are selected.
        for (int i = 0; i < pageNumbers.size(); i++) {
            pageNumbers.setValueAt(i, 1);
        }
        // Also covers a position not yet stored in the array.
        pageNumbers.put(position, 1);
        requestPage(position);
    }

    /**
     * One adapter per filter row. It highlights the condition whose index equals the filter's
     * selectorPosition and handles clicks on that row.
     */
    private class FilterOptionAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener {
        private final CategoryFilterBean.FilterData filterData;
        private TextView selectedView;

        private FilterOptionAdapter(Context context, final CategoryFilterBean.FilterData filterData) {
            super(context, R.layout.layout_textview_category);
            this.filterData = filterData;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Passes null instead of convertView, so every call inflates a new view and no
            // selected state carries over from a reused one.
            final View view = super.getView(position, null, parent);
            if (filterData.getSelectorPosition() == position) {
                view.setSelected(true);
                selectedView = (TextView) view;
            } else {
                view.setSelected(false);
            }
            return view;
        }

        /**
         * Moves the highlight to the clicked view and stores its index as the selection. It then
         * restarts every tab at page 1 and requests the current tab. Picking the third option, for
         * example, stores 2, and the next URL uses condition 2's value.
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = ((TextView) view);
            view.setSelected(true);
            filterData.setSelectorPosition(position);
            resetAndLoadPage(currentTab);
        }

    }
}
