package com.baidu.shucheng91.util;

import android.view.View;
import android.view.ViewGroup;

/** Test set-up: looks up views of a screen or dialog by their type. */
public final class Views {

    private Views() {
    }

    /** The first view of that type in the tree (the view itself first, then its children in order), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    /** The first view of that type in the tree that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
