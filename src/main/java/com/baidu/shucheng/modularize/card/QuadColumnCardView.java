/*
 * Shows four book covers in one row. inflateLayout creates four BookCoverViews slots from the same
 * set of view ids: unsuffixed for the first slot and ending in _2, _3 and _4 for the others.
 * bindData passes all four slots, in that order, to ModuleDispatcher with the constant 4. The slot
 * fields start null, so bindData depends on inflateLayout having run. Null module data is ignored.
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
 * 四列书封卡片.
 */
public class QuadColumnCardView extends BaseCardView {

    /**
     * Each slot holds views inside rootView and is replaced each time inflateLayout runs.
     */
    private BookCoverViews firstSlot;
    private BookCoverViews secondSlot;
    private BookCoverViews thirdSlot;
    private BookCoverViews fourthSlot;

    public QuadColumnCardView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout(ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.quad_layout_book_cover_view, parent, false);
        // Each call passes thirteen arguments, with null in the fifth and eleventh positions, the
        // same shape as the single and dual column cards. A wrong id here ties that field to a
        // view from another column or to null.
        firstSlot = new BookCoverViews(rootView.findViewById(R.id.author_display_slot),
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

        // The ids ending in _2 form the second column; all eleven id arguments must carry the same
        // suffix.
        secondSlot = new BookCoverViews(rootView.findViewById(R.id.author_display_slot_2),
                rootView.findViewById(R.id.v_book_cover_cover_2),
                rootView.findViewById(R.id.book_icon_2),
                rootView.findViewById(R.id.book_title_2),
                null,
                rootView.findViewById(R.id.book_info_2),
                rootView.findViewById(R.id.book_category_2),
                rootView.findViewById(R.id.book_title_bottom_2),
                rootView.findViewById(R.id.v_book_cover_update_days_2),
                rootView.findViewById(R.id.v_book_cover_tag4_2),
                null,
                rootView.findViewById(R.id.tv_full_book_2),
                rootView.findViewById(R.id.iv_audio_listen_2));

        // The third column uses the ids ending in _3.
        thirdSlot = new BookCoverViews(rootView.findViewById(R.id.author_display_slot_3),
                rootView.findViewById(R.id.v_book_cover_cover_3),
                rootView.findViewById(R.id.book_icon_3),
                rootView.findViewById(R.id.book_title_3),
                null,
                rootView.findViewById(R.id.book_info_3),
                rootView.findViewById(R.id.book_category_3),
                rootView.findViewById(R.id.book_title_bottom_3),
                rootView.findViewById(R.id.v_book_cover_update_days_3),
                rootView.findViewById(R.id.v_book_cover_tag4_3),
                null,
                rootView.findViewById(R.id.tv_full_book_3),
                rootView.findViewById(R.id.iv_audio_listen_3));

        // The fourth column uses the ids ending in _4.
        fourthSlot = new BookCoverViews(rootView.findViewById(R.id.author_display_slot_4),
                rootView.findViewById(R.id.v_book_cover_cover_4),
                rootView.findViewById(R.id.book_icon_4),
                rootView.findViewById(R.id.book_title_4),
                null,
                rootView.findViewById(R.id.book_info_4),
                rootView.findViewById(R.id.book_category_4),
                rootView.findViewById(R.id.book_title_bottom_4),
                rootView.findViewById(R.id.v_book_cover_update_days_4),
                rootView.findViewById(R.id.v_book_cover_tag4_4),
                null,
                rootView.findViewById(R.id.tv_full_book_4),
                rootView.findViewById(R.id.iv_audio_listen_4));
    }

    @Override
    public void bindData(ModuleData moduleData) {
        if (moduleData == null) {
            return;
        }
        // A new array is built on each bind from the current slot objects.
        ModuleDispatcher.dispatch(4, moduleData, new BookCoverViews[]{firstSlot, secondSlot, thirdSlot, fourthSlot});
    }
}
