/*
 * Builds one tappable action row of the detail button bar and picks its icon, text and state from
 * the action type parsed from the form's href. Flower and egg rows show a count formatted from
 * params and become disabled once the gift has been given. If the text does not fit beside the
 * left padding, the content is centered instead. The share row adds a coin animation view and
 * keeps it, with its title, in fields. onDisplay then toggles both according to
 * NdDataHelper.canGetCoin(). Each built row gets a FlowerEggClickListener, which pulses the icon
 * only for gift rows.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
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

import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.nd.netprotocol.NdDataHelper;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.BitmapUtil;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.zone.ndaction.ActionType;

public class MockTabFlowerEggFormView extends MockTabBaseFormView {
    /**
     * Holds the share row's coin animation view, not the leading icon. It stays null unless a
     * SHARE row was built.
     */
    private ImageView iconView;
    /**
     * Holds the share row's title, so onDisplay can swap its text. It stays null unless a SHARE
     * row was built.
     */
    private TextView hintView;

    public MockTabFlowerEggFormView(Context context) {
        super(context);
    }

    public MockTabFlowerEggFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public <E> void onBind(E data, Bundle bundle) {
        super.onBind(data, bundle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The row height is fixed at 46dp and rounded to whole pixels. At density 2 that is 92 px.
        lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, dm) + 0.5);
        setItemListView(createView(data, bundle), lp);
    }

    @Override
    public <E> void onDisplay(E data, Bundle bundle) {
        super.onDisplay(data, bundle);
        // canGetCoin is checked again on every display, so the share row follows the current coin
        // state. It does not rely on the state captured at build time.
        if (NdDataHelper.canGetCoin()) {
            if (this.iconView != null) {
                // VISIBLE here and INVISIBLE below, so the row keeps its space in both
                // states.
                this.iconView.setVisibility(View.VISIBLE);
            }
            if (this.hintView != null) {
                this.hintView.setText(getActivity().getString(R.string.style_share_for_coins));
                return;
            }
            return;
        }
        // Without coins, the share text replaces the caption, the same as in buildLayout's SHARE
        // branch.
        if (this.iconView != null) {
            this.iconView.setVisibility(View.INVISIBLE);
        }
        if (this.hintView != null) {
            this.hintView.setText(getActivity().getString(R.string.style_share));
        }
    }

    private <E> View createView(E data, Bundle bundle) {
        View view = null;
        if (data != null && (data instanceof StyleForm)) {
            view = buildLayout((StyleForm) data, bundle);
        }
        return view;
    }

    private View buildLayout(StyleForm data, Bundle bundle) {
        LinearLayout item = null;
        // Needs a StyleForm7 and a non-null bundle. Otherwise this returns null and no
        // click listener is attached.
        if (!(data == null || !(data instanceof StyleForm7) || bundle == null)) {
            StyleForm7 form = (StyleForm7) data;
            // "view_single" means this row is alone and should center its content. "data_index"
            // picks a wider left inset for the first row, index 0.
            boolean singleView = bundle.getBoolean("view_single", false);
            int index = bundle.getInt("data_index", 0);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Used as the row's left padding when not single, and subtracted from the width
            // available to the text.
            int iconWidth = (int) getResources().getDimension(index == 0 ? R.dimen.style_flower_egg_first_inset : R.dimen.style_flower_egg_inset);
            int border = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, dm) + 0.5);
            // Each row takes half the screen minus a 1dp divider. On a 1080 px screen at density
            // 3, the border is 3 px and itemWidth is (1080-3)/2 = 538 px.
            int itemWidth = (dm.widthPixels - border) / 2;
            int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, dm) + 0.5);
            item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setBackgroundResource(R.drawable.style_widget_item_bg);
            if (singleView) {
                item.setGravity(Gravity.CENTER);
            } else {
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(iconWidth, 0, 0, 0);
            }
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            item.addView(iconView, tlp);
            TextView titleView = new TextView(getContext());
            titleView.setTextColor(getResources().getColorStateList(R.color.style_widget_tab_text));
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(16.0f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            item.addView(titleView, lp);
            int count;
            int totalWidth;
            TextPaint paint;
            boolean hasGot;
            String hint;
            boolean isGiftItem = false;
            // The href decides the branch. Only FLOWER and EGG set isGiftItem, which later tells
            // the click listener to animate.
            switch (ActionType.getFrameUserDoType(form.href)) {
                case FLOWER:
                    isGiftItem = true;
                    // The "already given" flag selects the icon's selected state and disables the
                    // row, so it cannot be tapped again.
                    hasGot = getBooleanParam("data_has_flower", false);
                    iconView.setImageResource(R.drawable.style_flower);
                    iconView.setSelected(hasGot);
                    count = getIntParam("data_num_flower", 0);
                    hint = getResources().getString(R.string.style_gift_count, new Object[]{form.caption, String.valueOf(count)});
                    titleView.setText(TabTextHelper.formatStyledText(getContext(), hint));
                    totalWidth = BitmapUtil.getBitmapSize(R.drawable.style_flower_normal).width;
                    paint = titleView.getPaint();
                    // The space left for the text is the row width minus the padding, the icon
                    // bitmap width and the margin. For example, 538 - 40 - 60 - 30 = 408 px.
                    // Measured text of 408 px or more triggers centering.
                    totalWidth = ((itemWidth - iconWidth) - totalWidth) - margin;
                    // center the content when the text does not fit beside the padding
                    if (paint.measureText(titleView.getText().toString()) >= ((float) totalWidth)) {
                        item.setPadding(0, 0, 0, 0);
                        item.setGravity(Gravity.CENTER);
                    }
                    // The row stays clickable only while the flower has not been given.
                    item.setEnabled(!hasGot);
                    break;
                case EGG:
                    isGiftItem = true;
                    // Same flow as FLOWER, using the egg flag, count and drawables.
                    hasGot = getBooleanParam("data_has_egg", false);
                    iconView.setImageResource(R.drawable.style_egg);
                    iconView.setSelected(hasGot);
                    count = getIntParam("data_num_egg", 0);
                    hint = getResources().getString(R.string.style_gift_count, new Object[]{form.caption, String.valueOf(count)});
                    titleView.setText(TabTextHelper.formatStyledText(getContext(), hint));
                    totalWidth = BitmapUtil.getBitmapSize(R.drawable.style_egg_normal).width;
                    paint = titleView.getPaint();
                    // The same fit check as the flower branch, using the egg bitmap width.
                    totalWidth = ((itemWidth - iconWidth) - totalWidth) - margin;
                    if (paint.measureText(titleView.getText().toString()) >= ((float) totalWidth)) {
                        item.setPadding(0, 0, 0, 0);
                        item.setGravity(Gravity.CENTER);
                    }
                    item.setEnabled(!hasGot);
                    break;
                case CHAPTER:
                    iconView.setImageResource(R.drawable.style_widget_chapter_icon);
                    titleView.setText(form.caption);
                    break;
                case SHARE:
                    iconView.setImageResource(R.drawable.style_widget_share_icon);
                    titleView.setText(form.caption);
                    // The coin animation view sits after the title with 5dp left and 3dp bottom
                    // margins. It starts GONE and is shown only when coins can be earned.
                    ImageView animView = new ImageView(getContext());
                    animView.setBackgroundResource(R.drawable.style_widget_coin_anim);
                    animView.setScaleType(ImageView.ScaleType.FIT_XY);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, dm) + 0.5);
                    lp.bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, dm) + 0.5);
                    item.addView(animView, lp);
                    animView.setVisibility(View.GONE);
                    // Stored so onDisplay can toggle the animation and the text later.
                    this.iconView = animView;
                    this.hintView = titleView;
                    // With coins, the caption from the form is kept. Without coins, the share
                    // string overwrites it.
                    if (NdDataHelper.canGetCoin()) {
                        animView.setVisibility(View.VISIBLE);
                        break;
                    }
                    titleView.setText(getActivity().getString(R.string.style_share));
                    break;
                case BATCH:
                    iconView.setImageResource(R.drawable.style_widget_batch_icon);
                    titleView.setText(form.caption);
                    break;
                default:
                    // For other action types, the icon is loaded asynchronously into iconView when
                    // an image URL and a loader exist. Otherwise the icon is removed from the
                    // layout.
                    if (!(this.drawablePullover == null || TextUtils.isEmpty(form.img))) {
                        this.drawablePullover.pullDrawable(null, form.img, 0, new FlowerEggIconCallback(this, iconView));
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    titleView.setText(form.caption);
                    break;
            }
            // The listener gets the row, icon, title and form. isGiftItem limits the icon pulse to
            // flower and egg rows.
            item.setOnClickListener(new FlowerEggClickListener(this, item, iconView, isGiftItem, titleView, form));
        }
        return item;
    }

    @Override
    public Enum<?> getType() {
        return MockType.DETAIL_FLOWER_EGG;
    }

    /** Shows the loaded icon of a button (MockTabIconCallback). */
    static class FlowerEggIconCallback extends MockTabIconCallback {
        FlowerEggIconCallback(MockTabFlowerEggFormView view, ImageView iconView) {
            super(iconView);
        }
    }

    /** Hands a tap on a button to the form's action (a flower or egg icon pulses; MockTabButtonClickListener). */
    static class FlowerEggClickListener extends MockTabButtonClickListener {
        FlowerEggClickListener(MockTabFlowerEggFormView view, View button, View iconView, boolean animate, TextView countView, StyleForm7 form) {
            super(view, button, iconView, animate, countView, form);
        }
    }
}
