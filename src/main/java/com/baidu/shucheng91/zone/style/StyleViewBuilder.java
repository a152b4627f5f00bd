/*
 * Maps a form's FormStyle, or a widget button's MockType, to a new view instance. The style view
 * calls these per form and skips a null result. Each call constructs a fresh view, and no view is
 * kept or reused. The builder holds no fields, so the lifecycle methods at the end have nothing to
 * act on.
 */
package com.baidu.shucheng91.zone.style;

import android.content.Context;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.form.MockRectangleFormView;
import com.baidu.shucheng91.zone.style.view.form.MockSquareFormView;
import com.baidu.shucheng91.zone.style.view.form.MockTabCooperateFormView;
import com.baidu.shucheng91.zone.style.view.form.MockTabFlowerEggFormView;
import com.baidu.shucheng91.zone.style.view.form.MockTabHomeFormView;
import com.baidu.shucheng91.zone.style.view.form.MockTabRprcoFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleCommentApproveFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleDetailHastenFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleDetailWebFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleLinearScrollingFormView;
import com.baidu.shucheng91.zone.style.view.form.StylePyhFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleSignInView;
import com.baidu.shucheng91.zone.style.view.form.StyleTopImgFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleTopTxtFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleWidgetMockFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleWidgetPageFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleWinMessageFormView;
import com.baidu.shucheng91.zone.style.view.form.StyleWinMixFormView;
import com.baidu.shucheng91.zone.style.view.form.WinEditFormView;

/**
 * The one place that creates form views: each FormStyle gets its view. A style without a view
 * gives null, and the style view leaves that form out.
 */
public class StyleViewBuilder {

    /**
     * Needs both a context and a style, else null. The form argument is not read here, since the
     * view gets its data later through its own methods.
     */
    public FormView createFormView(Context context, FormEntity form, FormStyle style) {
        if (context == null || style == null) {
            return null;
        }
        // Each listed style gets its own view class; every other FormStyle value falls to default
        // and yields null.
        switch (style) {
            case TOP_IMG:
                return new StyleTopImgFormView(context);
            case TOP_TXT:
                return new StyleTopTxtFormView(context);
            case DETAIL_HASTEN:
                return new StyleDetailHastenFormView(context);
            case DETAIL_WEB:
                return new StyleDetailWebFormView(context);
            case LINEAR_SCROLLING:
                return new StyleLinearScrollingFormView(context);
            case PYH_CONTENT:
                return new StylePyhFormView(context);
            case SIGN_IN:
                return new StyleSignInView(context);
            // A widget-button form gets a generic mock container here; its individual buttons are
            // built by buildMockView.
            case OPT_WIDGET_BUTTON:
                return new StyleWidgetMockFormView(context);
            case WIDGET_PAGE:
                return new StyleWidgetPageFormView(context);
            case WIN_EDIT:
                return new WinEditFormView(context);
            case WIN_MIX:
                return new StyleWinMixFormView(context);
            case WIN_MESSAGE:
                return new StyleWinMessageFormView(context);
            case COMMENT_APPROVE:
                return new StyleCommentApproveFormView(context);
            default:
                return null;
        }
    }

    /**
     * Same result as createFormView for the same arguments.
     */
    public FormView buildFormView(Context context, FormEntity form, FormStyle style) {
        return createFormView(context, form, style);
    }

    /** The view of one button of a widget form (OPT_WIDGET_BUTTON), by its mock type; null for none. */
    public FormView buildMockView(Context context, FormEntity.StyleForm7 form, MockType type) {
        // A missing context or type gives null, as does any MockType not listed below.
        if (context == null || type == null) {
            return null;
        }
        switch (type) {
            case TAB_HOME:
                return new MockTabHomeFormView(context);
            case TAB_COOPERATE:
                return new MockTabCooperateFormView(context);
            // DETAIL_RPRCO and DETAIL_FLOWER_EGG reuse the tab-style mock views.
            case DETAIL_RPRCO:
                return new MockTabRprcoFormView(context);
            case DETAIL_FLOWER_EGG:
                return new MockTabFlowerEggFormView(context);
            // The two zero-screen types differ only in the shape of the view created.
            case ZERO_SCREEN_RECTANGLE:
                return new MockRectangleFormView(context);
            case ZERO_SCREEN_SQUARE:
                return new MockSquareFormView(context);
            default:
                return null;
        }
    }

    /** Form views are made anew for each bind; the old ones are let go. */
    public void recycle(FormView[] formViews) {
    }

    /**
     * reset, clear and release, like recycle, have nothing to release because no views or other
     * state are stored.
     */
    public void reset() {
    }

    public void clear() {
    }

    public void release() {
    }
}
