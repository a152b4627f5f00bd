/*
 * Dialog base that builds its view during construction: init asks the subclass for it through
 * createContentView, sets it as content, anchors the window to the bottom at full width and lets
 * an outside touch cancel it. setWindowPosition can move it later.
 */
package com.baidu.shucheng.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.R;

/**
 * 一个简单的对话框基类，视图内容由 createContentView() 创建。
 * 目前封装了默认位置在屏幕底部，可通过 setWindowPosition(int, int, int) 设置窗口其他位置。
 *
 */
public abstract class ContentDialog extends Dialog {

    private Activity activity;

    private View contentView;

    public ContentDialog(Activity context) {
        this(context, R.style.Dialog_Style);
    }

    public ContentDialog(Activity context, int themeId) {
        super(context, themeId);
        activity = context;
        init();
    }

    /**
     * x and y offset from the edge chosen by position; width becomes MATCH_PARENT and height
     * WRAP_CONTENT on each call.
     */
    public void setWindowPosition(int position, int x, int y) {
        Window window = getWindow();
        window.setGravity(position);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    public View getContentView() {
        return contentView;
    }

    public abstract View createContentView();

    /**
     * Called from the constructor, so createContentView runs before any subclass field
     * initializers have run.
     */
    public void init() {
        contentView = createContentView();
        setContentView(contentView);
        setDefaultPosition();
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are printed, not rethrown.
        try {
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onContentHidden() {
    }

    public void setDefaultPosition() {
        setWindowPosition(Gravity.BOTTOM, 0, 0);
    }

}
