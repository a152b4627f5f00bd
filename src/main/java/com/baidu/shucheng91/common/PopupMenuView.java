package com.baidu.shucheng91.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The older screens' options menu: a row of entries (text, icon, click listener) shown at the
 * bottom of the screen. A tap on an entry closes the menu and runs its listener.
 */
public class PopupMenuView {

    private final PopupWindow window;
    private final LinearLayout content;

    public PopupMenuView(Activity activity, int[] texts, int[] icons, final View.OnClickListener[] listeners) {
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xFFF5F5F5);
        for (int i = 0; i < texts.length; i++) {
            TextView item = new TextView(activity);
            item.setText(texts[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 16, 0, 16);
            item.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            final View.OnClickListener listener = listeners[i];
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show(Activity activity) {
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        window.dismiss();
    }

    /** A touch outside the open menu closes it and is used up; other touches go on. */
    public boolean dispatchTouch(MotionEvent ev) {
        if (!isShowing() || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect bounds = new Rect();
        content.getGlobalVisibleRect(bounds);
        if (bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        dismiss();
        return true;
    }
}
