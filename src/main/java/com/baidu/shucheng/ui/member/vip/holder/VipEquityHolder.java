/*
 * Shows membership benefits in a ViewPager of grid pages, eight benefits per page. bindItem stores
 * the list in equityList, which the pager adapter and each page's grid adapter read when they are
 * called, so the list has to be set before setupPager builds the adapter. Each page is a GridView
 * whose adapter covers offset through offset+7. Whether there is more than one page decides the
 * cover height and whether the page indicator shows. A tap on a benefit sends the URL stored on
 * its view to MemberActionListener.onUrlClick.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.ui.member.vip.MemberActionListener;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.view.PagerIndicator;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

/**
 * 会员权益
 */
 public class VipEquityHolder extends BaseItemViewHolder<PurchaseMember> {
    private ImageView coverImage;
    private ViewPager pager;
    private PagerIndicator pageIndicator;

    /**
     * Shared with the pager adapter and every EquityPageAdapter, which read it when called rather
     * than copying it. Replacing it in bindItem therefore changes what they all see.
     */
    private List<PurchaseMember.VipEquityListBean> equityList;

    public VipEquityHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
        pager = (ViewPager) itemView.findViewById(R.id.equity_pager);
        pageIndicator = (PagerIndicator) itemView.findViewById(R.id.doc_indicator);
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isClickAllowed(200)) {
            return;
        }
        // The URL is stored under the R.id.book_position key by EquityPageAdapter.getView.
        if (v.getContext() instanceof MemberActionListener) {
            ((MemberActionListener) v.getContext()).onUrlClick((String) v.getTag(R.id.book_position));
        }
    }

    /**
     * A new adapter is set on every bind. Pages are created only when the pager asks for them, in
     * instantiateItem.
     */
    private void setupPager() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // This is rounded-up division by 8: 8 items give 1 page, 9 give 2, and 17 give 3.
                // bindItem guarantees the list is non-empty before this runs.
                return (equityList.size() - 1) / PAGE_COUNT + 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page index times eight gives the first item on that page, so page 2 starts
                // at item 16.
                View view = createPage(position * PAGE_COUNT);
                // The page view itself is returned as the key, which is why isViewFromObject
                // compares by identity.
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    @Override
    public void bindItem(PurchaseMember data, int p) {
        if (data == null) {
            return;
        }

        List<PurchaseMember.VipEquityListBean> list = data.getVipEquityList();
        if (list == null || list.isEmpty()) {
            return;
        }
        equityList = list;

        setupPager();
        // More than eight items means more than one page. Exactly eight still fits on a single
        // page.
        boolean multiPage = equityList.size() > PAGE_COUNT;
        if (coverImage != null && coverImage.getLayoutParams() != null) {
            // The cover is 232dp tall when there are several pages and 222dp otherwise, but only
            // when the layout has a cover with layout params.
            coverImage.getLayoutParams().height = Utils.dipToPx(ApplicationInit.baseContext, multiPage ? 232.0f : 222.0f);
        }
        // The page total uses the same formula as the pager's getCount, so the indicator and the
        // pager agree.
        setupIndicator((equityList.size() - 1) / PAGE_COUNT + 1, multiPage);
    }

    private void setupIndicator(int total, boolean multiPage) {
        // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift on
        // a single-page list.
        if (!multiPage) {
            pageIndicator.setVisibility(View.INVISIBLE);
            return;
        }

        pageIndicator.setVisibility(View.VISIBLE);
        // Moves the indicator to each page as it is selected.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pageIndicator != null) {
                    pageIndicator.setIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pageIndicator.setCount(total);
        pageIndicator.setColor(itemView.getResources().getColor(R.color.card_page_indicator),
                itemView.getResources().getColor(R.color.card_page_indicator2));
        pageIndicator.setRadius(Utils.dipToPx(itemView.getContext(), 2.5f));
        pageIndicator.setSpace(Utils.dipToPx(itemView.getContext(), 6f));
    }

    /**
     * Items per grid page. The page count, the page offsets and the grid adapter size all depend
     * on it.
     */
    private static final int PAGE_COUNT = 8;

    /**
     * Grid adapter for one page, covering equityList from offset up to eight items on.
     */
    private class EquityPageAdapter extends BaseAdapter {
        private int offset;

        EquityPageAdapter(int offset) {
            this.offset = offset;
        }

        @Override
        public int getCount() {
            // The last page holds only the remainder: 19 items at offset 16 give 3.
            int count = equityList.size() - offset;
            return count > PAGE_COUNT ? PAGE_COUNT : count;
        }

        @Override
        public Object getItem(int position) {
            return equityList.get(position + offset);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EquityItemHolder holder;

            // The plain tag holds the row's EquityItemHolder so recycled rows skip the
            // findViewById lookups. The URL therefore goes under a separate keyed tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.member_equity_holder, parent, false);
                holder = new EquityItemHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.equity_icon);
                holder.desc = (TextView) convertView.findViewById(R.id.equity_desc);
                convertView.setTag(holder);
            } else {
                holder = (EquityItemHolder) convertView.getTag();
            }
            PurchaseMember.VipEquityListBean equityItem = equityList.get(position + offset);
            // provider comes from the base holder, and equity_default_icon is passed as the
            // default image.
            ImageLoader2.loadImage(provider,
                    equityItem.getImg(), holder.icon, R.drawable.equity_default_icon);
            holder.desc.setText(equityItem.getDesc());

            convertView.setTag(R.id.book_position, equityItem.getUrl());
            // Each row routes its click to the outer holder's onClick, which reads the keyed URL
            // tag.
            convertView.setOnClickListener(VipEquityHolder.this);

            return convertView;
        }
    }

    private View createPage(int offset) {
        // Inflated against itemView for layout params but not attached; instantiateItem adds it to
        // the pager.
        GridView view = (GridView) LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.member_equity_page, (ViewGroup) itemView, false);
        view.setAdapter(new EquityPageAdapter(offset));

        return view;
    }

    private class EquityItemHolder {
        ImageView icon;
        TextView desc;
    }
}
