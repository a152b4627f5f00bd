/*
 * Base frame for style views. It holds collaborators set through setters: image and data loaders,
 * click and item-state listeners, and the view builder. It also keeps a per-item extras Bundle
 * that subclasses read and write through typed helpers. putInt and putBoolean notify the
 * item-state listener after every call, while putSerializableIfAbsent notifies only when it
 * writes. Hit testing over children and click binding through StyleClickAction are provided for
 * subclasses. findViewAt, destroy, onReset and setColorFilter do nothing here and are meant to be
 * overridden.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.zone.style.StyleDrawableObserver;
import com.baidu.shucheng91.zone.style.StyleViewBuilder;

import java.io.Serializable;

public class SuperStyleView extends FrameLayout {

    // Listeners
    public StyleDrawableObserver styleDrawableObserver;
    public DataPullover dataPullover;
    public DrawablePullover drawablePullover;
    public OnStyleClickListener styleClickListener;
    public OnItemStateChangedListener itemStateListener;

    // Models
    public Bundle extras;
    /**
     * Starts at 0 from initState.
     */
    public int modelCode;
    public boolean onlyOne;
    public boolean hasNext;
    public StyleViewBuilder styleViewBuilder;

    protected Bundle arguments;

    // Internal
    private Rect hitRect;
    private String stateKey;
    /**
     * Set once through setRecycledFlag; nothing in this class clears it.
     */
    private boolean recycled;

    public SuperStyleView(Context context) {
        this(context, null);
    }

    public SuperStyleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initState(context);
        initViews(context);
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getStateKey() {
        return stateKey;
    }

    public void setStateKey(String stateKey) {
        this.stateKey = stateKey;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycledFlag() {
        recycled = true;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Serializable getArgument(String key) {
        return arguments != null ? arguments.getSerializable(key) : null;
    }

    /**
     * A null argument keeps the current extras, and a new empty Bundle is made only if none
     * exists, so the return is never null; initExtras(null) on a fresh view returns the bundle
     * made in initState.
     */
    public Bundle initExtras(Bundle values) {
        if (values != null) {
            extras = values;
        }

        if (extras == null) {
            extras = new Bundle();
        }

        return extras;
    }

    /**
     * extras can become null through setExtras(null); the getters then return the caller's
     * default.
     */
    public final int getInt(String key, int defaultValue) {
        return extras != null ? extras.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * The listener is called even when extras is null and nothing was stored, and it then receives
     * null.
     */
    public final void putInt(String key, int value) {
        if (extras != null) {
            extras.putInt(key, value);
        }

        if (itemStateListener != null) {
            itemStateListener.onItemStateChanged(extras);
        }
    }

    public final boolean getBoolean(String key, boolean fixed) {
        return extras != null ? extras.getBoolean(key, fixed) : fixed;
    }

    public final void putBoolean(String key, boolean value) {
        if (extras != null) {
            extras.putBoolean(key, value);
        }

        if (itemStateListener != null) {
            itemStateListener.onItemStateChanged(extras);
        }
    }

    public final void putSerializable(String key, Serializable object) {
        putSerializableIfAbsent(key, object, true);
    }

    /**
     * With overwrite false, an existing key keeps its value and no notification is sent;
     * putSerializable passes true, so it writes every time extras exists. containsKey counts a key
     * mapped to null as present.
     */
    public final void putSerializableIfAbsent(String key, Serializable object, boolean overwrite) {
        if (extras != null) {
            if (!extras.containsKey(key) || overwrite) {
                extras.putSerializable(key, object);
                if (itemStateListener != null) {
                    itemStateListener.onItemStateChanged(extras);
                }
            }
        }
    }

    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    protected View findViewAt(int x, int y) {
        return null;
    }

    /**
     * Returns the topmost visible child containing the point, scanning from the last child because
     * later children draw on top. A visible view that is not a group is returned as is, without
     * checking the point. The point must be in the group's own coordinates, since getHitRect gives
     * each child's frame in its parent.
     */
    protected final View findHitChild(View view, int x, int y) {
        if (view != null && view.getVisibility() == VISIBLE) {
            View hit;
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                    hit = parent.getChildAt(i);
                    if (isPointInView(hit, x, y)) {
                        return hit;
                    }
                }
                return null;
            }
            return view;
        }
        return null;
    }

    /**
     * Reuses the hitRect field instead of allocating; its contents are overwritten on every call.
     */
    protected final boolean isPointInView(View view, int x, int y) {
        boolean hit = false;
        if (view != null && view.getVisibility() == VISIBLE) {
            view.getHitRect(hitRect);
            hit = hitRect.contains(x, y);
        }
        return hit;
    }

    protected View bindClick(View view, NdDataConst.FormStyle style, StyleForm form) {
        if (view != null) {
            // Replaces any earlier click listener on that view; the returned view is the same one
            // passed in.
            view.setOnClickListener(new StyleClickAction(this, form, style, view));
        }
        return view;
    }

    /**
     * Example: total 5 and position 4 gives true; with total 0 no non-negative position matches.
     */
    protected boolean isLastPosition(int position, int total) {
        return position == (total - 1);
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /** Lets go of what the view holds (images, loads); the view is not used again. */
    public void destroy() {
    }

    public void release() {
        destroy();
    }

    public void onReset() {

    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change is forwarded to the framework.
        int old = getVisibility();
        if (old != visibility) {
            super.setVisibility(visibility);
        }
    }

    public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
        this.styleViewBuilder = styleViewBuilder;
    }

    public void setDataPullover(DataPullover dataPullover) {
        this.dataPullover = dataPullover;
    }

    public void setStyleDrawableObserver(StyleDrawableObserver styleDrawableObserver) {
        this.styleDrawableObserver = styleDrawableObserver;
    }

    /**
     * 设置图像加载器
     */
    public void setDrawablePullover(DrawablePullover imagePuller) {
        this.drawablePullover = imagePuller;
    }

    public void setOnStyleClickListener(OnStyleClickListener styleClickListener) {
        this.styleClickListener = styleClickListener;
    }

    /**
     * 设置Item状态监听器
     */
    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        this.itemStateListener = listener;
    }

    /**
     * extras starts as an empty Bundle so the typed helpers store values even before initExtras or
     * setExtras is called.
     */
    private void initState(Context context) {
        hitRect = new Rect();
        extras = new Bundle();
        modelCode = 0;
    }

    private void initViews(Context context) {

    }
}
