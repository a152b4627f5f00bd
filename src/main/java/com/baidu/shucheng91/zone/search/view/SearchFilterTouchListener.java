package com.baidu.shucheng91.zone.search.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the touches on a SearchFilterLayout outside its choices, so that the list row it stands in
 * is not pressed or selected by them.
 */
public class SearchFilterTouchListener implements View.OnTouchListener {
    private final SearchFilterLayout layout;

    public SearchFilterTouchListener(SearchFilterLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return v == layout;
    }
}
