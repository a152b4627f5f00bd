/*
 * Holds the style 20 form that a style page marks as its running activity, for others to read
 * through getAliveForm. The page sets it, and stop or release clear it.
 */
package com.baidu.shucheng91.zone.style;

import android.content.Context;

import com.baidu.netprotocol.FormEntity;
import com.baidu.shucheng91.zone.style.view.OnStyleClickListener;
import com.baidu.shucheng91.zone.style.view.StyleLayout;

/**
 * Keeps the running activity (style 20 form) that a style page offers; stop and release drop it.
 */
public class StyleAliveController {
    private final Context context;
    private final StyleLayout layout;
    private OnStyleClickListener styleClickListener;
    private FormEntity.StyleForm20 aliveForm;

    public StyleAliveController(Context context, StyleLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setOnStyleClickListener(OnStyleClickListener listener) {
        this.styleClickListener = listener;
    }

    public void setAliveForm(FormEntity.StyleForm20 form) {
        this.aliveForm = form;
    }

    public FormEntity.StyleForm20 getAliveForm() {
        return aliveForm;
    }

    /**
     * Forgets only the form; the click listener stays.
     */
    public void stop() {
        aliveForm = null;
    }

    /**
     * Clears the click listener too, so after release setOnStyleClickListener must be called again
     * before it is set.
     */
    public void release() {
        aliveForm = null;
        styleClickListener = null;
    }
}
