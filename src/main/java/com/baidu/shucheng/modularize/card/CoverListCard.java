/*
 * Shows a horizontally paged list of book covers, three books per page, in a ViewPager with a
 * sliding page transform. onViewCreated sets up the pager once and hands the bundled module data
 * to applyData; updateData takes the same path and then refreshes. applyData ignores data it
 * judges equal to what is shown, rebuilds every page when the page count changes, and otherwise
 * merges the new data into the current bean and rebinds the existing pages. Each prebuilt page is
 * tagged with its three cover slot groups, and the adapter serves those views by position.
 */
package com.baidu.shucheng.modularize.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

public class CoverListCard extends BaseModule {

    private ViewPager pager;
    /**
     * Stays null until the first buildPages, which is how needsRebuild forces the first build.
     */
    private CoverPagerAdapter adapter;

    /**
     * Prebuilt page views indexed by pager position; each carries its BookCoverViews[3] as a tag
     * for refresh to read back.
     */
    private List<LinearLayout> pages = new ArrayList<>();

    /**
     * The bean currently shown; once pages exist, new data with the same page count is merged into
     * it through setNewData instead of replacing it.
     */
    private CoverListBean coverList;
    private ModuleData moduleData;

    public CoverListCard(Context context) {
        super(context);
    }

    /**
     * A null moduleData only reaches bindBase; nothing on the pager changes.
     */
    private void applyData(ModuleData moduleData) {
        bindBase(moduleData);
        if (moduleData != null) {
            CoverListBean data = (CoverListBean) moduleData.getData();
            // With nothing shown yet isDataChanged returns true, and the null adapter then forces
            // a build, so the first data is laid out in full.
            if (isDataChanged(data)) {
                this.moduleData = moduleData;
                // Example: with 3 pages built, a new list of 8 or 9 books still needs 3 pages and
                // is merged, while 10 books need 4 pages and trigger a rebuild.
                if (needsRebuild(data.getData().size())) {
                    coverList = data;
                    buildPages();
                }else {
                    coverList.setNewData(data);
                    refresh();
                }
            }
        }
    }

    /**
     * Compares the page count the new book count needs with the count the current adapter reports.
     */
    private boolean needsRebuild(int count) {
        int pageCount = pageCountFor(count);
        return adapter == null || adapter.getCount() != pageCount;
    }

