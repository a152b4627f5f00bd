/*
 * Binds a free-books card with one head cell and a fixed set of container cells. bindItem fills
 * the title, subtitle and action button, then bindBooks puts the first book in the head cell and
 * the rest, in order, into the container cells, hiding cells that have no book. Exposure, button
 * clicks and book sensors listeners all use the fixed id "608".
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.SensorsHelper;
import com.baidu.shucheng.ui.common.ClickListener;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;
import com.kwad.sdk.R;
import com.nd.android.pandareader.databinding.TodayBookHeadBinding;
import com.nd.android.pandareader.databinding.TodayBookItemBinding;

import java.util.List;

public class TodayFreeViewHolder extends BaseItemViewHolder<BookShelfTodayFreeBean> {
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView actionButton;
    private final ViewGroup bookListContainer;

    public TodayFreeViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        subTitleView = itemView.findViewById(R.id.sub_title);
        actionButton = itemView.findViewById(R.id.action_button);
        bookListContainer = itemView.findViewById(R.id.book_list_container);
    }

    @Override
    public void onRecycled() {
        StatHelper.logExposure(ApplicationInit.baseContext, "608");
    }

    @Override
    public void bindItem(BookShelfTodayFreeBean item, int position) {
        // A null item returns early and keeps the earlier binding.
        if (item == null) {
            return;
        }
        titleView.setText(item.getMainTitle());
        subTitleView.setText(item.getSubTitle());
        actionButton.setText(item.getText());
        // Rebuilt on each bind so the tap opens the href of the item now shown, logged as a
        // bottom-button url action.
        actionButton.setOnClickListener(v -> {
            ModuleRouter.openHref(itemView.getContext(), item.getHref());
            StatHelper.logActionClick(ApplicationInit.baseContext, "608", "", "url", null,
                    null, item.getHref(), null, "bottomButton", null);
        });
        bindBooks(item.getBook_list());
    }

    /**
     * Container cell i shows book i + 1. The loop runs once per cell. For example, 3
     * books and 4 cells gives cells 0 and 1 books 1 and 2, and hides cells 2 and 3.
     */
    private void bindBooks(List<BookShelfTodayFreeBean.BookListBean> books) {
        // With a null list or no container, neither the head cell nor any container cell is
        // touched.
        if (books == null || bookListContainer == null) {
            return;
        }
        int dataCount = books.size();
        // An empty list leaves the head cell unchanged, while the loop below still hides every
        // container cell.
        if (dataCount > 0) {
            BookShelfTodayFreeBean.BookListBean item0 = books.get(0);
            // The head cell is looked up from itemView, not from the container, and logs sensors
            // position 0.
            TodayBookHeadBinding cell = (TodayBookHeadBinding) DataBindingUtil.a(itemView.findViewById(R.id.book_item_head));
            if (cell != null) {
                item0.setSensorsClickListener(SensorsHelper.createClickListener(item0.getBookid(), "608", 0));
                cell.setBook(item0);
                cell.setHandler(new ClickListener());
            }
        }
        int itemLenthg = bookListContainer.getChildCount();
        for (int i = 0, length = itemLenthg; i < length; i++) {
            // The book index is i + 1 because book 0 already sits in the head cell.
            if (i + 1 < dataCount && i + 1 <=itemLenthg) {
                BookShelfTodayFreeBean.BookListBean item = books.get(i + 1);
                bookListContainer.getChildAt(i).setVisibility(View.VISIBLE);
                TodayBookItemBinding cell = (TodayBookItemBinding) DataBindingUtil.a(bookListContainer.getChildAt(i));
                if (cell != null) {
                    // Container cells pass their own cell index i as the sensors position.
                    item.setSensorsClickListener(SensorsHelper.createClickListener(item.getBookid(), "608", i));
                    cell.setBook(item);
                    cell.setHandler(new ClickListener());
                }
            } else {
                // Hidden instead of removed, so a later bind with more books can show the cell
                // again.
                bookListContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
