package com.baidu.shucheng91.common;

import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, newest last. Each BaseActivity adds itself when created and leaves when
 * destroyed.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<BaseActivity> activities = new ArrayList<>();
    /** The count of unread notices shown on the app's badge. */
    private int badgeCount;
    /** The notices must be read again before the badge is trusted. */
    private boolean noticeStale = true;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void push(BaseActivity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(BaseActivity activity) {
        activities.remove(activity);
    }

    public synchronized BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The screen at this position counted from the top: 0 is the top one. */
    public static BaseActivity getActivity(int position) {
        synchronized (INSTANCE) {
            int index = INSTANCE.activities.size() - 1 - position;
            return index >= 0 && position >= 0 ? INSTANCE.activities.get(index) : null;
        }
    }

    /** The topmost screen that the filter accepts, or null. */
    public synchronized BaseActivity findActivity(ActivityFilter filter) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (filter.accept(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    public BaseActivity find(ActivityFilter filter) {
        return findActivity(filter);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) findActivity(new ActivityFilter() {
            @Override
            public boolean accept(BaseActivity activity) {
                return activity instanceof MainActivity;
            }
        });
    }

    /** Finishes every screen on the stack. */
    public synchronized void clear() {
        for (BaseActivity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** = isForeground(). */
    public static boolean checkState() {
        return isForeground();
    }

    /** True while one of the app's screens is started. */
    public static boolean isForeground() {
        return ApplicationInit.getState() == 1;
    }

    public interface ActivityFilter {
        boolean accept(BaseActivity activity);
    }

    /** Sets the count of unread notices shown on the app's badge (0 clears it). */
    public synchronized void setBadgeCount(int count) {
        badgeCount = Math.max(0, count);
        noticeStale = false;
    }

    public synchronized int getBadgeCount() {
        return badgeCount;
    }

    /** The notices changed elsewhere: the badge count is read again before it is shown. */
    public synchronized void refreshNotice() {
        noticeStale = true;
    }

    public synchronized boolean isNoticeStale() {
        return noticeStale;
    }
}
