package com.baidu.shucheng91.bookread.cartoon;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.baidu.netprotocol.CartoonCategoryBean;

import java.util.ArrayList;

/**
 * A page of the comic category pager: the category page fragment under the names the category
 * screen calls. The space above its list is where the screen's filter header shows; a pull on the
 * list asks the screen to expand the header again.
 */
public class CategoryFragment extends CartoonCategoryPageFragment {

    public interface ExpandListener {
        void expandFilter();
    }

    public static CategoryFragment newInstance(CartoonCategoryBean.Category category,
                                               ArrayList<CartoonCategoryBean.Type> types) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        args.putParcelableArrayList("types", types);
        fragment.setArguments(args);
        return fragment;
    }

    public void setExpandListener(final ExpandListener listener) {
        setRefreshListener(listener == null ? null : listener::expandFilter);
    }

    public RecyclerView.OnFlingListener getOnFlingListener() {
        return getFlingListener();
    }

    public void setOnFlingListener(RecyclerView.OnFlingListener listener) {
        setFlingListener(listener);
    }

    public void setHeaderSpace(int space) {
        setTranslationY(space);
    }

    public void setHeaderOffset(float offset) {
        setTranslationYIfChanged(offset);
    }
}
