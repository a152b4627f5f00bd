/*
 * Renders a WIDGET_PAGE form as a 70dp bar built from the entity's first item: an up button on the
 * left, a centre button, and a down button on the right. The up and down buttons find the
 * StyleTopImgFormView in the list row just above this one and stop or start its auto-play. The
 * centre button forwards its action through the base class's styleClickListener. onBind keeps the
 * built bar in rootView, which findViewAt hit-tests.
 */
package com.baidu.shucheng91.zone.style.view.form;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm6;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleListView;
import com.baidu.shucheng91.zone.style.view.StyleView;

public class StyleWidgetPageFormView extends FormView {
    /**
     * Set by onBind. Null when the data was not a usable WIDGET_PAGE entity.
     */
    private View rootView;

    public StyleWidgetPageFormView(Context context) {
        super(context);
    }

    public StyleWidgetPageFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getType() {
        return FormStyle.WIDGET_PAGE;
    }

    @Override
    public <E> void onBind(E data, Bundle extras) {
        super.onBind(data, extras);
        rootView = createView(data, extras);
        // The bar has a fixed 70dp height regardless of its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil
                        .dipToPx(70));
        setItemListView(rootView, params);
    }

    @Override
    public <E> void onDisplay(E data, Bundle extras) {
        if (data instanceof FormEntity) {

        } else if (data instanceof StyleForm) {

        }
    }

    private <E> View createView(E data, Bundle extras) {
        View view = null;
        if (data != null) {
            // Only a whole FormEntity is handled; any other data leaves the view null.
            if (data instanceof FormEntity) {
                view = buildView((FormEntity) data, extras);
            }
        }
        return view;
    }

    public View buildView(FormEntity data, Bundle extra) {
        ViewGroup viewGroup = null;
        if (data != null) {
            // Null is returned unless the entity is WIDGET_PAGE with a non-empty item list. A
            // first item that is not a StyleForm6 gives an empty padded layout.
            if (data.style == FormStyle.WIDGET_PAGE
                    && data.dataItemList != null && !data.dataItemList.isEmpty()) {
                viewGroup = new LinearLayout(getContext());

                // 15dp of side padding keeps the buttons off the bar's edges.
                int offsetP = DisplayUtil.dipToPx(15);
                ((LinearLayout) viewGroup).setPadding(offsetP, 0, offsetP, 0);

                // Only the first item is used; later items are ignored.
                StyleForm form = data.dataItemList.get(0);
                if (form != null && form instanceof StyleForm6) {
                    StyleForm6 form6 = (StyleForm6) form;

                    // The up and down texts get 8dp above and below, and their arrows sit 3dp from
                    // the text.
                    int textPadding = 8;
                    int padding = DisplayUtil
                            .dipToPx(textPadding);
                    final int drawPadding = DisplayUtil
                            .dipToPx(3);
                    TextView leftTextView = new TextView(getContext());
                    leftTextView.setGravity(Gravity.CENTER_VERTICAL);
                    leftTextView.setPadding(0, padding, 0, padding);
                    // The up arrow is drawn to the left of the up text at the drawable's own size.
                    leftTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.style_widget_up, 0, 0, 0);
                    leftTextView.setCompoundDrawablePadding(drawPadding);
                    leftTextView.setTextColor(getResources().getColorStateList(
                            R.color.style_widget_text));
                    leftTextView.setTextSize(16);
                    leftTextView.setText(form6.upButton);
                    leftTextView
                            .setOnClickListener(new UpClickListener(this));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    viewGroup.addView(leftTextView, params);

                    // The centre frame has weight 1, so it takes all the width left over by the
                    // two wrap-content side buttons and centres the 128dp centre button inside it.
                    FrameLayout centerLayout = new FrameLayout(getContext());
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    params.weight = 1;
                    viewGroup.addView(centerLayout, params);

                    final String leftHref = form6.centerButtonAction;

                    TextView centerTextView = new TextView(getContext());
                    centerTextView
                            .setBackgroundResource(R.drawable.style_widget_center_bg);
                    centerTextView.setTextColor(getResources().getColor(
                            R.color.style_text_primary));
                    centerTextView.setTextSize(16);
                    centerTextView.setGravity(Gravity.CENTER);
                    centerTextView.setText(form6.centerButton);
                    // bindClick runs first, but the setOnClickListener call below replaces the
                    // view's single click listener, so clicks go to CenterClickListener.
                    bindClick(centerTextView, FormStyle.WIDGET_PAGE, form6);
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            DisplayUtil.dipToPx(128),
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    p.gravity = Gravity.CENTER;
                    centerLayout.addView(centerTextView, p);
                    // An empty centre label hides the button, while its frame still fills the
                    // middle.
                    centerTextView.setVisibility(TextUtils.isEmpty(form6.centerButton)?View.GONE:View.VISIBLE);
                    centerTextView.setOnClickListener(new CenterClickListener(this, leftHref));

                    TextView rightTextView = new TextView(getContext());
                    rightTextView.setGravity(Gravity.CENTER_VERTICAL);
                    rightTextView.setPadding(0, padding, 0, padding);
                    rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.style_widget_down, 0);
                    rightTextView.setCompoundDrawablePadding(drawPadding);
                    rightTextView.setTextColor(getResources().getColorStateList(
                            R.color.style_widget_text));
                    rightTextView.setTextSize(16);
                    rightTextView.setText(form6.downButton);
                    rightTextView
                            .setOnClickListener(new DownClickListener(this));
                    // LinearLayout converts these FrameLayout params to its own type, keeping
                    // width and height, so the down button wraps its text at the right end.
                    viewGroup.addView(rightTextView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }
        return viewGroup;
    }

    @Override
    public View findViewAt(int firstVisibleFirstChildX,int firstVisibleFirstChildY) {
        // Returns the bar's direct child under the point: the up text, the centre frame or the
        // down text.
        View view = findHitChild(rootView, firstVisibleFirstChildX,firstVisibleFirstChildY);

        return view;
    }

    private StyleTopImgFormView getPreviousView() {
        StyleView view = getStyleView();

        if (view != null) {
            StyleListView listView = view.getStyleListView();
            if (listView != null) {
                // Turns the previous row's adapter position into an index among the visible
                // children. Example: this row at position 7 with first visible 5 gives 7 - 1 - 5 =
                // 1. When this row is the first visible one the index is -1, getChildAt returns
                // null, and so does this method.
                int position = listView.getPositionForView(view) - 1 - listView.getFirstVisiblePosition();
                View child =  listView.getChildAt(position);
                if (child != null && child instanceof StyleView) {
                    view = (StyleView) child;
                    final int count = view.getFormViewCount();
                    // The first visible StyleTopImgFormView in that row is returned; hidden ones
                    // are skipped.
                    for (int i=0; i<count; ++i) {
                        FormView fView = view.getFormView(i);
                        if (fView != null && fView instanceof StyleTopImgFormView) {
                            if (fView.getVisibility() == VISIBLE) {
                                return (StyleTopImgFormView) fView;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Restarts auto-play of the banner in the row above, and does nothing when no such banner is
     * found.
     */
    final void activatePrevious() {
        StyleTopImgFormView previous = getPreviousView();
        if (previous != null) {
            previous.startAutoPlay();
        }
    }

    /**
     * Stops auto-play of that banner, with the same no-op when none is found.
     */
    final void deactivatePrevious() {
        StyleTopImgFormView previous = getPreviousView();
        if (previous != null) {
            previous.stopAutoPlay();
        }
    }

    /** The up button pauses the banner above. */
    static class UpClickListener implements View.OnClickListener {
        private final StyleWidgetPageFormView formView;

        UpClickListener(StyleWidgetPageFormView formView) {
            this.formView = formView;
        }

        @Override
        public void onClick(View v) {
            formView.deactivatePrevious();
        }
    }

    /** The down button sets the banner above turning again. */
    static class DownClickListener implements View.OnClickListener {
        private final StyleWidgetPageFormView formView;

        DownClickListener(StyleWidgetPageFormView formView) {
            this.formView = formView;
        }

        @Override
        public void onClick(View v) {
            formView.activatePrevious();
        }
    }

    /** The centre button follows its action through the style click listener. */
    static class CenterClickListener implements View.OnClickListener {
        private final StyleWidgetPageFormView formView;
        /**
         * The centre action captured when the bar was built, so a later rebind does not change it
         * for this listener.
         */
        private final String href;

        CenterClickListener(StyleWidgetPageFormView formView, String href) {
            this.formView = formView;
            this.href = href;
        }

        @Override
        public void onClick(View v) {
            if (formView.styleClickListener != null) {
                // Nothing happens while no styleClickListener is set. The form's extras are sent
                // along with the link.
                formView.styleClickListener.onStyleClick(FormStyle.WIDGET_PAGE, href, v, formView.extras);
            }
        }
    }
}
