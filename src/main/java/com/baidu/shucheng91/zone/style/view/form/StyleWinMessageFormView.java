/*
 * Builds the view for a win-message form: each bind first destroys whatever the last bind built,
 * then turns either a whole FormEntity or one StyleForm into rows made from StyleForm5 items. Each
 * row has an optional title and subtitle, then either HTML in a JavaScript-enabled web view whose
 * link clicks go to the action dispatcher, or plain introduction text that can be cut to a row
 * limit with a "Show all" toggle. The toggle state is stored on the parent style view under one
 * key, so it outlives the rows and is what both listeners act on.
 */
package com.baidu.shucheng91.zone.style.view.form;

import com.baidu.shucheng91.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm5;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.shucheng91.common.view.EllipseListener;
import com.baidu.shucheng91.common.view.SmartTextView;
import com.baidu.shucheng91.common.view.SuperWebView;
import com.baidu.shucheng91.common.view.TabTextHelper;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.ActionResult;
import com.baidu.shucheng91.zone.ndaction.ActionResultListener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleView;

public class StyleWinMessageFormView extends FormView {
    /**
     * Root built by the last bind, or null when nothing was built; kept so the next bind or a
     * reset can tear it down.
     */
    private View currentView;
    /**
     * One client shared by every web view built here; the dispatcher's boolean is returned as is,
     * so it decides whether the web view skips loading the link itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return NdActionDispatcher.getInstance(getActivity()).dispatch(webView, url, new StyleWinMessageActionCallback(this), null, false);
        }
    };

    public StyleWinMessageFormView(Context context) {
        super(context);
    }

    public StyleWinMessageFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getType() {
        return FormStyle.WIN_MESSAGE;
    }

    @Override
    public <E> void onBind(E data, Bundle attrs) {
        super.onBind(data, attrs);
        // The previous root goes first; once replaced, its web views would otherwise never be
        // destroyed.
        removeCurrentView();
        // Can be null when the data is of neither handled type or holds nothing to show.
        currentView = createFormView(data, attrs);
        setItemListView(currentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public <E> void onDisplay(E data, Bundle attr) {
        if (data != null && !(data instanceof FormEntity)) {
            if (data instanceof StyleForm) {
            }
        }
        // Only one of the two more-listeners changes per call: the view-level one when hasNext is
        // set, the layout-level one otherwise.
        if (hasNext) {
            if (styleViewMoreListener != null) {
                styleViewMoreListener.setMoreData(null);
                styleViewMoreListener.setMoreEnabled(false);
            }
        } else if (styleLayoutMoreListener != null) {
            styleLayoutMoreListener.setMoreData(null);
            styleLayoutMoreListener.setMoreEnabled(false);
        }
    }

    private void removeCurrentView() {
        if (currentView != null) {
            // Destroyed before the reference is dropped, since nothing else here can reach the
            // tree afterwards.
            destroyViews(currentView);
            currentView = null;
        }
    }

    // Recursively destroys web views and empties view groups.
    private void destroyViews(View view) {
        if (view != null) {
            // A web view is emptied and destroyed without recursing into it; it ends the branch.
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                webView.removeAllViews();
                webView.destroy();
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // The count is read and each child visited before removeAllViews, so every nested
                // web view is destroyed; removing first would leave nothing to recurse into.
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    destroyViews(viewGroup.getChildAt(i));
                }
                viewGroup.removeAllViews();
                return;
            } else {
                return;
            }
        }
        return;
    }

    @Override
    public void onReset() {
        // Built views are torn down before the base reset runs.
        removeCurrentView();
        super.onReset();
    }

    /**
     * Chooses the builder by runtime type; null or any other type gives null.
     */
    private <E> View createFormView(E form, Bundle extra) {
        View view = null;
        if (form != null) {
            if (form instanceof FormEntity) {
                view = createEntityView((FormEntity) form, extra);
            } else if (form instanceof StyleForm) {
                view = createStyleFormView((StyleForm) form, extra);
            }
        }
        return view;
    }

