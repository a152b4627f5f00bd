/*
 * Defers subclass data loading until both the view is created and the fragment is visible to the
 * user. onViewCreated and a visible hint (when added and resumed) each call loadData. The subclass
 * gates loading with shouldLoad and sets dataLoaded, so each view loads at most once.
 */
package com.baidu.shucheng.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.ui.frame.BaseFragment;

public abstract class LazyBaseFragment extends BaseFragment {

    protected abstract void loadData();

    protected boolean viewCreated;
    protected boolean userVisible;
    protected boolean dataLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // Any exception from the hint change or from loading is printed and swallowed.
            super.setUserVisibleHint(isVisibleToUser);
            this.userVisible = isVisibleToUser;

            if (isVisibleToUser && isAdded() && isResumed()) {
                lazyLoad();
            } else {
                // Called on every hint change that does not load, including a visible hint before
                // the fragment is resumed.
                onLazyUnload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void lazyLoad(){
        loadData();
    }
    protected void onLazyUnload(){

    }

    public boolean shouldLoad(){
        // For example, a visible fragment whose view exists but has not loaded returns true; once
        // dataLoaded is set, it returns false until the view is recreated.
        if(viewCreated && userVisible && !dataLoaded){
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view always clears the load flags, so data loads again for it.
        resetLoadState();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        userVisible = getUserVisibleHint();
        // Visibility follows the current hint; only the load state is cleared before the next load.
        resetLoadState();
    }

    private void resetLoadState(){
        viewCreated = false;
        dataLoaded = false;
    }
}
