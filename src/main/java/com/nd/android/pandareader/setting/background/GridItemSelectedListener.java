/*
 * Records the grid's key or trackball selection in the screen's selectedIndex, as a position
 * within the shown page.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.AdapterView;

/** Keeps the grid's selected background (keys or trackball) as the screen's selectedIndex. */
class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final BackgroundManager manager;

    GridItemSelectedListener(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        manager.selectedIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // -1 marks no selection, the same value the page handler sets after each page change.
        manager.selectedIndex = -1;
    }
}
