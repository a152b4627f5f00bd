package com.baidu.shucheng91.bookread.ndb.control;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The layers of the magazine reader in one container: a base view (the page, or the whole page)
 * and a stack of layers over it; only the base and the stack show.
 */
public class LayerManager {
    private final ViewGroup container;
    private final List<View> layers = new ArrayList<>();
    private final List<View> stack = new ArrayList<>();
    private View base;
    private final BaseGroup baseGroup = new BaseGroup();

    /** The base view's place. */
    public class BaseGroup {
        public void show(View view) {
            base = view;
            refresh();
        }
    }

    public LayerManager(ViewGroup container) {
        this.container = container;
    }

    /** Takes the views in (those not yet in the container), drops the stack; the first is the base. */
    public void setLayers(View... views) {
        for (View view : views) {
            if (!layers.contains(view)) {
                layers.add(view);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        stack.clear();
        base = views.length > 0 ? views[0] : base;
        refresh();
    }

    public BaseGroup getBaseGroup() {
        return baseGroup;
    }

    public void pushLayer(View view) {
        stack.add(view);
        refresh();
    }

    /** Drops the top layer of the stack (none: nothing happens). */
    public void popLayer() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
        refresh();
    }

    /** The view on top: the stack's last, else the base. */
    public View getTopLayer() {
        return stack.isEmpty() ? base : stack.get(stack.size() - 1);
    }

    /** Whether one of the views is on top. */
    public boolean isShowing(View... views) {
        return Arrays.asList(views).contains(getTopLayer());
    }

    /** The base and the layers over it. */
    public int getLayerCount() {
        return (base == null ? 0 : 1) + stack.size();
    }

    /** Shows the base and the stack (in order, the top one in front), hides the rest. */
    public void refresh() {
        for (View view : layers) {
            view.setVisibility(view == base || stack.contains(view) ? View.VISIBLE : View.GONE);
        }
        for (View view : stack) {
            view.bringToFront();
        }
    }
}
