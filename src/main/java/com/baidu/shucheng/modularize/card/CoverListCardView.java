/*
 * Shows one book cover entry for a cover list, through BaseCardView's inflateLayout and bindData
 * steps. inflateLayout wraps the layout's views in a single BookCoverViews slot and passes null
 * where the layout has no view. bindData hands the slot to ModuleDispatcher, then sets the title's
 * line count from the CoverListBean.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;

/**
 * 书封列表卡片.
 */
public class CoverListCardView extends BaseCardView {

    private BookCoverViews slot;

    public CoverListCardView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout(ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.cover_list_layout_book_cover_view, parent, false);
        // Argument positions must match the BookCoverViews constructor; this card passes a
        // title-delete view as an extra last argument that the column cards do not pass.
        slot = new BookCoverViews(rootView.findViewById(R.id.author_display_slot),
                rootView.findViewById(R.id.v_book_cover_cover),
                rootView.findViewById(R.id.book_icon),
                rootView.findViewById(R.id.book_title),
                null,
                rootView.findViewById(R.id.book_info),
                rootView.findViewById(R.id.book_category),
                null,
                null,
                null,
                rootView.findViewById(R.id.v_book_cover_content_bottom),
                rootView.findViewById(R.id.tv_full_book),
                rootView.findViewById(R.id.iv_audio_listen),
                rootView.findViewById(R.id.book_title_del)
        );
    }

    @Override
    public void bindData(ModuleData moduleData) {
        if (moduleData == null) {
            return;
        }
        // The line limit below is set after dispatch, so it is the last value this card writes to
        // the title.
        ModuleDispatcher.dispatch(14, moduleData, new BookCoverViews[]{slot});
        if (slot.title == null) {
            return;
        }
        CoverListBean coverListBean = (CoverListBean) moduleData.getData();
        if (coverListBean == null) {
            return;
        }
        int audioSquare = coverListBean.getAudio_square();
        // An audio_square of 1 gives one title line; any other value gives two.
        slot.title.setMaxLines((audioSquare == 1) ? 1 : 2);    // 1为方形封面
    }
}
