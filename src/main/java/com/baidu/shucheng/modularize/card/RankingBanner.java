/*
 * Shows several rankings as pages of a ViewPager, one page per ranking, each with a header and
 * three book covers. bindView sets up the pager once with a page transformer, then applyRankings
 * compares the incoming RankingsBean with the one it holds. When the number of pages differs it
 * inflates every page again and installs a new adapter; otherwise it copies the new data into the
 * held bean and rebinds the existing pages. Each page stores its cover holders, header views and
 * index as view tags, which requestRelayout and the transformer read back. Pages are built ahead
 * of time and handed to the adapter by position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.RankingsBean;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng.modularize.common.BaseModule;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RankingBanner extends BaseModule {

    private ViewPager viewPager;
    /**
     * One prebuilt page per ranking, indexed by adapter position; buildPages clears and refills
     * it.
     */
    private List<RelativeLayout> pageViews = new ArrayList<>();
    private RankingPagerAdapter pagerAdapter;
    /**
     * When the page count is unchanged, later data is copied into this object with setNewData
     * rather than replacing it.
     */
    private RankingsBean rankings;
    /**
     * Read by bindPage for getExtendObj. It is stored only when a change is detected, and always
     * before pages are bound.
     */
    private ModuleData moduleData;

    /**
     * Computed once, when the class is initialized, from ApplicationInit.baseContext.
     */
    private static final int pageOffsetPx = Utils.dipToPx(ApplicationInit.baseContext, 100f);//定义每一页停留、滑动的间距；单位px

    /**
     * pageTransformer对最后两页进行平移
     */
    class CardPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the current page in page widths, so pages more
            // than one width away are skipped.
            if (position < -1 || position > 1) {
                return;
            }
            // The index string set on each page by buildPages.
            String indexTag = (String) page.getTag(R.id.al);
            if (indexTag == null) {
                return;
            }
            int index = Integer.valueOf(indexTag);
            if (index < pageViews.size() - 2) {//只处理最后两页
                return;
            }

            // For example, with 5 pages the last page (index 4) gets offset 1 − position: 0 at
            // position 1, 1 (that is, 100 dp) at position 0, and 2 at position −1. Page 3 gets
            // −position for position ≤ 0, reaching 100 dp at −1, and 0 for positions to the right.
            float offset;
            int lastIndex = pageViews.size() - 1;//最后一页
            if (index == lastIndex) {
                offset = 1f - position;
            } else if (position <= 0) {
                offset = -position;
            } else {
                offset = 0f;
            }
            page.setTranslationX(pageOffsetPx * offset);
        }
    }

    /**
     * Header views of one page, stored on the page under tag R.id.atc so they can be rebound
     * without another lookup.
     */
    class PageViews {
        View itemBackground;
        TextView titleView;
        TextView subtitleView;
        TextView moreView;
    }

    class RankingPagerAdapter extends PagerAdapter {

        /**
         * Must equal the size of pageViews, since instantiateItem indexes into it. This holds
         * because a change in count always goes through buildPages.
         */
        @Override
        public int getCount() {
            return rankings.getData().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public RankingBanner(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ig, container, false);
        }
        return rootView;
    }

    @Override
    public void bindView(View rootView, Bundle data) {
        // The pager and its transformer are set up only on the first bind.
        if (viewPager == null) {
            viewPager = (ViewPager) rootView.findViewById(R.id.avt);
            // Pages within five of the current one stay attached.
            viewPager.setOffscreenPageLimit(5);//预加载5页
            viewPager.setPageTransformer(false, new CardPageTransformer());

        }
        if (data != null) {
            ModuleData moduleData = data.getParcelable(ModuleData.KEY);
            applyRankings(moduleData);
        }
    }

    private void applyRankings(ModuleData moduleData) {
        // Runs before the null check, so bindData also receives null or empty module data.
        bindData(moduleData);
        if (moduleData == null || moduleData.getData() == null) {
            return;
        }
        RankingsBean rankingsBean = (RankingsBean) moduleData.getData();
        //新旧数据进行比较
        if (hasRankingsChanged(rankingsBean)) {
            this.moduleData = moduleData;
            //对pager适配器刷新
            if(isPageCountChanged(rankingsBean.getData().size())){
                this.rankings = rankingsBean;
                buildPages();
            }else{
                // The held bean takes the new values and the existing pages are rebound in place.
                this.rankings.setNewData(rankingsBean);
                requestRelayout();
            }
        }
    }

    //判断页数是否变化，需要重建pager
    private boolean isPageCountChanged(int size){
        return pagerAdapter == null || pagerAdapter.getCount() != size;
    }
    //每个view填充一条排行数据
    @SuppressLint("InflateParams")
    private void buildPages() {
        pageViews.clear();
        for (int pageIndex = 0; pageIndex < rankings.getData().size(); pageIndex++) {
            // 三本书的view
            BookCoverViews[] rankingViews = new BookCoverViews[3];
            // Inflated without a parent, which is why the lint warning is suppressed.
            RelativeLayout page = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ot, null);
            rankingViews[0] = new BookCoverViews(
                    page.findViewById(R.id.b30),
                    page.findViewById(R.id.b2z),
                    null,
                    page.findViewById(R.id.b2y),
                    page.findViewById(R.id.b31),
                    page.findViewById(R.id.b33),
                    page.findViewById(R.id.b32),
                    page.findViewById(R.id.b34),
                    page.findViewById(R.id.b37),
                    page.findViewById(R.id.b35),
                    null,
                    null,
                    page.findViewById(R.id.b38));
            rankingViews[1] = new BookCoverViews(
                    page.findViewById(R.id.b39),
                    page.findViewById(R.id.b2x),
                    null,
                    page.findViewById(R.id.b2w),
                    page.findViewById(R.id.b3a),
                    page.findViewById(R.id.b3c),
                    page.findViewById(R.id.b3b),
                    page.findViewById(R.id.b3d),
                    page.findViewById(R.id.b3g),
                    page.findViewById(R.id.b3e),
                    null,
                    null,
                    page.findViewById(R.id.b3h));
            rankingViews[2] = new BookCoverViews(
                    page.findViewById(R.id.b3i),
                    page.findViewById(R.id.b2v),
                    null,
                    page.findViewById(R.id.b2u),
                    page.findViewById(R.id.b3j),
                    page.findViewById(R.id.b3l),
                    page.findViewById(R.id.b3k),
                    page.findViewById(R.id.b3m),
                    page.findViewById(R.id.b3p),
                    page.findViewById(R.id.b3n),
                    null,
                    null,
                    page.findViewById(R.id.b3q));
            PageViews pageViews = new PageViews();
            pageViews.itemBackground = page.findViewById(R.id.b7d);
            pageViews.titleView = (TextView) page.findViewById(R.id.b9y);
            pageViews.subtitleView = (TextView) page.findViewById(R.id.bba);
            pageViews.moreView = (TextView) page.findViewById(R.id.b_x);
            // The default tag holds the three cover holders, R.id.atc the header holder, and
            // R.id.al the index string that CardPageTransformer parses.
            page.setTag(rankingViews);
            page.setTag(R.id.atc, pageViews);
            page.setTag(R.id.al, "" + pageIndex);
            bindPage(pageIndex, rankings.getData().get(pageIndex), pageViews, rankingViews);
            this.pageViews.add(page);
        }
        // A new adapter is made on each rebuild, so the pager drops its old pages.
        pagerAdapter = new RankingPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void requestRelayout() {
        // Does nothing before the first build. Otherwise it rebinds each page in place from its
        // tags, assuming pageViews has one page per ranking.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            for (int i = 0; i < rankings.getData().size(); i++) {
                RelativeLayout relativeLayout = pageViews.get(i);
                PageViews pageViews = (PageViews) relativeLayout.getTag(R.id.atc);
                BookCoverViews[] rankingViews = (BookCoverViews[]) relativeLayout.getTag();
                bindPage(i, rankings.getData().get(i), pageViews, rankingViews);
            }
        }
    }

    private void bindPage(int pageIndex, RankingsBean.Ranking ranking, PageViews pageViews, BookCoverViews... bookCoverViews) {
        //四种颜色
        switch (pageIndex % 4) {
            case 0:
                pageViews.itemBackground.setBackgroundResource(R.drawable.kb);
                break;
            case 1:
                pageViews.itemBackground.setBackgroundResource(R.drawable.kp);
                break;
            case 2:
                pageViews.itemBackground.setBackgroundResource(R.drawable.kr);
                break;
            case 3:
                pageViews.itemBackground.setBackgroundResource(R.drawable.lb);
                break;
        }
        //头部的标题与点击事件
        pageViews.titleView.setText(ranking.getMainTitle());
        pageViews.subtitleView.setText(ranking.getSubTitle());
        // With no link the "more" view is hidden and no click listener is set.
        if (TextUtils.isEmpty(ranking.getMoreLink())) {
            pageViews.moreView.setVisibility(View.GONE);
        } else {
            pageViews.moreView.setVisibility(View.VISIBLE);
            pageViews.itemBackground.setTag(ranking.getMoreLink());
            pageViews.itemBackground.setOnClickListener(v -> {
                if (!Utils.isClickAllowed(200)) {
                    return;
                }
                // The link is read from the view's tag at click time, not captured when the
                // listener is created.
                String tag = (String) v.getTag();
                ModuleRouter.openLink(v.getContext(), tag);//点击更多路由
            });
        }
        //绑定书籍数据到书的view
        List<BookBean> books = ranking.getBooks();
        // When no rankings are held yet, the pre-chapter value passed on is 0.
        ModuleDispatcher.bindBooks(2, books, ranking.getAudioSquare(), moduleData.getExtendObj(), ranking.getShowDiscount(), ranking.getHotspot(), 0, this.rankings != null ? this.rankings.getPreChapter() : 0, bookCoverViews);
    }

    //判断新旧数据是否更新
    private boolean hasRankingsChanged(RankingsBean rankingsBean) {
        // Data counts as changed when nothing is held yet, the number of rankings differs, or any
        // book at the same index differs in id or price. Titles and links are not compared.
        if (rankings == null) {
            return true;
        }
        if (rankings.getData().size() != rankingsBean.getData().size()) {
            return true;
        }
        try {
            for (int pageIndex = 0; pageIndex < this.rankings.getData().size(); pageIndex++) {
                RankingsBean.Ranking newRanking = rankingsBean.getData().get(pageIndex);
                RankingsBean.Ranking oldRanking = this.rankings.getData().get(pageIndex);
                // Loops over the new book list. If the old list is shorter, get throws, and the
                // catch below treats that as a change.
                for (int bookIndex = 0; bookIndex < newRanking.getBooks().size(); bookIndex++) {
                    BookBean newBook = newRanking.getBooks().get(bookIndex);
                    BookBean oldBook = oldRanking.getBooks().get(bookIndex);
                    if (!(TextUtils.equals(newBook.getBookid(), oldBook.getBookid()) && newBook.getPrice() == oldBook.getPrice())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the comparison, such as a null list, counts as a change.
            return true;
        }
        return false;
    }

    @Override
    public void setData(ModuleData data) {
        // requestRelayout runs even when applyRankings found no change, so every page is rebound
        // from the held data; after a rebuild, pages are bound twice.
        applyRankings(data);
        requestRelayout();//滑动布局刷新加载
    }
}
