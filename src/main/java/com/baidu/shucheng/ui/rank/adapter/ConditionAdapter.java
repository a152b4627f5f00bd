/*
 * Shows a selectable list of condition titles, with at most one row highlighted at a time.
 * setConditions copies the caller's list into the adapter's own list and redraws. A tap on a row
 * reports the position to the registered listener, then moves the highlight to that row and
 * redraws every row. setSelectedIndex moves the highlight from outside without calling the
 * listener. The highlighted row shows its indicator and uses the selected background and text
 * colors, and every other row hides the indicator.
 */
package com.baidu.shucheng.ui.rank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.netprotocol.RankCategoryListBean;

import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;

public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.ConditionViewHolder> {

    private Context context;

    private ArrayList<RankCategoryListBean.Condition> conditions;
    private OnConditionSelectedListener clickListener;

    /**
     * Starts at -1, which matches no position, so no row is highlighted until a tap or
     * setSelectedIndex picks one.
     */
    private int selectedIndex = -1;

    /**
     * Only moves the highlight and redraws all rows. The selection listener is not called here.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public ConditionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list stays null until setConditions is first called.
        return ScreenUtils.count(conditions);
    }

    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank_list_condition_layout, parent, false);
        return new ConditionViewHolder(view);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again. A null argument leaves the list empty.
     */
    public void setConditions(ArrayList<RankCategoryListBean.Condition> conditions) {
        if (this.conditions == null) {
            this.conditions = new ArrayList<>();
        } else {
            this.conditions.clear();
        }
        if (conditions == null) {
            this.conditions.clear();
            notifyDataSetChanged();
        } else {
            this.conditions.addAll(conditions);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ConditionViewHolder holder, final int position) {
        RankCategoryListBean.Condition condition = conditions.get(position);
        holder.titleView.setText(condition.title);
        // The position is captured when the row is bound. The full redraw after each change
        // rebinds every row, so the captured value stays current.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing at all, and the highlight does not move
                // either.
                if (clickListener != null) {
                    clickListener.onSelected(position);
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });
        // Both branches set every styled property because holders are recycled. A reused row would
        // otherwise keep the previous row's highlight.
        if (position == selectedIndex) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_f00000));
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff_6));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_404040));
        }
    }

    public void setOnConditionSelectedListener(OnConditionSelectedListener listener) {
        this.clickListener = listener;
    }

    public interface OnConditionSelectedListener {
        void onSelected(int position);
    }

    public class ConditionViewHolder extends RecyclerView.ViewHolder {
        private View indicator;
        private TextView titleView;
        private RelativeLayout container;

        public ConditionViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.indicator);
            titleView = (TextView) itemView.findViewById(R.id.title);
            container = (RelativeLayout) itemView.findViewById(R.id.condition_container);
        }
    }
}
