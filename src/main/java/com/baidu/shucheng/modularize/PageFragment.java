/*
 * Shows one modular page by handing its view, data loading, pause, resume and release to a
 * PageViewController built from the page id in the arguments. Settings made on the fragment (item
 * decoration, fling listener, scroll offset, data source) are kept in fields and pushed to the
 * controller whenever one exists, so they outlive view recreation. onCreateView builds the
 * controller, onViewCreated binds the view and reapplies the settings, and onDestroyView detaches
 * them and drops the controller. Loading runs through the lazy base class's loadData hook.
 */
package com.baidu.shucheng.modularize;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.PageViewController;
import com.baidu.shucheng.modularize.common.datasource.EmptyPageDataSource;
import com.baidu.shucheng.modularize.common.datasource.PageDataSource;
import com.baidu.shucheng.ui.main.LazyBaseFragment;

/**
 * 展示页面的Fragment
 */

public class PageFragment extends LazyBaseFragment {

    /**
     * Argument key under which newInstance stores the page id that onCreateView reads back.
     */
    public static String PAGE_ID_KEY = "page_id";

    private PageViewController pageController;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.OnFlingListener scrollListener;
    private PageDataSource dataSource;
    private float scrollOffset;

    /**
     * Create the fragment through this factory: onCreateView reads the page id from
     * getArguments(), which a fragment built without it would lack.
     */
    public static PageFragment newInstance(String pageId){
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_ID_KEY, pageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The data source is captured only when a controller is constructed, so an
        // EmptyPageDataSource is used if none was set, and a later setDataSource call does not
        // reach an existing controller.
        if(dataSource == null){
            setDataSource(new EmptyPageDataSource(null));
        }
        // A controller still present here is released first and then reused for the new view,
        // because the null check below builds one only when none exists.
        if(pageController != null){
            pageController.release();
        }
        if (pageController == null) {
            pageController = new PageViewController(getActivity(), getArguments().getString(PAGE_ID_KEY), dataSource);
        }
        return pageController.createView(inflater, container, false);
    }

    @Override
    protected void loadData() {
        if(shouldLoad()){
            pageController.loadData();
            // dataLoaded is the base-class flag, set once the controller has been asked to load.
            dataLoaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Bind first: the offset, decoration and listener stored while no view existed can only be
        // pushed to the controller once it has its view.
        pageController.bindView(view, savedInstanceState);
        pageController.setScrollOffset(scrollOffset);
        // Passing the stored decoration through setItemDecoration removes and then re-adds it, so
        // it ends up attached once even if the controller still held it.
        setItemDecoration(itemDecoration);
        pageController.setScrollListener(scrollListener);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Null is ignored and the current decoration stays; otherwise the previous one is removed
     * before the new one is added, so the old and new are not both attached.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration){
        if(itemDecoration != null){
            if(pageController != null){
                pageController.removeItemDecoration(this.itemDecoration);
            }
            this.itemDecoration = itemDecoration;
            if(pageController != null){
                pageController.addItemDecoration(this.itemDecoration);
            }
        }
    }

    public void setScrollListener(RecyclerView.OnFlingListener listener){
        this.scrollListener = listener;
        if(pageController != null){
            pageController.setScrollListener(scrollListener);
        }
    }

    public RecyclerView.OnFlingListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
        if(pageController != null){
            pageController.setScrollOffset(this.scrollOffset);
        }
    }

    /** The page's controller while the fragment has a view, else null. */
    protected PageViewController getPageController() {
        return pageController;
    }

    public void setDataSource(PageDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pageController != null){
            pageController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pageController != null){
            pageController.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // The settings stay in the fragment's fields after the controller is dropped, which is
        // what lets onViewCreated apply them to the next controller.
        super.onDestroyView();
        if(pageController != null){
            pageController.release();
            pageController.removeItemDecoration(this.itemDecoration);
            pageController.setScrollListener(null);
            pageController = null;
        }
    }

}