    public View createEntityView(FormEntity form, Bundle extra) {
        if (form == null || form.style != FormStyle.WIN_MESSAGE || form.dataItemList == null || form.dataItemList.isEmpty()) {
            return null;
        }
        // Several items stack as rows. For example, three items where one is null and one has
        // neither HTML nor introduction give a layout holding one row.
        if (form.dataItemList.size() > 1) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (StyleForm item : form.dataItemList) {
                if (item != null) {
                    // Each non-null item must be a StyleForm5 here, or the cast throws
                    // ClassCastException.
                    addRow(linearLayout, createStyleForm5View((StyleForm5) item, extra));
                }
            }
            return linearLayout;
        }
        // A single item is returned on its own, with no wrapping layout.
        StyleForm firstItem = form.dataItemList.get(0);
        if (firstItem != null) {
            return createStyleForm5View((StyleForm5) firstItem, extra);
        }
        return null;
    }

    public View createStyleFormView(StyleForm form, Bundle extra) {
        if (form == null || !(form instanceof StyleForm5)) {
            return null;
        }
        return createStyleForm5View((StyleForm5) form, extra);
    }

    private void addRow(LinearLayout linearLayout, View view) {
        if (linearLayout != null && view != null) {
            linearLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View createStyleForm5View(StyleForm5 form, Bundle extra) {
        if (form == null) {
            return null;
        }
        DisplayUtil.dipToPixel(15.0f);
        // Title spacing is 10dp; the same variable is reused below for the subtitle and body gaps.
        int topMargin = DisplayUtil.dipToPixel(10.0f);
        LinearLayout ll_root = new LinearLayout(getContext());
        ll_root.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(form.title)) {
            TextView tvName = new TextView(getContext());
            tvName.setTextColor(getResources().getColor(R.color.style_text_primary));
            tvName.setTextSize(22.0f);
            tvName.setText(form.title);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = topMargin;
            ll_root.addView(tvName, layoutParams);
        }
        if (!TextUtils.isEmpty(form.subTitle)) {
            TextView tvName = new TextView(getContext());
            tvName.setTextColor(getResources().getColor(R.color.style_text_secondary));
            tvName.setTextSize(14.0f);
            tvName.setText(form.subTitle);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvName.setSingleLine();
            LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The subtitle sits 2dp under a title, or 10dp from the top when there is no title.
            if (TextUtils.isEmpty(form.title)) {
                topMargin = DisplayUtil.dipToPixel(10.0f);
            } else {
                topMargin = DisplayUtil.dipToPixel(2.0f);
            }
            subTitleParams.topMargin = topMargin;
            ll_root.addView(tvName, subTitleParams);
        }
        // The body gap is 4dp below any header text, or 10dp when there is neither title nor
        // subtitle.
        if (TextUtils.isEmpty(form.title) && TextUtils.isEmpty(form.subTitle)) {
            topMargin = DisplayUtil.dipToPixel(10.0f);
        } else {
            topMargin = DisplayUtil.dipToPixel(4.0f);
        }
        if (!TextUtils.isEmpty(form.innerHtml)) {
            int padding = DisplayUtil.dipToPixel(2.0f);
            // The HTML branch pads 6dp on the left and 2dp on the other sides.
            ll_root.setPadding(DisplayUtil.dipToPixel(6.0f), padding, padding, padding);
            // Minimum height is 27 plus both vertical paddings plus one; at a density where 2dp is
            // 4px that gives 27 + 9 = 36px.
            ll_root.setMinimumHeight(27 + ((padding * 2) + 1));
            SuperWebView webView = new SuperWebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(getResources().getColor(R.color.style_web_background));
            webView.setWebViewClient(this.webViewClient);
            // The HTML is formatted by TabTextHelper and loaded inline as UTF-8 text/html with an
            // empty base URL.
            webView.loadDataWithBaseURL("", TabTextHelper.formatHtml(form.innerHtml, 27), "text/html", "utf-8", "");
            ll_root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return ll_root;
        } else if (TextUtils.isEmpty(form.introduce)) {
            return null;
        } else {
            int margin = DisplayUtil.dipToPixel(15.0f);
            // 3dp in pixels, added as extra line spacing on
            // top of the 1.2 multiplier.
            float enterSingleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
            // Read once per build; the ellipse listener keeps this copy, so a later click does not
            // change what an existing listener sees.
            boolean extendState = getExtendState();
            // The text branch pads 15dp at the sides and bottom and nothing on top.
            ll_root.setPadding(margin, 0, margin, margin);
            LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            introParams.topMargin = topMargin;
            LinearLayout.LayoutParams extendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            extendParams.gravity = Gravity.RIGHT;
            SmartTextView introView = new SmartTextView(getContext());
            introView.setTextColor(getResources().getColor(R.color.style_text_primary));
            introView.setTextSize(16.0f);
            introView.setLineSpacing(enterSingleSize, 1.2f);
            ll_root.addView(introView, introParams);
            TextView extendTv = new TextView(getContext());
            extendTv.setGravity(Gravity.CENTER_VERTICAL);
            extendTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.style_extend_arrow), null, null, null);
            extendTv.setTextColor(getResources().getColor(R.color.style_text_secondary));
            extendTv.setTextSize(15.0f);
            extendTv.setText(R.string.style_show_all);
            extendTv.setOnClickListener(new StyleWinMessageExtendClickListener(this, introView));
            // Starts as GONE. Only the ellipse listener holds a reference to the toggle.
            extendTv.setVisibility(View.GONE);
            ll_root.addView(extendTv, extendParams);
            introView.setOnEllipseListener(new StyleWinMessageEllipseListener(this, extendTv, extendState));
            int maxLines;
            // With maxRows 5 and the extend state set the text is cut at 5 lines; with the state
            // cleared, or maxRows 0 or less, no limit applies.
            if (form.maxRows > 0) {
                maxLines = form.maxRows;
            } else {
                maxLines = Integer.MAX_VALUE;
            }
            // The row limit applies only while the extend state is set.
            if (!extendState) {
                maxLines = Integer.MAX_VALUE;
            }
            introView.setMaxLines(maxLines);
            introView.setOriginalText(form.introduce);
            introView.invalidate();
            return ll_root;
        }
    }

    private boolean getExtendState() {
        StyleView view = getStyleView();
        // Defaults to true when there is no style view or no stored value, so a new item starts
        // cut to maxRows.
        return view != null ? view.getBoolean("item_show_extend", true) : true;
    }

    private void setExtendState(boolean show) {
        StyleView view = getStyleView();
        if (view != null) {
            // Without a style view the choice is not kept, and the next build falls back to true.
            view.putBoolean("item_show_extend", show);
        }
    }

    /** The result of a link run from the message's web text; the page stays as it is. */
    static class StyleWinMessageActionCallback implements ActionResultListener {
        private final Object owner;

        StyleWinMessageActionCallback(Object owner) {
            this.owner = owner;
        }

        @Override
        public void onActionResult(ActionResult result) {
        }
    }

    /** "Show all": the text opens to its full length and stays open for this item. */
    static class StyleWinMessageExtendClickListener implements View.OnClickListener {
        private final StyleWinMessageFormView formView;
        private final SmartTextView textView;

        StyleWinMessageExtendClickListener(StyleWinMessageFormView formView, SmartTextView textView) {
            this.formView = formView;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            // Clearing the state makes later builds skip the row limit and never show the toggle;
            // this row is opened directly because it is not rebuilt.
            formView.setExtendState(false);
            textView.setMaxLines(Integer.MAX_VALUE);
            v.setVisibility(View.GONE);
        }
    }

    /** The text was cut short: "Show all" appears unless the item is already open. */
    static class StyleWinMessageEllipseListener implements EllipseListener {
        private final StyleWinMessageFormView formView;
        private final View extendView;
        private final boolean extendState;

        StyleWinMessageEllipseListener(StyleWinMessageFormView formView, View extendView, boolean extendState) {
            this.formView = formView;
            this.extendView = extendView;
            this.extendState = extendState;
        }

        @Override
        public void onEllipse(SmartTextView view) {
            // The toggle shows only for a row built with the limit on; a row built after "Show
            // all" never offers it.
            if (extendState) {
                extendView.setVisibility(View.VISIBLE);
            }
        }
    }
}
