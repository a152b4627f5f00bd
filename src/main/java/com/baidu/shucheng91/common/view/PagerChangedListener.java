package com.baidu.shucheng91.common.view;

/**
 * Hears a PagerLayout turn to another page. (OnPagerChangedListener callers point here.)
 */
public interface PagerChangedListener {

    void onPagerChanged(int position);
}
