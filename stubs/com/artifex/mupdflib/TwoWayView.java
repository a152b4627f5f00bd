// Stand-in for the MuPDF fork's TwoWayView (a list that scrolls either way): a plain ListView
// that keeps the orientation it is given.
package com.artifex.mupdflib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TwoWayView extends ListView {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation orientation = Orientation.VERTICAL;

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setSelectionFromOffset(int position, int offset) {
        setSelection(position);
    }
}
