package com.baidu.shucheng.modularize.common.placeholder;

import android.content.Context;
import android.view.ViewGroup;

/** A state view of a module page (loading ...): put into the page's view, shown and hidden. */
public interface ModuleHelper {

    void attach(Context context, ViewGroup parent);

    void show();

    void hide();
}
