/*
 * Shows one book cover per row. inflateLayout wraps the layout's views in one BookCoverViews slot,
 * with null as the fifth and eleventh constructor arguments. bindData passes that single slot to
 * ModuleDispatcher with the constant 1, and null module data is ignored.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;

/**
 * 单列书封卡片.
 */
public class SingleColumnCardView extends BaseCardView {

    /**
     * Set by inflateLayout; bindData relies on it being non-null.
     */
    private BookCoverViews views;

    public SingleColumnCardView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout(ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.single_layout_book_cover_view, parent, false);
        views = new BookCoverViews(rootView.findViewById(R.id.author_display_slot),
                rootView.findViewById(R.id.v_book_cover_cover),
                rootView.findViewById(R.id.book_icon),
                rootView.findViewById(R.id.book_title),
                null,
                rootView.findViewById(R.id.book_info),
                rootView.findViewById(R.id.book_category),
                rootView.findViewById(R.id.book_title_bottom),
                rootView.findViewById(R.id.v_book_cover_update_days),
                rootView.findViewById(R.id.v_book_cover_tag4),
                null,
                rootView.findViewById(R.id.tv_full_book),
                rootView.findViewById(R.id.iv_audio_listen));
    }

    @Override
    public void bindData(ModuleData moduleData) {
        if (moduleData == null) {
            return;
        }
        ModuleDispatcher.dispatch(1, moduleData, new BookCoverViews[]{views});
    }
}
