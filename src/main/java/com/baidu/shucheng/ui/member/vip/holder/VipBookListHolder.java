/*
 * Shows one page of up to four recommended books. The constructor wires four slots of cover views
 * from ids numbered 1 (no suffix) through 4. For each bind, bindItem turns page p of the member's
 * recommendation list into a CoverListBean and passes it, together with the four slots, to
 * ModuleDispatcher.bindCovers. Page p takes list entries 4p through 4p+3.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import android.view.View;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.R;

import java.util.ArrayList;
import java.util.List;

 /**
 * 推荐书籍列表
 */
 public class VipBookListHolder extends BaseItemViewHolder<PurchaseMember> {
    /**
     * The first slot uses the unsuffixed ids; the other slots use the same ids ending in 2, 3 and
     * 4.
     */
    private BookCoverViews firstModule;
    private BookCoverViews secondModule;
    private BookCoverViews thirdModule;
    private BookCoverViews fourthModule;

    public VipBookListHolder(View itemView) {
        super(itemView);

        firstModule = new BookCoverViews(itemView.findViewById(R.id.pic_container1),
                itemView.findViewById(R.id.cover_view), itemView.findViewById(R.id.item_root),
                itemView.findViewById(R.id.book_name), null,
                itemView.findViewById(R.id.book_author), itemView.findViewById(R.id.book_desc),
                itemView.findViewById(R.id.module_title), itemView.findViewById(R.id.module_divider),
                itemView.findViewById(R.id.module_divider_shadow), null,
                itemView.findViewById(R.id.vip_corner), itemView.findViewById(R.id.book_action));

        secondModule = new BookCoverViews(itemView.findViewById(R.id.pic_container2),
                itemView.findViewById(R.id.cover_view2), itemView.findViewById(R.id.item_root2),
                itemView.findViewById(R.id.book_name2), null,
                itemView.findViewById(R.id.book_author2), itemView.findViewById(R.id.book_desc2),
                itemView.findViewById(R.id.module_title2), itemView.findViewById(R.id.module_divider2),
                itemView.findViewById(R.id.module_divider_shadow2), null,
                itemView.findViewById(R.id.vip_corner2), itemView.findViewById(R.id.book_action2));

        thirdModule = new BookCoverViews(itemView.findViewById(R.id.pic_container3),
                itemView.findViewById(R.id.cover_view3), itemView.findViewById(R.id.item_root3),
                itemView.findViewById(R.id.book_name3), null,
                itemView.findViewById(R.id.book_author3), itemView.findViewById(R.id.book_desc3),
                itemView.findViewById(R.id.module_title3), itemView.findViewById(R.id.module_divider3),
                itemView.findViewById(R.id.module_divider_shadow3), null,
                itemView.findViewById(R.id.vip_corner3), itemView.findViewById(R.id.book_action3));

        fourthModule = new BookCoverViews(itemView.findViewById(R.id.pic_container4),
                itemView.findViewById(R.id.cover_view4), itemView.findViewById(R.id.item_root4),
                itemView.findViewById(R.id.book_name4), null,
                itemView.findViewById(R.id.book_author4), itemView.findViewById(R.id.book_desc4),
                itemView.findViewById(R.id.module_title4), itemView.findViewById(R.id.module_divider4),
                itemView.findViewById(R.id.module_divider_shadow4), null,
                itemView.findViewById(R.id.vip_corner4), itemView.findViewById(R.id.book_action4));

    }


    /**
     * Always returns a ModuleData wrapping a non-null CoverListBean with a non-null book list.
     * When data or its recommendation list is null, the list is simply empty, so bindCovers never
     * receives null.
     */
    private ModuleData<CoverListBean> buildPageData(PurchaseMember data, int p) {
        ModuleData<CoverListBean> moduleData = new ModuleData<>();
        CoverListBean coverListBean = new CoverListBean();
        coverListBean.setHotspot(1);

        List<BookBean> bookList = new ArrayList<>();

        // The list is attached before it is filled, so the books added below end up in the bean
        // that is returned.
        moduleData.setData(coverListBean);
        coverListBean.setData(bookList);

        if (data == null) {
            return  moduleData;
        }

        List<PurchaseMember.RecomBookInfoBean> recomBookInfo = data.getRecomBookInfo();
        if (null == recomBookInfo) {
            return moduleData;
        }

        // Each page shows four books.
        for (int i = p * 4; i < recomBookInfo.size() && i < (p + 1) * 4 ; i++) {
            // The loop stops at whichever bound comes first. With 10 recommendations, page 0 takes
            // 0 to 3, page 2 takes only 8 and 9, and page 3 yields an empty list.
            BookBean bookBean = new BookBean();
            PurchaseMember.RecomBookInfoBean recomBookInfoBean = recomBookInfo.get(i);

            // The index is the book's position in the full recommendation list, not its slot from
            // 0 to 3 on this page.
            bookBean.setIndex(i);
            bookBean.setBook_type(recomBookInfoBean.getBookType());
            bookBean.setBookid(recomBookInfoBean.getBookid());
            bookBean.setAuthorname(recomBookInfoBean.getAuthorname());
            bookBean.setBookname(recomBookInfoBean.getBookname());
            bookBean.setFrontcover(recomBookInfoBean.getFrontcover());
            bookList.add(bookBean);
        }

        return moduleData;
    }

    @Override
    public void bindItem(PurchaseMember data, int p) {
        // The array order sets the slot order, and the 4 passed to bindCovers matches the array
        // length and the page size used in buildPageData.
        BookCoverViews[] bookCoverViews = {firstModule, secondModule, thirdModule, fourthModule};
        ModuleDispatcher.bindCovers(4, buildPageData(data, p), bookCoverViews);
    }
}
