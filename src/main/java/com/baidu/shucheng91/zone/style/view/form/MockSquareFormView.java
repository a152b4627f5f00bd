/*
 * Renders a StyleForm7 as a square cover, shelf-item width on each side, above a one-line caption.
 * onBind hides the container's divider and builds the vertical layout. The layout goes to
 * setItemListView with wrap-content height so the row fits the cover and the text. The cover
 * starts as a placeholder and is replaced when drawablePullover delivers the image through
 * SquareImageLoadCallback. onDisplay leaves the view unchanged.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ScreenInfo;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.style.view.StyleView;

public class MockSquareFormView extends MockTabBaseFormView {

    public MockSquareFormView(Context context) {
        super(context);
    }

    public MockSquareFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getType() {
        return NdDataConst.MockType.ZERO_SCREEN_SQUARE;
    }

    @Override
    public <E> void onBind(E data, Bundle extras) {
        super.onBind(data, extras);

        // getStyleView can return null, and the divider call is skipped then.
        StyleView container = getStyleView();
        if (container != null) {
            container.setDriverVisibility(View.GONE);
        }

        // With wrap-content height, the row grows to the square cover plus the caption.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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
        // Non-StyleForm data, including null, yields no view.
        if (data != null && data instanceof StyleForm) {
            StyleForm form = (StyleForm) data;
            return buildView(form, extras);
        }
        return null;
    }

    /**
     * 方形封面图 + 下方标题
     */
    private View buildView(StyleForm form, Bundle extras) {
        FormEntity.StyleForm7 form7;
        // Forms other than StyleForm7 produce no view.
        if (form == null || !(form instanceof StyleForm7))
            return null;

        form7 = (StyleForm7) form;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // shelf_item_width in pixels, truncated to int, is used for both sides; this makes the
        // cover square no matter the MATCH_PARENT values set above.
        int s75 = (int) getResources().getDimension(R.dimen.shelf_item_width);
        layoutParams.width = s75;
        layoutParams.height = s75;

        LinearLayout coverLayout = new LinearLayout(getContext());
        coverLayout.setGravity(Gravity.CENTER);
        coverLayout.setBackgroundResource(R.drawable.style_panda_item_border_square);
        layout.addView(coverLayout, layoutParams);

        int s45 = DisplayUtil.dipToPx(4.5F);
        int s4 = DisplayUtil.dipToPx(4.0F);
        // The padding is 4.5 dp at the sides and 4 dp at top and bottom, so the image sits inside
        // the border drawable.
        coverLayout.setPadding(s45, s4, s45, s4);

        ImageView bookCover = new ImageView(getContext());
        bookCover.setBackgroundResource(R.drawable.style_shelf_user_book_square);
        bookCover.setScaleType(ImageView.ScaleType.FIT_XY);
        // This placeholder remains until a non-null drawable arrives.
        bookCover.setImageResource(R.drawable.style_list_book_default_back_square);
        if (!TextUtils.isEmpty(form7.img) && drawablePullover != null) {
            drawablePullover.pullDrawable(0, null, form7.img, 0, new SquareImageLoadCallback(MockSquareFormView.this, bookCover, s75, coverLayout));
        }
        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverParams.gravity = Gravity.CENTER;
        coverLayout.addView(bookCover, coverParams);

        TextView captionView = new TextView(getContext());
        captionView.setText(form7.caption);
        captionView.setTextColor(getResources().getColor(R.color.text_hint_color));
        ScreenInfo screenInfo = ScreenInfo.getInstance();
        // 11 sp if either dimension is under 720x1280, else 13 sp: 720x1280 gives 13, 540x960
        // gives 11, and 1080x1200 gives 11 because its height is under 1280.
        int textSize = (screenInfo.width < 720 || screenInfo.height < 1280) ? 11 : 13;
        captionView.setTextSize(textSize);
        // One line, cut with an ellipsis at the end, so long captions do not change the row
        // height.
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setSingleLine(true);
        FrameLayout.LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        // The 10 dp top margin separates the caption from the cover.
        flp.topMargin = DisplayUtil.dipToPx(10.0F);
        layout.addView(captionView, flp);

        return layout;
    }

    /** Puts the loaded cover into its image view, in the square of the given side. */
    static class SquareImageLoadCallback implements com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback {
        final MockSquareFormView view;
        final ImageView cover;
        final int side;
        final LinearLayout coverLayout;

        SquareImageLoadCallback(MockSquareFormView view, ImageView cover, int side, LinearLayout coverLayout) {
            this.view = view;
            this.cover = cover;
            this.side = side;
            this.coverLayout = coverLayout;
        }

        @Override
        public void onImageLoaded(int id, android.graphics.drawable.Drawable drawable, String url) {
            // A null drawable keeps the placeholder.
            if (drawable != null) {
                cover.setImageDrawable(drawable);
            }
        }
    }
}
