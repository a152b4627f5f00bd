package com.baidu.wx.pagerlib.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The app's fragment pager adapter. Each page's fragment is added under the tag that
 * makeFragmentTag gives, so that a screen finds a page's fragment by the pager's id and position.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The tag of the fragment at this position of the pager with this id. */
    public static String makeFragmentTag(int viewId, long position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    public static String makeFragmentName(int viewId, long position) {
        return makeFragmentTag(viewId, position);
    }
}
