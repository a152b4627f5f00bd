/*
 * Passes the tapped position to BackgroundManager.applyBackground; the position counts within the
 * shown page, since the grid's adapter holds only that page's items.
 */
package com.nd.android.pandareader.setting.background;

import android.view.View;
import android.widget.AdapterView;

/** A tapped background becomes the reading background. */
class GridItemClickListener implements AdapterView.OnItemClickListener {

    private final BackgroundManager manager;

    GridItemClickListener(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BackgroundManager.applyBackground(manager, position);
    }
}
