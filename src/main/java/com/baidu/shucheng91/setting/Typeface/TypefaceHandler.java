package com.baidu.shucheng91.setting.Typeface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The font screen's messages: 1000 fetch the list, 1100 redraw it, 1300 show the waiting sign, 1500
 * fetch ten fonts more (when there are more), 1600 end a refresh (waiting sign and pull header
 * down), 1800 a load is running (nothing to do).
 */
class TypefaceHandler extends Handler {

    private final TypefaceActivity activity;

    TypefaceHandler(TypefaceActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1000:
                activity.typefaceAdapter.setLoading(true);
                TypefaceHelper.requestTypefaces(null, activity.pageCount, new TypefaceLoadCallback(activity));
                break;
            case 1100:
                activity.typefaceAdapter.setItemCount(activity.pageCount);
                activity.typefaceAdapter.setData(activity.typefaceList);
                activity.typefaceAdapter.notifyDataSetChanged();
                break;
            case 1300:
                activity.showWaiting(0);
                break;
            case 1500:
                if (activity.hasMore) {
                    activity.pageCount += 10;
                    sendEmptyMessage(1000);
                }
                break;
            case 1600:
                activity.hideWaiting();
                if (activity.refreshGroup != null) {
                    activity.refreshGroup.doHeaderViewRefreshComplete();
                }
                break;
            default:
                break;
        }
    }
}
