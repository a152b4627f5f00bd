/*
 * Builds a card with three fixed book slots from a simple book-list layout and fills them through
 * ModuleDispatcher. createViews inflates the layout and wraps each slot's position, cover, frame,
 * finish layout, label, title, author, word count, reader count, extra button and open views in a
 * BookCoverViews. The same two constructor arguments are null for every slot. bindData hands the
 * three panels, in slot order, together with the data and the fixed type 14 to
 * ModuleDispatcher.dispatch. createViews must run before bindData, otherwise the panels passed on
 * are null. bindData ignores null data, so a null update keeps whatever the panels last showed.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.shucheng91.R;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;

public class TaskModuleView extends BaseCardView {

    private BookCoverViews firstPanel;
    private BookCoverViews secondPanel;
    private BookCoverViews thirdPanel;


    public TaskModuleView(Context context) {
        super(context);
    }

    @Override
    public void createViews(ViewGroup parent) {
        if (parent != null) {
            // Turning off clipping on the parent lets this card's children draw outside their own
            // bounds inside it; a null parent skips this and is passed on to inflate.
            parent.setClipChildren(false);
        }

        this.rootView = LayoutInflater.from(context).inflate(R.layout.main_simple_book_list_layout, parent, false);

        firstPanel = new BookCoverViews(rootView.findViewById(R.id.main_simple_book_list_position1),
                rootView.findViewById(R.id.main_simple_book_list_cover1),
                rootView.findViewById(R.id.main_simple_book_list_list_cover_frame1),
                rootView.findViewById(R.id.main_simple_book_list_finish_layout1),
                null,
                rootView.findViewById(R.id.main_simple_book_list_label1),
                rootView.findViewById(R.id.main_simple_book_list_book_title1),
                rootView.findViewById(R.id.main_simple_book_list_book_author1),
                rootView.findViewById(R.id.main_simple_book_list_word_count_detail1),
                rootView.findViewById(R.id.main_simple_book_list_read_man_count_detail1),
                null,
                rootView.findViewById(R.id.second_extra_button1),
                rootView.findViewById(R.id.main_simple_book_list_open1)
        );

        secondPanel = new BookCoverViews(rootView.findViewById(R.id.main_simple_book_list_position2),
                rootView.findViewById(R.id.main_simple_book_list_cover2),
                rootView.findViewById(R.id.main_simple_book_list_list_cover_frame2),
                rootView.findViewById(R.id.main_simple_book_list_finish_layout2),
                null,
                rootView.findViewById(R.id.main_simple_book_list_label2),
                rootView.findViewById(R.id.main_simple_book_list_book_title2),
                rootView.findViewById(R.id.main_simple_book_list_book_author2),
                rootView.findViewById(R.id.main_simple_book_list_word_count_detail2),
                rootView.findViewById(R.id.main_simple_book_list_read_man_count_detail2),
                null,
                rootView.findViewById(R.id.second_extra_button2),
                rootView.findViewById(R.id.main_simple_book_list_open2)
        );

        thirdPanel = new BookCoverViews(rootView.findViewById(R.id.main_simple_book_list_position3),
                rootView.findViewById(R.id.main_simple_book_list_cover3),
                rootView.findViewById(R.id.main_simple_book_list_list_cover_frame3),
                rootView.findViewById(R.id.main_simple_book_list_finish_layout3),
                null,
                rootView.findViewById(R.id.main_simple_book_list_label3),
                rootView.findViewById(R.id.main_simple_book_list_book_title3),
                rootView.findViewById(R.id.main_simple_book_list_book_author3),
                rootView.findViewById(R.id.main_simple_book_list_word_count_detail3),
                rootView.findViewById(R.id.main_simple_book_list_read_man_count_detail3),
                null,
                rootView.findViewById(R.id.second_extra_button3),
                rootView.findViewById(R.id.main_simple_book_list_open3));
    }

    @Override
    public void bindData(ModuleData data) {
        if (data == null) {
            return;
        }
        // The array order fixes which panel gets which book: slot 1, then 2, then 3.
        ModuleDispatcher.dispatch(14, data, new BookCoverViews[]{firstPanel, secondPanel, thirdPanel});
    }
}
