/*
 * Passes the tapped list position to SchemeClickListener.apply, so a list tap does the same as a
 * tap on a row tagged with that position.
 */
package com.nd.android.pandareader.setting.util;

import android.view.View;
import android.widget.AdapterView;

/** A tapped scheme becomes the reader's scheme. */
class SchemeItemClickListener implements AdapterView.OnItemClickListener {

    private final SchemeManager manager;

    SchemeItemClickListener(SchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SchemeClickListener.apply(manager, position);
    }
}
