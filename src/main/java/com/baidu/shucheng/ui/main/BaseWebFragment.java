package com.baidu.shucheng.ui.main;

import android.content.Context;
import android.view.View;

import com.baidu.shucheng91.BaseActivity;

/**
 * The base of the fragments that show a web page: the page loads once, when the view exists and
 * the fragment is shown (see {@link LazyBaseFragment}).
 */
public abstract class BaseWebFragment extends LazyBaseFragment {

    /** The fragment's view, kept by the subclass that inflates it. */
    protected View rootView;

    /** The host screen when it is a BaseActivity (set on attach). */
    protected BaseActivity attachedActivity;

    /** Set by a subclass once its first load has run. */
    protected boolean initialized;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            attachedActivity = (BaseActivity) context;
        }
    }

    /** True when the page may be loaded now. */
    protected boolean canLoadData() {
        return shouldLoad();
    }

    /** True once the view exists, so the subclass may set up its views. */
    protected boolean isPrepared() {
        return viewCreated;
    }

    /** The first load of the shown page (once per created view). */
    protected void onLazyLoad() {
    }

    /** Each time the page is shown with its view. */
    protected void onVisible() {
    }

    @Override
    protected void loadData() {
        if (canLoadData()) {
            dataLoaded = true;
            onLazyLoad();
        }
        if (viewCreated && userVisible) {
            onVisible();
        }
    }
}
