/*
 * A vertical, centred frame that holds one 49dp avatar image. The default picture is the image
 * view's foreground, and the loaded avatar goes into its background. That keeps the avatar drawn
 * beneath whatever image or selector is set on top. setAvatarUrl first asks the observer for a
 * cached bitmap that has not been recycled. On a miss it asks the pullover to fetch one, and the
 * callback applies the result only while that URL is still the latest request. Set the observer
 * and pullover before setAvatarUrl, because a call made without them changes nothing on screen.
 */
package com.baidu.shucheng91.zone.style.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.util.StorageUtils;

public class StyleAvatarView extends LinearLayout {
    /**
     * Cache consulted first by setAvatarUrl; while it is null the lookup is skipped and every URL
     * goes to the pullover.
     */
    com.baidu.shucheng91.zone.style.StyleDrawableObserver drawableObserver;
    private DrawablePullover drawablePullover;
    ImageView avatarView;
    /**
     * The frame drawable's size, shrunk by 1dp in height and width by initBackground.
     */
    com.baidu.shucheng91.common.DrawableSize avatarBackground;
    /**
     * Latest non-empty URL passed to setAvatarUrl. AvatarPullListener compares against it to drop
     * results that arrive late.
     */
    private String requestedAvatarUrl;

    public StyleAvatarView(Context context) {
        this(context, null);
    }

    public StyleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setGravity(Gravity.CENTER);
        super.setBackgroundResource(R.drawable.style_avatar_bg);
        initBackground();
        initViews();
    }

    private void initBackground() {
        avatarBackground = com.baidu.shucheng91.common.DrawableUtils.getDrawableSize(R.drawable.style_avatar_bg);
        avatarBackground.height -= StorageUtils.dipToPx(1F);
        avatarBackground.width -= StorageUtils.dipToPx(1F);
    }

    private void initViews() {
        avatarView = new ImageView(getContext());
        avatarView.setBackgroundResource(R.drawable.style_avatar_slot);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setImageResource(R.drawable.style_avatar_default);
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Fixed 49dp on both sides, replacing the WRAP_CONTENT given above; FIT_XY then stretches
        // the image to exactly this box.
        lps.height = StorageUtils.dipToPx(49F);
        lps.width = StorageUtils.dipToPx(49F);
        lps.gravity = Gravity.CENTER;
        addView(avatarView, lps);
    }

    public void setDrawableObserver(com.baidu.shucheng91.zone.style.StyleDrawableObserver drawableObserver) {
        this.drawableObserver = drawableObserver;
    }

    public void setDrawablePullover(DrawablePullover drawablePullover) {
        this.drawablePullover = drawablePullover;
    }

    public void setAvatarUrl(String avatarUrl) {
        // A null or empty URL is ignored entirely, so both the shown avatar and requestedAvatarUrl
        // stay as they were.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Recorded before any lookup, so a fetch started by an earlier call for another URL is
            // discarded when it finishes.
            requestedAvatarUrl = avatarUrl;
            boolean candrawed = false;
            if (drawableObserver != null) {
                BitmapDrawable drawable = drawableObserver.getDrawable(avatarUrl);
                if (!com.baidu.shucheng91.common.DrawableUtils.isNullOrRecycled(drawable)) {
                    setAvatarDrawable(drawable);
                    candrawed = true;
                }
            }
            // Fetches only on a cache miss or with no observer; with no pullover either, the
            // avatar stays unchanged.
            if(!candrawed) {
                if (drawablePullover != null) {
                    drawablePullover.pullDrawable(null, avatarUrl, 0, new AvatarPullListener(this, avatarUrl));
                }
            }
        }
    }

    public void setAvatarDrawable(Drawable avatarDrawable) {
        // Set as background, not image, so the default image or a selector from setAvatarSelector
        // keeps drawing over it.
        avatarView.setBackgroundDrawable(avatarDrawable);
    }

    public void setOnAvatarClickListener(OnClickListener l) {
        avatarView.setOnClickListener(l);
    }

    public void setAvatarSelector(Drawable avatarSelector) {
        avatarView.setImageDrawable(avatarSelector);
    }

    public ImageView getAvatar() {
        return avatarView;
    }

    /** Shows the fetched avatar if the view still asks for that URL. */
    static class AvatarPullListener implements DrawablePullover.ImageLoadCallback {
        final StyleAvatarView view;
        final String avatarUrl;

        AvatarPullListener(StyleAvatarView view, String avatarUrl) {
            this.view = view;
            this.avatarUrl = avatarUrl;
        }

        @Override
        public void onImageLoaded(int id, Drawable drawable, String url) {
            // For example, pull A starts and then setAvatarUrl(B) is called; A's drawable arrives,
            // fails the equality check, and B stays the only candidate. A null drawable is also
            // ignored.
            if (drawable != null && avatarUrl.equals(view.requestedAvatarUrl)) {
                view.setAvatarDrawable(drawable);
            }
        }
    }
}
