/*
 * Renders one StyleForm7 as a bordered cover image that fills its cell, with no caption. onBind
 * builds the view from the data and passes it to setItemListView. buildView shows a default cover
 * at once, and when the form has an image URL and an image loader is set, it asks drawablePullover
 * for the image. ImageLoadCallback swaps the image in when it arrives. onDisplay leaves the view
 * as it is for every input.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.util.DisplayUtil;

public class MockRectangleFormView extends MockTabBaseFormView {

    public MockRectangleFormView(Context context) {
        super(context);
    }

    public MockRectangleFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getType() {
        return NdDataConst.MockType.ZERO_SCREEN_RECTANGLE;
    }

    @Override
    public <E> void onBind(E data, Bundle extras) {
        // The base binding runs first; then the built view is attached at match-parent size, and
        // it is null when the data is not a StyleForm7.
        super.onBind(data, extras);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = createFormView(data, extras);
        setItemListView(view, layoutParams);
    }

    @Override
    public <E> void onDisplay(E data, Bundle extras) {
        if (data != null && data instanceof FormEntity) {
        } else if (data != null && data instanceof FormEntity.StyleForm) {
        }
    }

    // --------------------------------------------------------------------------------------
    private <E> View createFormView(E data, Bundle extras) {
        // Anything that is not a StyleForm, including null, yields no view.
        if (data != null && data instanceof StyleForm) {
            StyleForm form = (StyleForm) data;
            return buildView(form, extras);
        }
        return null;
    }

    /**
     * 一张封面图，不显示caption
     */
    private View buildView(StyleForm form, Bundle extras) {
        FormEntity.StyleForm7 form7;
        // Only a StyleForm7 carries the img and caption fields used here; other forms give null.
        if (form == null || !(form instanceof FormEntity.StyleForm7))
            return null;

        form7 = (StyleForm7) form;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.style_panda_item_border);

        // The padding is 4.5 dp at the sides and 4 dp at top and bottom, converted to pixels for
        // the screen density.
        int s45 = DisplayUtil.dipToPx(4.5F);
        int s4 = DisplayUtil.dipToPx(4.0F);
        layout.setPadding(s45, s4, s45, s4);

        ImageView bookCover = new ImageView(getContext());
        bookCover.setBackgroundResource(R.drawable.style_shelf_user_book);
        bookCover.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder stays when there is no URL, no loader, or the load returns nothing.
        bookCover.setImageResource(R.drawable.style_list_book_default_back);
        if (!TextUtils.isEmpty(form7.img) && drawablePullover != null) {
            // The callback holds the exact ImageView to fill, so the result goes to this cover and
            // no other.
            drawablePullover.pullDrawable(0, null, form7.img, 0, new ImageLoadCallback(MockRectangleFormView.this, bookCover));
        }
        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverParams.gravity = Gravity.CENTER;
        layout.addView(bookCover, coverParams);
        return layout;
    }

    /** Puts the loaded cover into its image view. */
    static class ImageLoadCallback implements com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback {
        final MockRectangleFormView view;
        final ImageView cover;

        ImageLoadCallback(MockRectangleFormView view, ImageView cover) {
            this.view = view;
            this.cover = cover;
        }

        @Override
        public void onImageLoaded(int id, android.graphics.drawable.Drawable drawable, String url) {
            // A null drawable leaves the placeholder in place.
            if (drawable != null) {
                cover.setImageDrawable(drawable);
            }
        }
    }
}
