/*
 * Sends every scroll callback to one main listener plus any number of added ones. The constructor
 * installs a single forwarding listener on the ListView itself. setOnScrollListener is overridden
 * to store the main listener rather than replace the forwarder, so the forwarder stays in place.
 */
package com.baidu.shucheng.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that tells several scroll listeners at once: setOnScrollListener and each
 * addOnScrollListener.
 */
public class ObservableListView extends ListView {

    private final List<OnScrollListener> listeners = new ArrayList<>();
    private OnScrollListener main;

    public ObservableListView(Context context) {
        this(context, null);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : all()) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                for (OnScrollListener l : all()) {
                    l.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private List<OnScrollListener> all() {
        // A new list is built for each callback, so a listener may add or remove listeners while
        // it is being called. The main listener always comes first.
        List<OnScrollListener> all = new ArrayList<>(listeners);
        if (main != null) {
            all.add(0, main);
        }
        return all;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        main = l;
    }

    public void addOnScrollListener(OnScrollListener l) {
        // The same listener added twice is called twice per event.
        listeners.add(l);
    }

    public void removeOnScrollListener(OnScrollListener l) {
        listeners.remove(l);
    }
}
