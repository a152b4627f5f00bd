/*
 * Builds one fixed-size button of the comment action bar: a leading TextView plus a caption,
 * centered on a plain or highlighted background. The action type parsed from the form's href
 * decides the leading view. It is a text label for comment, reply and reward, and a vote drawable
 * for the two commend types, with its selected and enabled state read from params. For other types
 * it is a remote image set as the view's background. A RprcoClickListener is attached to every
 * built button and pulses the leading view only for vote buttons.
 */
package com.baidu.shucheng91.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst.FrameUserDoType;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.ndaction.ActionType;

public class MockTabRprcoFormView extends MockTabBaseFormView {
    /**
     * Overwritten by each buildLayout call with the action type of the last bound form.
     */
    private FrameUserDoType doType;

    public MockTabRprcoFormView(Context context) {
        super(context);
    }

    public MockTabRprcoFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getType() {
        return MockType.DETAIL_RPRCO;
    }

    @Override
    public <E> void onBind(E data, Bundle bundle) {
        super.onBind(data, bundle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The button is fixed at 38dp by 100dp. At density 2 that is 76 x 200 px.
        lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38.0f, dm) + 0.5);
        lp.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, dm) + 0.5);
        setItemListView(createView(data, bundle), lp);
    }

    @Override
    public <E> void onDisplay(E data, Bundle bundle) {
        if (data != null && !(data instanceof FormEntity) && (data instanceof StyleForm)) {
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
        if (data != null && (data instanceof StyleForm7)) {
            StyleForm7 form = (StyleForm7) data;
            // A 4dp gap placed to the right of the leading view, before the caption.
            int spaceOfLine = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics()) + 0.5);
            item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER);
            boolean hasBg;
            // The href alone decides between the highlighted and the normal background.
            if (ActionType.isHighlighted(form.href)) {
                hasBg = true;
            } else {
                hasBg = false;
            }
            item.setBackgroundResource(hasBg ? R.drawable.style_rprco_item_highlight_bg : R.drawable.style_rprco_item_bg);
            TextView upvotView = new TextView(getContext());
            upvotView.setTextColor(getResources().getColor(R.color.style_rprco_text));
            upvotView.setGravity(Gravity.CENTER);
            upvotView.setSingleLine(true);
            this.doType = ActionType.getFrameUserDoType(form.href);
            boolean hasUpVote = false;
            boolean isVoteItem = false;
            // The text buttons use 18sp labels. The vote and image types set the text size to 0,
            // so only the background drawable shows.
            switch (this.doType) {
                case PYH_COMMENT:
                    upvotView.setTextSize(18.0f);
                    upvotView.setText(R.string.style_rprco_comment);
                    break;
                case REVERT_COMMENT:
                    upvotView.setTextSize(18.0f);
                    upvotView.setText(R.string.style_rprco_reply);
                    break;
                case PYH_REWARD:
                case REWARD_COMMENT:
                    upvotView.setTextSize(18.0f);
                    upvotView.setText(R.string.style_rprco_reward);
                    break;
                case PYH_COMMEND:
                    upvotView.setTextSize(0.0f);
                    upvotView.setBackgroundResource(R.drawable.style_rprco_vote);
                    // The param marks an existing vote. The icon is then selected and the whole
                    // button disabled, so the vote cannot be repeated.
                    hasUpVote = getBooleanParam("data_pyh_comment_has_up_vote", false);
                    upvotView.setSelected(hasUpVote);
                    item.setEnabled(!hasUpVote);
                    isVoteItem = true;
                    break;
                case COMMEND:
                    upvotView.setTextSize(0.0f);
                    upvotView.setBackgroundResource(R.drawable.style_rprco_vote);
                    // Same as PYH_COMMEND, but reads the plain comment vote flag.
                    hasUpVote = getBooleanParam("data_comment_has_up_vote", false);
                    upvotView.setSelected(hasUpVote);
                    item.setEnabled(!hasUpVote);
                    isVoteItem = true;
                    break;
                default:
                    upvotView.setTextSize(0.0f);
                    // Without a loader or an image URL, the leading view is removed, leaving the
                    // caption alone.
                    if (this.drawablePullover == null || TextUtils.isEmpty(form.img)) {
                        upvotView.setVisibility(View.GONE);
                        break;
                    }
                    // The loaded image becomes the leading view's background through
                    // RprcoIconCallback.
                    this.drawablePullover.pullDrawable(null, form.img, 0, new RprcoIconCallback(this, upvotView));
                    break;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = spaceOfLine;
            item.addView(upvotView, lp);
            // The caption is single-line and ends with an ellipsis when too long for the fixed
            // 100dp button.
            TextView displayView = new TextView(getContext());
            displayView.setTextColor(getResources().getColor(R.color.style_rprco_text));
            displayView.setGravity(Gravity.CENTER);
            displayView.setSingleLine(true);
            displayView.setEllipsize(TextUtils.TruncateAt.END);
            displayView.setTextSize(18.0f);
            displayView.setText(form.caption);
            item.addView(displayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // isVoteItem tells the listener to pulse the leading view; the other types do not
            // animate.
            item.setOnClickListener(new RprcoClickListener(this, item, upvotView, isVoteItem, displayView, form));
        }
        return item;
    }

    /** Shows the loaded icon of a button in place of its text. */
    static class RprcoIconCallback implements com.baidu.shucheng91.common.image.ImageLoader.ImageLoadCallback {
        final MockTabRprcoFormView view;
        final TextView iconView;

        RprcoIconCallback(MockTabRprcoFormView view, TextView iconView) {
            this.view = view;
            this.iconView = iconView;
        }

        @Override
        public void onImageLoaded(int id, android.graphics.drawable.Drawable drawable, String url) {
            // A null drawable leaves the view as built, with no background image set.
            if (drawable != null) {
                iconView.setBackgroundDrawable(drawable);
            }
        }
    }

    /** Hands a tap on a button to the form's action (a vote button's icon pulses; MockTabButtonClickListener). */
    static class RprcoClickListener extends MockTabButtonClickListener {
        RprcoClickListener(MockTabRprcoFormView view, View button, View iconView, boolean animate, TextView countView, StyleForm7 form) {
            super(view, button, iconView, animate, countView, form);
        }
    }
}
