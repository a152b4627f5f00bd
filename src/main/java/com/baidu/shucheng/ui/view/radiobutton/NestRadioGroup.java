/*
 * Makes RadioButtons act as one group even when they are wrapped in inner layouts. When a view
 * joins this layout, every RadioButton inside it, searched through nested ViewGroups, gets the
 * shared checkListener. Checking one of them walks the whole tree and unchecks every other
 * RadioButton.
 */
package com.baidu.shucheng.ui.view.radiobutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts: checking one unchecks the others.
 */
public class NestRadioGroup extends LinearLayout {

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * This is true while an unchecking pass runs, so a check made during the pass does not start
     * another pass.
     */
    private boolean updating;
    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking also calls this listener with isChecked false, and that call is ignored.
            if (isChecked && !updating) {
                updating = true;
                uncheckOthers(NestRadioGroup.this, button);
                updating = false;
            }
        }
    };

    public NestRadioGroup(Context context) {
        this(context, null);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only views added to this layout itself trigger the hook. The walk covers what those
        // views contain at the moment they are added.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                hook(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void hook(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(checkListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hook(group.getChildAt(i));
            }
        }
    }

    /**
     * The walk is depth-first over all descendants. The button just checked is skipped by
     * identity, so it stays on.
     */
    private void uncheckOthers(View view, CompoundButton checked) {
        if (view instanceof RadioButton && view != checked) {
            ((RadioButton) view).setChecked(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }
}
