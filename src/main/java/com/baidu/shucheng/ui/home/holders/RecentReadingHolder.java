/*
 * Shows up to four recently read books in fixed cover slots. The constructor gathers each slot's
 * views into a BookCoverViews. bindItem converts the bean's book list into the ModuleData and
 * CoverListBean shape that ModuleDispatcher takes, and the dispatcher fills the slots from it.
 * Nothing is bound unless the bean is present, has a book list, and has a show flag of exactly 1.
 */
package com.baidu.shucheng.ui.home.holders;

import android.view.View;

import com.baidu.netprotocol.RecentReadingBean;
import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

public class RecentReadingHolder extends BaseItemViewHolder<RecentReadingBean> {
    /**
     * The four slots are built from the same view ids, which differ only by suffix: none, _1, _2
     * and _3.
     */
    private final BookCoverViews firstBookCard;
    private final BookCoverViews secondBookCard;
    private final BookCoverViews thirdBookCard;
    private final BookCoverViews fourthBookCard;

    public RecentReadingHolder(View itemView) {
        super(itemView);
        // This layout supplies no view for the fifth and eleventh positions, so those are passed
        // as null.
        firstBookCard = new BookCoverViews(
                itemView.findViewById(R.id.sv_show_book_cover),
                itemView.findViewById(R.id.manage_bookname),
                itemView.findViewById(R.id.manage_flag),
                itemView.findViewById(R.id.manage_box),
                null,
                itemView.findViewById(R.id.manage_author),
                itemView.findViewById(R.id.manage_progress),
                itemView.findViewById(R.id.manage_percent),
                itemView.findViewById(R.id.manage_rec),
                itemView.findViewById(R.id.manage_subscribe),
                null,
                itemView.findViewById(R.id.iv_divider),
                itemView.findViewById(R.id.fl_cover_layout)
        );
        secondBookCard = new BookCoverViews(
                itemView.findViewById(R.id.sv_show_book_cover_1),
                itemView.findViewById(R.id.manage_bookname_1),
                itemView.findViewById(R.id.manage_flag_1),
                itemView.findViewById(R.id.manage_box_1),
                null,
                itemView.findViewById(R.id.manage_author_1),
                itemView.findViewById(R.id.manage_progress_1),
                itemView.findViewById(R.id.manage_percent_1),
                itemView.findViewById(R.id.manage_rec_1),
                itemView.findViewById(R.id.manage_subscribe_1),
                null,
                itemView.findViewById(R.id.iv_divider_1),
                itemView.findViewById(R.id.fl_cover_layout_1)
        );
        thirdBookCard = new BookCoverViews(
                itemView.findViewById(R.id.sv_show_book_cover_2),
                itemView.findViewById(R.id.manage_bookname_2),
                itemView.findViewById(R.id.manage_flag_2),
                itemView.findViewById(R.id.manage_box_2),
                null,
                itemView.findViewById(R.id.manage_author_2),
                itemView.findViewById(R.id.manage_progress_2),
                itemView.findViewById(R.id.manage_percent_2),
                itemView.findViewById(R.id.manage_rec_2),
                itemView.findViewById(R.id.manage_subscribe_2),
                null,
                itemView.findViewById(R.id.iv_divider_2),
                itemView.findViewById(R.id.fl_cover_layout_2)
        );
        fourthBookCard = new BookCoverViews(
                itemView.findViewById(R.id.sv_show_book_cover_3),
                itemView.findViewById(R.id.manage_bookname_3),
                itemView.findViewById(R.id.manage_flag_3),
                itemView.findViewById(R.id.manage_box_3),
                null,
                itemView.findViewById(R.id.manage_author_3),
                itemView.findViewById(R.id.manage_progress_3),
                itemView.findViewById(R.id.manage_percent_3),
                itemView.findViewById(R.id.manage_rec_3),
                itemView.findViewById(R.id.manage_subscribe_3),
                null,
                itemView.findViewById(R.id.iv_divider_3),
                itemView.findViewById(R.id.fl_cover_layout_3)
        );
    }

    @Override
    public void bindItem(RecentReadingBean item, int pos) {
        // Returning early clears nothing, so the slots keep whatever an earlier bind put in them.
        if (item == null || item.getBooksInfo() == null) {
            return;
        }
        // Any show flag other than 1, including 0, skips binding in the same way.
        if (item.getIsShow() != 1) {
            return;
        }
        // The cards are passed in field order, first to fourth, alongside books whose index runs
        // from 0 to 3.
        BookCoverViews[] bookCards = {firstBookCard, secondBookCard, thirdBookCard, fourthBookCard};
        ModuleDispatcher.bind(4, buildCoverList(item.getBooksInfo()), bookCards);
    }

    /**
     * Builds a fresh ModuleData on each call, with hotspot fixed at 0. Only the book id, name,
     * cover and type are copied into each BookBean.
     */
    private ModuleData<CoverListBean> buildCoverList(List<RecentReadingBean.BooksInfoBean> books) {
        ModuleData<CoverListBean> moduleData = new ModuleData<>();
        CoverListBean coverListBean = new CoverListBean();
        coverListBean.setHotspot(0);
        List<BookBean> bookBeanList = new ArrayList<>();
        moduleData.setData(coverListBean);
        coverListBean.setData(bookBeanList);
        // A null book list still returns a valid wrapper with an empty list rather than null.
        if (books == null) {
            return moduleData;
        }
        // Copies at most four books, one per slot. For example, six books give indexes 0 to 3, and
        // two books give only 0 and 1.
        for (int i = 0; i < 4; i++) {
            if (i >= books.size()) {
                break;
            }
            BookBean bookBean = new BookBean();
            RecentReadingBean.BooksInfoBean book = books.get(i);
            // The index is the book's position in the source list, which is also its slot number.
            bookBean.setIndex(i);
            bookBean.setBookid(book.getBookId());
            bookBean.setBookname(book.getBookName());
            bookBean.setFrontcover(book.getBookCover());
            bookBean.setBook_type(book.getBookType());
            bookBeanList.add(bookBean);
        }
        return moduleData;
    }

}
