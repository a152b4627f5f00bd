/*
 * Builds a tall, scrollable text box for a win-edit form from the first item of a FormEntity, when
 * that item is a StyleForm14: the item's content becomes the hint and the box asks for focus at
 * once. The item is kept in a field so a text watcher can cut input to its maxLength after each
 * change. The box and the item are also returned by getters.
 */
package com.baidu.shucheng91.zone.style.view.form;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm14;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleView;

public class WinEditFormView extends FormView {
    private EditText editText;
    private ScrollView scrollView;
    /**
     * Item from the last bind that had a StyleForm14; the watcher reads it on every edit.
     */
    private StyleForm14 styleForm14;

    public WinEditFormView(Context context) {
        this(context, null);
    }

    public WinEditFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getType() {
        return FormStyle.WIN_EDIT;
    }

    @Override
    public <E> void onBind(E data, Bundle attrs) {
        super.onBind(data, attrs);
        // Height is the screen height minus the status bar and 44dp; for example 1920px minus a
        // 72px bar minus 132px (44dp at 3x) gives 1716px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels - ScreenUtils.getStatusBarHeight(getActivity()) - DisplayUtil.dipToPixel(44.0f));
        setItemListView(createEditView(data, attrs), layoutParams);
    }

    @Override
    public <E> void onDisplay(E data, Bundle attr) {
        if (data != null && !(data instanceof FormEntity) && (data instanceof StyleForm)) {
        }
    }

    private <E> View createEditView(E data, Bundle extra) {
        // Only a FormEntity is handled; a bare StyleForm gives no view.
        if (data == null || !(data instanceof FormEntity)) {
            return null;
        }
        return createEntityView((FormEntity) data, extra);
    }

    @Override
    public View findViewAt(int x, int y) {
        return super.findViewAt(x, y);
    }

    public View createEntityView(FormEntity form, Bundle extra) {
        if (form == null || form.style != FormStyle.WIN_EDIT || form.dataItemList == null || form.dataItemList.isEmpty()) {
            return null;
        }
        // Only the first item is used; any others are ignored.
        StyleForm item = form.dataItemList.get(0);
        // If the first item is not a StyleForm14 the field keeps its earlier value, which is null
        // on the first bind.
        if (item != null && (item instanceof StyleForm14)) {
            this.styleForm14 = (StyleForm14) item;
        }
        StyleView view = getStyleView();
        if (view != null) {
            // The divider is hidden even when no edit box gets built.
            view.setDriverVisibility(View.GONE);
        }
        // The box is built only when some StyleForm14 is held, otherwise the form shows nothing.
        if (this.styleForm14 != null) {
            this.scrollView = new ScrollView(getContext());
            this.editText = new EditText(getContext());
            // Text starts in the top-left corner instead of centred vertically.
            this.editText.setGravity(Gravity.TOP | Gravity.LEFT);
            this.editText.setBackgroundColor(getResources().getColor(R.color.style_edit_background));
            this.editText.setTextSize(16.0f);
            this.editText.setTextColor(getResources().getColor(R.color.style_text_primary));
            int paddingH = DisplayUtil.dipToPixel(15.0f);
            int paddingV = DisplayUtil.dipToPixel(19.0f);
            this.editText.setPadding(paddingH, paddingV, paddingH, paddingV);
            // Adds 5dp of fixed spacing between lines, with the multiplier left at 1.
            this.editText.setLineSpacing(DisplayUtil.dipToPixel(5.0f), 1.0f);
            this.editText.setHint(this.styleForm14.content);
            this.editText.setFocusable(true);
            this.editText.addTextChangedListener(new WinEditTextWatcher(this));
            this.editText.requestFocus();
            this.scrollView.addView(this.editText);
            return this.scrollView;
        }
        return null;
    }

    public EditText getEditText() {
        return this.editText;
    }

    public StyleForm14 getStyleForm14() {
        return this.styleForm14;
    }

    /** Keeps the text within the form's maxLength (none when 0). */
    static class WinEditTextWatcher implements TextWatcher {
        private final WinEditFormView formView;

        WinEditTextWatcher(WinEditFormView formView) {
            this.formView = formView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            StyleForm14 form = formView.getStyleForm14();
            if (form != null && form.maxLength > 0 && s.length() > form.maxLength) {
                // Pasting 14 characters with maxLength 10 deletes positions 10 to 14; the delete
                // calls this method again, finds 10 characters and stops.
                s.delete(form.maxLength, s.length());
            }
        }
    }
}
