package com.baidu.shucheng91.zone.search.view;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.common.view.FlowLayout;

import java.util.ArrayList;

/**
 * The choices of one search filter, shown in a FlowLayout; a tap changes the choices' isSelected.
 */
public interface FilterView {

    void bind(FlowLayout flowLayout, NdDataConst.DisplayModel displayModel,
              ArrayList<NdSearchFilterData.SearchFilterInfo> infos);

    /** Takes the choices out of the layout it was bound to. */
    void clear();
}
