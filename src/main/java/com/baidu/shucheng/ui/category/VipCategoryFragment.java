/*
 * Lists the VIP books of one category under a fee filter and opens a book's link when its row is
 * tapped. newInstance stores the category and the fee in the arguments. getCacheKey reads them
 * back to build the paged request URL, parseBooks turns the response into BookBean items, and
 * bindItem fills each row and sets its click handler.
 */
package com.baidu.shucheng.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.VipCategoryBean;
import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.common.BookTagBinder;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.common.BaseRecyclerAdapter;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本分类片段（列表书籍）
 */

public class VipCategoryFragment extends BaseCategoryFragment<BookBean> {

    private ImageLoader imageLoader = new ImageLoader();
    
    /**
     * The category goes under the inherited callback key and the fee under numberInput.
     * getCacheKey reads both through getArguments without a null check, so instances should come
     * from this factory.
     */
    public static VipCategoryFragment newInstance(int category, int fee) {
        VipCategoryFragment fragment = new VipCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(callback, category);
        args.putInt(numberInput, fee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.vip_category_item;
    }

    @Override
    protected String getCacheKey(int page_size, int pgn) {
        // Records the requested page in the base class before the URL for that page is built.
        setCurrentPage(pgn);
        return UrlBuilder.buildVipCategoryUrl(getArguments().getInt(callback), getArguments().getInt(numberInput), page_size, pgn);
    }

    @Override
    protected List<BookBean> parseBooks(String jsonStr) {
        // The method returns this empty list when parsing yields no bean. An exception is printed,
        // and the list assigned so far is returned.
        List<BookBean> books = new ArrayList<>();
        try {
            VipCategoryBean bean = VipCategoryBean.getIns(jsonStr);
            if (bean != null) {
                books = bean.getBooks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return books;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder<BookBean> viewHolder, BookBean bean, int position) {
        ImageView coverImgView = (ImageView) viewHolder.findView(R.id.search_book_cover);
        // The bean is kept as the row's tag, so the click handler opens the book that the recycled
        // row currently shows, read from the view at click time.
        viewHolder.itemView.setTag(R.id.tag, bean);
        ImageUtils.displayImage(imageLoader, bean.getFrontcover(), coverImgView, R.drawable.gift_book_default);
        TextView tvTitle = (TextView) viewHolder.findView(R.id.search_book_name);
        tvTitle.setText(bean.getBookname());
        TextView tvContent = (TextView) viewHolder.findView(R.id.search_book_desc);
        tvContent.setText(bean.getBookdesc());
        TextView tvAuthorName = (TextView) viewHolder.findView(R.id.search_book_author);
        tvAuthorName.setText(bean.getAuthorname());
        BookTagBinder.bindTags(bean, (LinearLayout) viewHolder.findView(R.id.search_row_meta), imageLoader);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.tag);
                // The link opens only when Utils.isClickAllowed accepts this click for the view's
                // id and the tag holds a BookBean.
                if (Utils.isClickAllowed(v.getId(), 500)) {
                    if (tag instanceof BookBean) {
                        ModuleRouter.openHref(v.getContext(), ((BookBean) tag).getHref());
                    }
                }
            }
        });
    }
}
