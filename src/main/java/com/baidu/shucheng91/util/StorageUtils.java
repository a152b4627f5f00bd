package com.baidu.shucheng91.util;

import android.view.View;
import android.widget.AbsListView;

/** Storage roots and view helpers; the rest of its helpers are those of {@link Utils}. */
public class StorageUtils extends Utils {

    public static String getSdcardRoot() {
        return getExternalStoragePath();
    }

    public static String getStorageRoot() {
        return getExternalStoragePath();
    }

    /** Measures the view unconstrained, so that its measured size can be read before layout. */
    public static void measureView(View view) {
        if (view != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
        }
    }

    public static void setupFastScroll(AbsListView listView) {
        if (listView != null) {
            listView.setFastScrollEnabled(true);
        }
    }
}
