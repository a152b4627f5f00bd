package com.baidu.shucheng91.zone.style;

import com.baidu.shucheng91.zone.style.view.FormView;

/**
 * Paging state of a form's list: pages loaded so far, page size, total records and the link that
 * gives the next page.
 */
public class ListPager {
    public int pageIndex;
    public int pageSize;
    public int recordNum;
    public int subTabIndex;
    public int itemListIndex;
    public boolean loading;
    public String listButtonAction;
    public String buttonAction;
    public FormView formView;

    public boolean hasMore() {
        return pageIndex * pageSize < recordNum;
    }

    /** The link of the next page: the list action, else the button action. */
    public String getNextUrl() {
        String url = listButtonAction != null && listButtonAction.length() > 0 ? listButtonAction : buttonAction;
        if (url == null || url.length() == 0) {
            return null;
        }
        return StyleHelper.appendParams(url, StyleHelper.pageParams(pageIndex + 1, pageSize));
    }
}