    @SuppressLint("InflateParams")
    private void buildPages() {
        // Old pages are discarded; one page is made for each start index 0, 3, 6 and so on up to
        // the book count.
        pages.clear();
        for (int i = 0; i < coverList.getData().size(); i += 3) {
            BookCoverViews[] coverGroup = new BookCoverViews[3];
            // Inflated with no parent because instantiateItem adds the page to the pager later.
            LinearLayout item = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.mcc, null);
            // Each page holds three slots whose view ids carry no suffix, 1 and 2; the group is
            // passed to bindCoverViews together with the page's first book index i.
            coverGroup[0] = new BookCoverViews(
                    item.findViewById(R.id.cover),
                    item.findViewById(R.id.book_name),
                    null,
                    item.findViewById(R.id.audio_label),
                    item.findViewById(R.id.listen_book),
                    item.findViewById(R.id.book_price),
                    item.findViewById(R.id.book_old_price),
                    item.findViewById(R.id.status),
                    item.findViewById(R.id.item_tag),
                    item.findViewById(R.id.hot_range),
                    null, null,
                    item.findViewById(R.id.list_book_area));
            coverGroup[1] = new BookCoverViews(
                    item.findViewById(R.id.cover1),
                    item.findViewById(R.id.book_name1),
                    null,
                    item.findViewById(R.id.audio_label1),
                    item.findViewById(R.id.listen_book1),
                    item.findViewById(R.id.book_price1),
                    item.findViewById(R.id.book_old_price1),
                    item.findViewById(R.id.status1),
                    item.findViewById(R.id.item_tag1),
                    item.findViewById(R.id.hot_range1),
                    null, null,
                    item.findViewById(R.id.list_book_area1));
            coverGroup[2] = new BookCoverViews(
                    item.findViewById(R.id.cover2),
                    item.findViewById(R.id.book_name2),
                    null,
                    item.findViewById(R.id.audio_label2),
                    item.findViewById(R.id.listen_book2),
                    item.findViewById(R.id.book_price2),
                    item.findViewById(R.id.book_old_price2),
                    item.findViewById(R.id.status2),
                    item.findViewById(R.id.item_tag2),
                    item.findViewById(R.id.hot_range2),
                    null, null,
                    item.findViewById(R.id.list_book_area2));
            // Keeping the slot group on the view lets refresh rebind without looking the views up
            // again.
            item.setTag(coverGroup);
            ModuleDispatcher.bindCoverViews(2, moduleData, i, coverGroup);
            pages.add(item);
        }
        // A fresh adapter is set on each rebuild so the pager loads its pages from the new list.
        adapter = new CoverPagerAdapter();
        pager.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        // Does nothing before the first build. Page j is rebound starting at book index i = 3j,
        // e.g. pages 0, 1, 2 start at books 0, 3, 6.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            for (int i = 0, j = 0; i < coverList.getData().size(); i += 3, j++) {
                BookCoverViews[] coverGroup = (BookCoverViews[]) pages.get(j).getTag();
                ModuleDispatcher.bindCoverViews(2, moduleData, i, coverGroup);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, boolean attach) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.mce, root, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pager is configured only once; an offscreen limit of 4 keeps up to four pages on
        // each side of the current one attached.
        if (pager == null) {
            pager = (ViewPager) view.findViewById(R.id.pager);
            pager.setOffscreenPageLimit(4);
            pager.setPageTransformer(false, new CoverPageTransformer());
        }
        if (savedInstanceState != null) {
            ModuleData moduleData = savedInstanceState.getParcelable(ModuleData.KEY);
            applyData(moduleData);
        }
    }

    // 每页 3 本书
    private int pageCountFor(int count) {
        // Example: 7 books give 2 + 1 = 3 pages, 6 books give 2, and 0 books give 0.
        return count / 3 + (count % 3> 0? 1: 0);
    }

    /**
     * Serves the prebuilt pages; since instantiateItem returns the view itself, isViewFromObject
     * can compare by identity.
     */
    class CoverPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Read from the current bean each time, so after setNewData the count follows the
            // merged list.
            return pageCountFor(coverList.getData().size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout item = pages.get(position);
            container.addView(item);
            return item;
        }
    }

    /**
     * 页面切换时的平移效果
     */
    class CoverPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Position 0 is the centred page and ±1 its neighbours. Inside (-1, 1] the page is
            // moved toward the centre by a third of its width times its distance: at 0.5 the shift
            // is -width/6. Inside (1, 3] the offset is position − 2, giving -width/6 at 1.5, none
            // at 2 and +width/3 at 3. Pages at or below -1 or beyond 3 keep their translation.
            if (position > -1 && position <= 1) {
                float rate = 1 - Math.abs(position);
                float scale = 1 - rate;
                float pageWidth = page.getWidth();
                float factor = pageWidth * scale / 3f;
                if (position < 0) {//左划
                    page.setTranslationX(factor);
                } else {//右划
                    page.setTranslationX(-factor);
                }
            } else if (position <= 3) {
                float offset = position - 2f;
                float pageWidth = page.getWidth();
                float factor = pageWidth * offset / 3f;
                page.setTranslationX(factor);
            }
        }
    }

    /**
     * Data counts as unchanged only when the three flags match, the sizes match, and every shown
     * book has a new book with the same id and price; the same books in another order count as
     * unchanged.
     */
    private boolean isDataChanged(CoverListBean newData) {
        if (coverList == null) {
            return true;
        }

        boolean changed = true;
        if (coverList.getShow_discount() == newData.getShow_discount()
                && coverList.getAudio_square() == newData.getAudio_square()
                && coverList.getHotspot() == newData.getHotspot()) {
            if (coverList.getData().size() == newData.getData().size()) {
                changed = false;
                for (BookBean book : coverList.getData()) {
                    boolean exist = false;
                    for (BookBean newBook : newData.getData()) {
                        if (TextUtils.equals(book.getBookid(), newBook.getBookid())) {
                            if (book.getPrice() == newBook.getPrice()) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    if (!exist) {
                        changed = true;
                        break;
                    }
                }
            }

        }
        return changed;
    }

    @Override
    public void updateData(ModuleData moduleData) {
        applyData(moduleData);
        refresh();
    }
}
