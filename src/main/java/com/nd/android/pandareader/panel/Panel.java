package com.nd.android.pandareader.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel laid over a screen's root view: toggle() shows it (its view is added on top) or hides
 * it; reset() and refresh() bring its content back to the screen's start state.
 */
public abstract class Panel {

    protected final Activity activity;
    protected final Bundle extras;
    private final ViewGroup parent;
    private View view;

    protected Panel(Activity activity, Bundle extras, ViewGroup parent) {
        this.activity = activity;
        this.extras = extras != null ? extras : new Bundle();
        this.parent = parent;
    }

    /** The panel's view, made once. */
    protected abstract View createView();

    public final View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    public void toggle() {
        if (isShowing()) {
            parent.removeView(view);
        } else if (parent != null) {
            parent.addView(getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void reset() {
    }

    public void refresh() {
    }

    public void onSkinChanged(boolean colorModel) {
    }

    public void destroy() {
        if (isShowing()) {
            parent.removeView(view);
        }
        view = null;
    }
}
