/*
 * Builds the comment-approve form as a single vertical LinearLayout, created on first use and
 * returned again on every later bind of FormEntity data. Each such bind also hides the enclosing
 * StyleView's driver. Any other data hands a null view to setItemListView. Nothing is added to the
 * container in this class.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleView;

/**
 * Comment-approve form: a vertical container built only for FormEntity data. A
 * StyleForm binds to null.
 */
public class StyleCommentApproveFormView extends FormView {
    /**
     * Created lazily by obtainContainer and reused across binds, so the view keeps its identity
     * between binds.
     */
    private LinearLayout container;

    public StyleCommentApproveFormView(Context context) {
        this(context, null);
    }

    public StyleCommentApproveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getType() {
        return FormStyle.COMMENT_APPROVE;
    }

    @Override
    public <E> void onBind(E data, Bundle bundle) {
        super.onBind(data, bundle);
        // The container fills the width and takes only the height of its content.
        setItemListView(createView(data, bundle), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public <E> void onDisplay(E data, Bundle bundle) {
        if (data != null && !(data instanceof FormEntity) && (data instanceof StyleForm)) {
        }
    }

    /**
     * Only FormEntity data produces a view. Null and other data leave the result null.
     */
    private <E> View createView(E data, Bundle bundle) {
        View view = null;
        if (data != null) {
            if (data instanceof FormEntity) {
                view = obtainContainer((FormEntity) data, bundle);
            } else if (data instanceof StyleForm) {
            }
        }
        return view;
    }

    public View obtainContainer(FormEntity entity, Bundle bundle) {
        // The first call creates the vertical container. Later calls return the same instance
        // unchanged.
        if (this.container == null) {
            this.container = new LinearLayout(getContext());
            this.container.setOrientation(LinearLayout.VERTICAL);
        }
        // getStyleView may return null, so the driver is hidden only when a StyleView is present.
        StyleView styleView = getStyleView();
        if (styleView != null) {
            // Every bind sets the enclosing StyleView's driver to GONE, when a StyleView is
            // present.
            styleView.setDriverVisibility(View.GONE);
        }
        return this.container;
    }
}
