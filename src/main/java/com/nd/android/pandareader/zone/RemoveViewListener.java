package com.nd.android.pandareader.zone;

import android.widget.ListAdapter;

import com.nd.android.pandareader.R;
import com.nd.android.pandareader.zone.dragview.DragSortListView;

/** The order editor's drag end: the dragged channel moves to the row it was dropped on. */
class RemoveViewListener implements DragSortListView.RemoveViewListener {

    private final PyhEditActivity activity;

    RemoveViewListener(PyhEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoveView(int from, int to) {
        ListAdapter adapter = ((DragSortListView) activity.findViewById(R.id.draglistview)).getAdapter();
        if (adapter instanceof EditListAdapter) {
            ((EditListAdapter) adapter).drop(from, to);
        }
    }
}
