package com.baidu.shucheng.modularize;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleUtils;
import com.baidu.shucheng.modularize.common.PageViewController;
import com.baidu.shucheng.modularize.common.placeholder.ModularFragmentListener;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.view.RefreshGroup;

import java.util.List;

/**
 * A page of cards (PageFragment) for a screen that adds rows of its own: the list
 * (R.id.recycler_view) sits in a pull-to-refresh group (R.id.refresh_group) and its adapter is a
 * ModuleUtils.ModularAdapter, so the host can put header views above the cards. The host hears how
 * the page loads (ModularFragmentListener) and gets the cards once they are shown (OnCardsLoaded).
 */
public class ModularFragment extends PageFragment {

    /** Told the page's cards each time they are shown. */
    public interface OnCardsLoaded {
        void onCardsLoaded(List<ModuleData> cards);
    }

    private ModularFragmentListener listener;
    private OnCardsLoaded onCardsLoaded;

    public static ModularFragment newInstance(String pageId) {
        ModularFragment fragment = new ModularFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_ID_KEY, pageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(ModularFragmentListener listener) {
        this.listener = listener;
    }

    public void setOnCardsLoaded(OnCardsLoaded onCardsLoaded) {
        this.onCardsLoaded = onCardsLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        final PageViewController controller = getPageController();
        RecyclerView recyclerView = controller.getRecyclerView();
        recyclerView.setId(R.id.recycler_view);
        final RecyclerView.Adapter cards = recyclerView.getAdapter();
        final ModuleUtils.ModularAdapter adapter = new ModuleUtils.ModularAdapter(cards);
        cards.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        controller.setLoadListener(new PageViewController.LoadListener() {
            @Override
            public void onLoaded(List<ModuleData> modules) {
                if (listener != null) {
                    listener.onLoaded(controller);
                }
                if (onCardsLoaded != null) {
                    onCardsLoaded.onCardsLoaded(modules);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed(controller);
                }
            }
        });
        RefreshGroup group = new RefreshGroup(getActivity());
        group.setId(R.id.refresh_group);
        group.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return group;
    }

    @Override
    protected void loadData() {
        if (shouldLoad() && listener != null) {
            listener.onLoading();
        }
        super.loadData();
    }
}
