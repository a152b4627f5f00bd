/*
 * Subclasses supply the content through getCustomView, which onCreate installs on a transparent
 * window before sizing it. The sizing lives in applyWidth, and every setter calls it again after
 * storing its value, so a dialog that is already showing is resized at once. The three fields
 * together decide the width: any width mode wins, and otherwise the scale is applied to the chosen
 * screen side.
 */
package com.baidu.shucheng91.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows the view of getCustomView on a clear window, centred, at a share of the
 * screen's width (DialogWidthMode.MATCH_SCREEN_WIDTH* for the whole width).
 */
public abstract class CustomDialog extends Dialog {

    /**
     * With the default scale, a portrait screen 1080 px wide gives a dialog of (int) (1080 * 0.85)
     * = 918 px.
     */
    private static final float DEFAULT_WIDTH_SCALE = 0.85f;

    private float widthScale = DEFAULT_WIDTH_SCALE;
    private DialogWidthMode widthMode;
    private boolean landscape;

    public CustomDialog(Context context) {
        super(context);
        // Android requires window features to be requested before any content is added, which is
        // why this runs here and not in onCreate, where setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View getCustomView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getCustomView());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        applyWidth();
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
        applyWidth();
    }

    public void setWidthMode(DialogWidthMode widthMode) {
        this.widthMode = widthMode;
        applyWidth();
    }

    /** In landscape the share of the width is taken of the screen's shorter side. */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        applyWidth();
    }

    private void applyWidth() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // Any non-null mode takes this branch, so all modes give the same full width; the decor
        // view's padding is cleared so the window's default inset does not narrow it.
        if (widthMode != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(0, 0, 0, 0);
        } else {
            // Example: a 2340 x 1080 landscape screen gives side 1080 and width 918; the cast
            // truncates toward zero.
            int side = landscape ? Math.min(metrics.widthPixels, metrics.heightPixels) : metrics.widthPixels;
            params.width = (int) (side * widthScale);
        }
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
