/*
 * Shows a row of book covers whose layout, width and margins depend on an integer type. setData
 * pulls the book list out of the module data. onCreateViewHolder inflates the layout for the type,
 * wraps its child views in a BookCoverViews holder, and adjusts the item width and parent height.
 * onBindViewHolder sets edge margins and hands the holder, position and module data to
 * ModuleDispatcher, which fills the views. The list reference is cached on the first view creation
 * and used later by the width adjustment.
 */
package com.baidu.shucheng.modularize.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.bookcover.BookCoverViews;
import com.baidu.shucheng.modularize.bookcover.ModuleDispatcher;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter{

    /**
     * Selects layout, margins and sizing; the values handled are 5, 6, 7, 8 and 14.
     */
    private int type;

    private CoverListBean coverList;
    private List<BookBean> books;
    private ModuleData moduleData;
    private RecyclerView recyclerView;

    public BookListAdapter(int type, ModuleData moduleData) {
        this.setData(type, moduleData);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        applyMargins(holder.itemView, position);
        // Filling the content is left entirely to the dispatcher, which receives the holder
        // wrapped in a one-element array.
        ModuleDispatcher.dispatch(type, moduleData, position, new BookCoverViews[]{(BookCoverViews) holder});
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Needed later when the task posted by adjustItemWidth measures the list.
        recyclerView = (RecyclerView) parent;
        View view = inflateItem(parent);
        // Null is passed for two view slots.
        BookCoverViews holder = new BookCoverViews(view,
                view.findViewById(R.id.cover_img),
                view.findViewById(R.id.buy_book),
                view.findViewById(R.id.reason),
                null,
                view.findViewById(R.id.inner_reason),
                view.findViewById(R.id.explain),
                view.findViewById(R.id.names),
                view.findViewById(R.id.center_position),
                view.findViewById(R.id.top_tag),
                null,
                view.findViewById(R.id.text_content),
                view.findViewById(R.id.icon_view));
        adjustItemWidth(holder);
        //限制父布局高度
        ViewParent root = holder.root.getParent();
        // For every type but 14, the parent of the holder's root, when present, is set to 60 dp
        // high.
        if (root != null && type != 14) {
            ViewGroup rootGroup = (ViewGroup) root;
            ViewGroup.LayoutParams layoutParams = rootGroup.getLayoutParams();
            layoutParams.height = Utils.dipToPx(Utils.getAppContext(),60);
            rootGroup.setLayoutParams(layoutParams);
        }
        return holder;
    }

    public void setData(int type, ModuleData moduleData) {
        this.type = type;
        this.moduleData = moduleData;
        // Expects the module data to hold a CoverListBean; any other type throws
        // ClassCastException.
        coverList = (CoverListBean) moduleData.getData();
        books = coverList.getData();
    }

    /**
     * 只对type为8时生效
     */
    private void adjustItemWidth(BookCoverViews holder) {
        if (books == null || books.get(0) == null) {
            return;
        }
        //item宽度为列表宽度的一半
        if (type == 8) {
            // Posted so that the list has been laid out and reports a real width.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                    // For example a 1080 px list at 3x density gives 540 - 30 = 510 px.
                    params.width = recyclerView.getWidth() / 2 - Utils.dipToPxInt(10);
                    holder.itemView.setLayoutParams(params);
                }
            });
        }
    }

    private View inflateItem(ViewGroup parent) {
        int layout = 0;
        // Each case maps a type to its item layout.
        switch (type) {
            case 6:
                layout = R.layout.adapter_module_bookcover;
                break;
            case 8:
                layout = R.layout.list_item_three_block;
                break;
            case 7:
                layout = R.layout.list_item_two_block;
                break;
            case 5:
                layout = R.layout.list_item_scroll_block;
                break;
            case 14:
                layout = R.layout.a_lst_item_list_book_for_three;
                break;
            default:
                break;
        }
        return LayoutInflater.from(parent.getContext()).inflate(layout,
                parent, false);
    }

    private void applyMargins(View itemView, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        float itemSpacingDp = 0;
        // Outer offset at the first and last item; the gap between items comes from itemSpacingDp.
        float firstOffset = 10;
        switch (type) {
            case 8:
                break;
            case 7:
                break;
            case 5:
                itemSpacingDp = 4;
                break;
            case 6:
                break;
            case 14:
                firstOffset = 15;
                itemSpacingDp = 10;
                break;
            default:
                break;
        }
        int leftMargin, rightMargin;
        // Position 0 is checked first, so a single item gets only the left offset.
        if (position == 0) {
            leftMargin = (int) Utils.dipToPx(firstOffset);
            rightMargin = (int) Utils.dipToPx(0);
        } else if (position == getItemCount() - 1) {
            leftMargin = (int) Utils.dipToPx(itemSpacingDp);
            rightMargin = (int) Utils.dipToPx(firstOffset);
        } else {
            leftMargin = (int) Utils.dipToPx(itemSpacingDp);
            rightMargin = (int) Utils.dipToPx(0);
        }
        // Top and bottom margins are always zero. All four margins are rewritten on every bind, so
        // recycled views do not keep old ones.
        params.setMargins(leftMargin, 0, rightMargin, 0);
    }
}
