/*
 * A horizontal user header that inflates one layout holding a hint badge, an avatar, account text,
 * a greeting, stats text and a level icon, with a setter for each. The observer and pullover given
 * here are also handed to the avatar child, so both share one cache and one loader. setLevel
 * follows the same cache-then-fetch path for the level icon. Children are looked up in the
 * constructor, so every setter works right after construction. Inflating this view from XML with
 * extra children makes onFinishInflate throw.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.common.imageloader.DrawablePullover;
import com.baidu.shucheng91.common.view.SpanHelper;
import com.baidu.shucheng91.util.StorageUtils;

public class StyleHeroView extends LinearLayout implements StyleView {
    private HintStyle style;
    private TextView hintView;
    private StyleAvatarView avatarView;
    float textSize;
    private TextView accountView;
    private TextView helloView;
    private TextView statInfoView;
    ImageView levelIcon;
    private DrawablePullover drawablePullover;
    com.baidu.shucheng91.zone.style.DrawableObserver drawableObserver;

    public StyleHeroView(Context context) {
        this(context, null);
    }

    public StyleHeroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOrientation(HORIZONTAL);
        super.setGravity(Gravity.CENTER_VERTICAL);
        initDefaults();
        initViews();
    }

    private void initDefaults() {
        // GRAY by default, so the hint badge is visible until setStyle is called with NONE.
        style = HintStyle.GRAY;
        textSize = StorageUtils.spToPx(12F);
    }

    private void initViews() {
        View view = View.inflate(getContext(), 2130903225, null);
        LayoutParams lps = new LayoutParams(-2, -2);
        addView(view, lps);
        hintView = (TextView) view.findViewById(2131559109);
        // Same three steps as setStyle, applied to the default style; the two must stay in step.
        int resId = HintStyle.getBackgroundRes(style);
        hintView.setBackgroundResource(resId);
        hintView.setTextColor(getResources().getColor(HintStyle.getTextColorRes(style)));
        // INVISIBLE rather than GONE keeps the badge's space, so the views beside it do not shift.
        hintView.setVisibility(style == HintStyle.NONE ? View.INVISIBLE : View.VISIBLE);
        avatarView = (StyleAvatarView) view.findViewById(2131558840);
        accountView = (TextView) view.findViewById(2131559264);
        helloView = (TextView) view.findViewById(2131559265);
        statInfoView = (TextView) view.findViewById(2131559266);
        levelIcon = (ImageView) view.findViewById(2131559267);
    }

    public void setDrawableObserver(com.baidu.shucheng91.zone.style.DrawableObserver drawableObserver) {
        this.drawableObserver = drawableObserver;
        // Forwarded so the avatar uses the same cache; call this before setAvatarUrl for the cache
        // to be consulted.
        avatarView.setDrawableObserver(drawableObserver);
    }

    public void setDrawablePullover(DrawablePullover drawablePullover) {
        this.drawablePullover = drawablePullover;
        // Forwarded so the avatar and the level icon fetch through one loader.
        avatarView.setDrawablePullover(drawablePullover);
    }

    public void setStyle(HintStyle style) {
        this.style = style;
        int resId = HintStyle.getBackgroundRes(style);
        hintView.setBackgroundResource(resId);
        hintView.setTextColor(getResources().getColor(HintStyle.getTextColorRes(style)));
        hintView.setVisibility(style == HintStyle.NONE ? View.INVISIBLE : View.VISIBLE);
    }

    public void setHint(int hintVal) {
        // Shown as plain decimal text; for example, 7 becomes "7".
        hintView.setText(String.valueOf(hintVal));
    }

    public void setOnAvatarClickListener(OnClickListener l) {
        avatarView.setOnAvatarClickListener(l);
    }

    public void setAvatarUrl(String avatarUrl) {
        avatarView.setAvatarUrl(avatarUrl);
    }

    public void setUserAccount(String accountVal) {
        accountView.setText(accountVal);
    }

    public void setStatInfo(String info) {
        // Null or empty info leaves the previous stats text in place instead of clearing it.
        if (!TextUtils.isEmpty(info)) {
            SpannableStringBuilder builder = SpanHelper.buildSpannable(getContext(), info);
            SpannableString statInfoStr = SpanHelper.toSpannableString(getContext(),
                    builder);
            statInfoView.setText(statInfoStr);
            // Required for any clickable spans in the built text to receive taps.
            statInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setLevel(String url, int levelVisibility) {
        // Visibility is applied even when url is empty, so a caller can hide the icon without
        // giving a URL.
        levelIcon.setVisibility(levelVisibility);
        if(!TextUtils.isEmpty(url)) {
            boolean candrawed = false;
            if (drawableObserver != null) {
                BitmapDrawable drawable = drawableObserver.getDrawable(url);
                if (!com.baidu.shucheng91.common.DrawableUtils.isNullOrRecycled(drawable)) {
                    levelIcon.setImageDrawable(drawable);
                    candrawed = true;
                }
            }
            if(!candrawed) {
                if (drawablePullover != null) {
                    // Cache miss: fetch through the pullover, and LevelPullListener receives this
                    // view and the URL. Without a pullover the icon keeps its current drawable.
                    drawablePullover.pullDrawable(null, url, 0, new LevelPullListener(this, url));
                }
            }
        }
    }

    public void setFormatHello(int visibility) {
        helloView.setVisibility(visibility);
    }

    /**
     * The constructor fixes orientation through super directly; this override adds only the
     * deprecation mark and delegates unchanged.
     */
    @Deprecated
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    @Deprecated
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // After XML inflation, the layout added in the constructor is already child 0, so any
        // child declared in XML raises the count.
        checkChildCount();
    }

    private void checkChildCount() {
        // A count of exactly 1, the inflated layout, passes; 2 or more throws.
        if (getChildCount() > 1) {
            String simpleName = getClass().getSimpleName();
            throw new IllegalArgumentException(simpleName + " Usage Error!");
        }
    }
}
