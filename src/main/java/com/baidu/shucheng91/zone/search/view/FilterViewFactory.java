/*
 * Turns a filter's select model into a FilterView that lays out one choice view per
 * SearchFilterInfo in a FlowLayout. The choices' selection lives in the infos themselves. A tap
 * writes isSelected into the caller's list and then repaints every child from that list. bind must
 * run before a tap or refresh, and clear detaches the layout.
 */
package com.baidu.shucheng91.zone.search.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.view.FlowLayout;

import java.util.ArrayList;

/**
 * Makes the FilterView of a filter's select model: RADIO keeps one choice selected (a tap selects
 * it and clears the others), MULTIPLE toggles each choice; null for no model.
 */
public class FilterViewFactory {

    public static FilterView create(NdDataConst.SelectModel selectModel) {
        // Only RADIO gives single-choice behaviour; any other non-null model toggles choices one
        // by one.
        return selectModel == null ? null : new ChoiceFilterView(selectModel == NdDataConst.SelectModel.RADIO);
    }

    /** One TextView per choice ("name (count)"), the selected ones marked; LIST shows a choice a row. */
    static class ChoiceFilterView implements FilterView {
        /**
         * True for RADIO. It decides in onClick whether a tap clears the other choices.
         */
        private final boolean single;
        private FlowLayout flowLayout;

        ChoiceFilterView(boolean single) {
            this.single = single;
        }

        @Override
        public void bind(FlowLayout flowLayout, NdDataConst.DisplayModel displayModel,
                         final ArrayList<NdSearchFilterData.SearchFilterInfo> infos) {
            this.flowLayout = flowLayout;
            // The old choices are removed before the null check, so binding a null list leaves the
            // layout empty rather than stale.
            flowLayout.removeAllViews();
            if (infos == null) {
                return;
            }
            // LIST makes each choice fill the width, so the FlowLayout puts one per row; other
            // models let choices wrap side by side.
            int width = displayModel == NdDataConst.DisplayModel.LIST ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            for (final NdSearchFilterData.SearchFilterInfo info : infos) {
                final TextView choice = (TextView) View.inflate(flowLayout.getContext(), R.layout.item_search_filter_choice, null);
                choice.setText(info.name + " (" + info.count + ")");
                choice.setSelected(info.isSelected);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For RADIO, tapping an already selected choice keeps it selected: with A
                        // selected and B not, tapping B gives A false and B true, and tapping B
                        // again leaves B true.
                        boolean selected = !info.isSelected;
                        if (single) {
                            for (NdSearchFilterData.SearchFilterInfo other : infos) {
                                other.isSelected = false;
                            }
                            selected = true;
                        }
                        info.isSelected = selected;
                        refresh(infos);
                    }
                });
                flowLayout.addView(choice, new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Pairs child i with info i, relying on the children having been added in list order by
         * bind. The loop stops at the shorter of the two counts.
         */
        private void refresh(ArrayList<NdSearchFilterData.SearchFilterInfo> infos) {
            for (int i = 0; i < infos.size() && i < flowLayout.getChildCount(); i++) {
                flowLayout.getChildAt(i).setSelected(infos.get(i).isSelected);
            }
        }

        @Override
        public void clear() {
            if (flowLayout != null) {
                flowLayout.removeAllViews();
                flowLayout = null;
            }
        }
    }
}
