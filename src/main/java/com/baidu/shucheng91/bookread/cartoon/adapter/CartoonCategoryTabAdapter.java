/*
 * Keeps its own copy of the tab types and the index of the selected tab, and setData replaces
 * both, starting again at the first tab. Each tab is a padded TextView built in code and coloured
 * by whether its position is the selected one. A click reads the holder's current position,
 * selects that tab and passes the position and the tab's key to the listener.
 */
package com.baidu.shucheng91.bookread.cartoon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.CartoonCategoryBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** The row of rank tabs heading a comic category page; a tap selects a tab and reports its key. */
public class CartoonCategoryTabAdapter extends RecyclerView.Adapter<CartoonCategoryTabAdapter.TabHolder> {

    public interface OnTabClickListener {
        void onTabSelected(int position, int key);
    }

    private final Context context;
    private final List<CartoonCategoryBean.Type> types = new ArrayList<>();
    /**
     * An index into types, reset to 0 by setData even when the list is empty.
     */
    private int selected;
    private OnTabClickListener listener;

    public CartoonCategoryTabAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CartoonCategoryBean.Type> data) {
        types.clear();
        if (data != null) {
            types.addAll(data);
        }
        selected = 0;
        notifyDataSetChanged();
    }

    /**
     * Does not call the listener; the full rebind recolours both the old and the new tab.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 10 dp converted to pixels, applied to all four sides.
        int padding = Utils.dipToPx(context, 10);
        view.setPadding(padding, padding, padding, padding);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabHolder holder, int position) {
        final CartoonCategoryBean.Type type = types.get(position);
        holder.text.setText(type.name);
        holder.text.setTextColor(context.getResources().getColor(position == selected
                ? R.color.color_ffcf3b : R.color.gray60));
        holder.text.setOnClickListener(v -> {
            // The position is read at click time, since the bound position may be stale. A holder
            // that is no longer in the adapter gives -1 and is ignored, and a tap on the tab
            // already selected does nothing.
            int index = holder.getAdapterPosition();
            if (index < 0 || index == selected) {
                return;
            }
            setSelected(index);
            if (listener != null) {
                listener.onTabSelected(index, types.get(index).key);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TabHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
