/*
 * Builds a home tab button: an optional 30dp remote icon followed by a caption, centered in a
 * 50dp-high row. A caption with line breaks is laid out in a view as wide as its widest line, so
 * it wraps back into about the same lines. The text color comes from the form when given, and from
 * the tab color list otherwise. Data that is not a StyleForm7, or a missing bundle, produces no
 * view.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.style.StyleHelper;

public class MockTabHomeFormView extends MockTabBaseFormView {
    public MockTabHomeFormView(Context context) {
        super(context);
    }

    public MockTabHomeFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getType() {
        return MockType.TAB_HOME;
    }

    @Override
    public <E> void onBind(E data, Bundle bundle) {
        super.onBind(data, bundle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The row height is fixed at 50dp and rounded to pixels. At density 3 that is 150 px.
        lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, dm) + 0.5);
        setItemListView(createView(data, bundle), lp);
    }

    @Override
    public <E> void onDisplay(E data, Bundle bundle) {
        if (data != null && !(data instanceof FormEntity) && (data instanceof StyleForm)) {
        }
    }

    /**
     * Non-StyleForm or null data yields null, and that null is what setItemListView receives.
     */
    private <E> View createView(E data, Bundle bundle) {
        View view = null;
        if (data != null && (data instanceof StyleForm)) {
            view = buildLayout((StyleForm) data, bundle);
        }
        return view;
    }

    private View buildLayout(StyleForm data, Bundle bundle) {
        String[] lines = null;
        LinearLayout item;
        // Without a StyleForm7 and a bundle, no view is built and null is returned.
        if (data != null && (data instanceof StyleForm7) && bundle != null) {
            StyleForm7 form = (StyleForm7) data;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundResource(R.drawable.style_widget_item_bg);
            ImageView iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            // An empty img removes the icon, so the caption centers alone. If the loader is null
            // while img is set, the icon stays visible but empty and still takes its slot.
            if (!TextUtils.isEmpty(form.img)) {
                if (this.drawablePullover != null) {
                    this.drawablePullover.pullDrawable(null, form.img, 0, new HomeIconCallback(this, iconView));
                }
            } else {
                iconView.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The icon is a fixed 30x30dp with an 8dp gap before the caption. At density 2 that is
            // 60x60 px with a 16 px gap.
            lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, dm) + 0.5);
            lp.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, dm) + 0.5);
            lp.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, dm) + 0.5);
            item.addView(iconView, lp);
            TextView titleView = new TextView(getContext());
            // A form color string is parsed by StyleHelper. Without one, the shared tab color
            // state list is used.
            if (!TextUtils.isEmpty(form.textColor)) {
                titleView.setTextColor(StyleHelper.parseColor(form.textColor));
            } else {
                titleView.setTextColor(getResources().getColorStateList(R.color.style_widget_tab_text));
            }
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextSize(16.0f);
            // lines stays null for an empty caption, which sends it to the single-line branch.
            if (!TextUtils.isEmpty(form.caption)) {
                lines = TextUtils.split(form.caption, "\n");
            }
            if (lines != null && lines.length > 1) {
                // width of the widest line makes the joined caption wrap where the line breaks were
                titleView.setMaxLines(lines.length);
                float width = 0.0f;
                for (String line : lines) {
                    width = Math.max(width, Layout.getDesiredWidth(line, titleView.getPaint()));
                }
                titleView.setWidth(Math.round(width));
                // A 0.85 multiplier draws the wrapped lines closer than the default spacing.
                titleView.setLineSpacing(0.0f, 0.85f);
                // For example, "Top\nBooks" becomes "TopBooks" in a view as wide as "Books", so it
                // wraps back to roughly two lines. maxLines caps it at the original line count.
                titleView.setText(form.caption.replace("\n", ""));
            } else {
                // Covers one-line, empty and null captions.
                titleView.setSingleLine(true);
                titleView.setText(form.caption);
            }
            item.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            item = null;
        }
        return item;
    }

    /** Shows the loaded icon of a home button (MockTabIconCallback). */
    static class HomeIconCallback extends MockTabIconCallback {
        /**
         * Hands only the icon view to MockTabIconCallback, which shows the loaded drawable.
         */
        HomeIconCallback(MockTabHomeFormView view, ImageView iconView) {
            super(iconView);
        }
    }
}
