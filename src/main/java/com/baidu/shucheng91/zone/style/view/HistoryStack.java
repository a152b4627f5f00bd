package com.baidu.shucheng91.zone.style.view;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Scroll states of the pages a style layout has shown: a stack for plain loads, and slots by
 * index for indexed (tab) loads.
 */
public class HistoryStack {
    private final ArrayList<StyleLayout.HistoryState> stack = new ArrayList<StyleLayout.HistoryState>();
    private final SparseArray<StyleLayout.HistoryState> slots = new SparseArray<StyleLayout.HistoryState>();

    public void push(StyleLayout.HistoryState state) {
        stack.add(state);
    }

    /** The top state, taken off; null when empty. */
    public StyleLayout.HistoryState pop() {
        return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
    }

    public void putAt(int index, StyleLayout.HistoryState state) {
        slots.put(index, state);
    }

    /** The state in the slot, taken out; null when none. */
    public StyleLayout.HistoryState popAt(int index) {
        StyleLayout.HistoryState state = slots.get(index);
        slots.remove(index);
        return state;
    }

    public void clear() {
        stack.clear();
        slots.clear();
    }
}
