/*
 * Binds a free-books card whose book rows are inflated at bind time, at most three of them.
 * bindItem fills the title, subtitle and action button, then bindBooks rebuilds the rows and
 * bindBookItem gives each book a data-binding row with a sensors click listener tagged by pageId
 * and the row index. The pageId passed to the constructor is also the id for exposure and
 * button-click logging.
 */
package com.baidu.shucheng.ui.bookshelf.helper.todayfree.cards;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfTodayFreeBean;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.bookshelf.helper.todayfree.SensorsHelper;
import com.baidu.shucheng.ui.common.ClickListener;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.StatHelper;
import com.kwad.sdk.R;
import com.nd.android.pandareader.databinding.TodayBookRowBinding;

import java.util.List;

public class FreeListViewHolder extends BaseItemViewHolder<BookShelfTodayFreeBean> {
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView actionButton;
    private final LinearLayout bookListContainer;
    /**
     * Id used by every stat log and sensors click listener this holder sends.
     */
    private String pageId;

    public FreeListViewHolder(View itemView, String pageId) {
        super(itemView);
        this.pageId = pageId;
        subTitleView = itemView.findViewById(R.id.sub_title);
        titleView = itemView.findViewById(R.id.title);
        actionButton = itemView.findViewById(R.id.action_button);
        bookListContainer = itemView.findViewById(R.id.book_item);
    }

    @Override
    public void onRecycled() {
        // Logs one exposure under pageId each time onRecycled is called.
        StatHelper.logExposure(ApplicationInit.baseContext, pageId);
    }

    @Override
    public void bindItem(BookShelfTodayFreeBean item, int position) {
        // A null item returns early and leaves the views showing whatever was bound before.
        if (item == null) {
            return;
        }
        titleView.setText(item.getMainTitle());
        subTitleView.setText(item.getSubTitle());
        actionButton.setText(item.getText());
        // Set on every bind so the lambda captures the current item's href and not an earlier one.
        actionButton.setOnClickListener(v -> {
            ModuleRouter.openHref(itemView.getContext(), item.getHref());
            StatHelper.logActionClick(ApplicationInit.baseContext, pageId, "", "url", null,
                    null, item.getHref(), null, "bottomButton", null);

        });
        bindBooks(item.getBook_list());
    }

    private void bindBooks(List<BookShelfTodayFreeBean.BookListBean> books) {
        // Clearing first keeps rows from piling up when the holder is rebound, and lines child i
        // up with book i below.
        bookListContainer.removeAllViews();
        if (books == null || books.size() == 0) {
            return;
        }
        // 此 UI 目前只显示 3 个书籍样式
        int dataCount = Math.min(books.size(), 3);
        for (int i = 0; i < dataCount; i++) {
            // The two-argument inflate attaches the row to the container and returns the
            // container, which is why the row is read back with getChildAt.
            LayoutInflater.from(itemView.getContext()).inflate(2131427615, bookListContainer);
            View convertView = bookListContainer.getChildAt(i);
            // Each row after the first gets a 15dp top margin; with five books, rows 1 and 2 get
            // the margin and books 3 and 4 are not shown.
            if (i != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
                params.topMargin = Utils.dipToPx(15f);
            }
            bindBookItem(convertView, books.get(i), i);
        }
    }

    private void bindBookItem(View contentView, BookShelfTodayFreeBean.BookListBean item, int index) {
        TodayBookRowBinding cell = (TodayBookRowBinding) DataBindingUtil.a(contentView);
        if (cell != null) {
            item.setSensorsClickListener(SensorsHelper.createClickListener(item.getBookid(), pageId, index));
            cell.setBook(item);
            cell.setHandler(new ClickListener());
        }
    }
}
