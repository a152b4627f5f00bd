package com.baidu.shucheng.ui.main;

import android.view.View;

/**
 * The base of the fragments that show a web page: the page loads once, when the view exists and
 * the fragment is shown (see {@link LazyBaseFragment}).
 */
public abstract class BaseWebFragment extends LazyBaseFragment {

    /** The fragment's view, kept by the subclass that inflates it. */
    protected View rootView;

    /** True when the page may be loaded now. */
    protected boolean canLoadData() {
        return shouldLoad();
    }

    @Override
    protected void loadData() {
    }
}
