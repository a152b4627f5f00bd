/*
 * Binds a user home page's profile header from a map holding a target user id and a
 * UserHomeInfoBean. With an empty target id, the edit icon shows and the read-time, profile and
 * bio taps are wired, while the follow button stays hidden. A non-empty id shows the follow button
 * instead. Loading the avatar also tints the cover background from the avatar's palette. Every tap
 * goes through onClick to the host's HomeCallback or DataListener methods, and the context is cast
 * to BaseActivity and to Activity, so the holder works only inside such a host.
 */
package com.baidu.shucheng.ui.home.holders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.UserHomeInfoBean;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.home.DataListener;
import com.baidu.shucheng.ui.home.HomeCallback;
import com.baidu.shucheng.ui.common.cards.BaseItemViewHolder;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.util.Utils;

import java.util.Map;

public class UserHomeHolder extends BaseItemViewHolder<Map<Integer, Object>> {
    private RoundImageView avatarView;
    private TextView nickView;
    private ImageView genderIcon;
    private Button followButton;
    private TextView readTimeText;
    private TextView bioText;
    private TextView readTimeLabel;
    private TextView bioContainer;
    private ImageView addFollowIcon;
    private TextView followerCountText;
    private TextView followingLabel;
    private TextView followCountText;
    private TextView followingCountText;
    private ImageView coverBackgroundView;
    private View editProfileView;
    private ImageView bioEditIcon;

    public UserHomeHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.head_icon);
        nickView = itemView.findViewById(R.id.head_nick);
        genderIcon = itemView.findViewById(R.id.gener_icon);
        addFollowIcon = itemView.findViewById(R.id.ivFollow);
        followButton = itemView.findViewById(R.id.follow_me);
        bioText = itemView.findViewById(R.id.tv_sign_words);
        bioContainer = itemView.findViewById(R.id.tvWriterDesc);
        readTimeText = itemView.findViewById(R.id.tvReadTime);
        readTimeLabel = itemView.findViewById(R.id.read_time);
        followerCountText = itemView.findViewById(R.id.tvFans);
        followingLabel = itemView.findViewById(R.id.tv_focused);
        followCountText = itemView.findViewById(R.id.tvFollow);
        followingCountText = itemView.findViewById(R.id.tvFollowing);
        coverBackgroundView = itemView.findViewById(R.id.iv_cover);
        // This is the starting cover colour, which stays until the avatar palette replaces it.
        coverBackgroundView.setBackgroundColor(-211787672);
        editProfileView = itemView.findViewById(R.id.layout_edit_profile);
        bioEditIcon = itemView.findViewById(R.id.iv_edit);

        ((BaseActivity) itemView.getContext()).addStatusBarHeighMargin(itemView.findViewById(R.id.my_personal_head));
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive within the interval passed to Utils are dropped.
        if (!Utils.isClickIntervalPassed(200)) {
            return;
        }
        if (!(v.getContext() instanceof HomeCallback)) {
            return;
        }
        // Paired ids, such as a count and the label beside it, lead to the same callback.
        switch (v.getId()) {
            case R.id.follow_me:
                // The target id comes from the tag that bindItem stored on the button.
                String targetUserId = (String) v.getTag(R.id.tag);
                ((DataListener) v.getContext()).toggleFollow(targetUserId);
                break;
            case R.id.tvFollow:
            case R.id.tvFollowing:
                ((HomeCallback) v.getContext()).onFollowCountClick();
                break;
            case R.id.tvFans:
            case R.id.tv_focused:
                ((HomeCallback) v.getContext()).onFansCountClick();
                break;
            case R.id.tvReadTime:
            case R.id.read_time:
                ((HomeCallback) v.getContext()).onRecentReadingClick();
                break;
            case R.id.tv_sign_words:
            case R.id.iv_edit:
            case R.id.tvWriterDesc:
                ((HomeCallback) v.getContext()).onSignatureClick();
                break;
            case R.id.layout_edit_profile:
                ((HomeCallback) v.getContext()).onAvatarClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindItem(Map<Integer, Object> dataMap, int pos) {
        if (dataMap == null) {
            return;
        }
        // Key 10 holds the target user id and key 11 holds the profile bean. A missing bean or
        // missing user info stops the bind.
        String targetUserId = (String) dataMap.get(10);
        UserHomeInfoBean userHomeInfo = (UserHomeInfoBean) dataMap.get(11);
        if (userHomeInfo == null || userHomeInfo.getUserInfo() == null) {
            return;
        }
        UserHomeInfoBean.UserInfoBean userInfo = userHomeInfo.getUserInfo();
        avatarView.setIsCircular(true);
        // The avatar tag holds the last URL that loaded successfully, so a rebind with the same
        // picture skips the load.
        if (avatarView.getTag() == null || !TextUtils.equals((CharSequence) avatarView.getTag(), userInfo.getPic())) {
            ImageLoader.getInstance().loadDrawable(null, userInfo.getPic(), 0, (status, drawable, url) -> {
                // Invalid drawables are ignored and leave the old avatar and tag in place, so the
                // next bind tries again.
                if (!DrawableUtils.isInvalid(drawable)) {
                    applyCoverPalette(drawable);
                    avatarView.setTag(url);
                    avatarView.setImageDrawable(drawable);
                }
            });
        }
        // Any non-zero vip10 value turns setIsVipBig on.
        avatarView.setIsVipBig(userInfo.getVip10() != 0);
        nickView.setText(userInfo.getNick());
        //gender
        if (TextUtils.equals(userInfo.getGender(), "")) {
            // An empty gender hides the icon. Otherwise, "1" shows the icon unselected and any
            // other value shows it selected.
            genderIcon.setVisibility(View.GONE);
        } else {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setSelected(!TextUtils.equals(userInfo.getGender(), "1"));
        }
        //bio
        if (TextUtils.isEmpty(userInfo.getBio()) && !TextUtils.isEmpty(targetUserId)) {
            // The bio block is hidden only when there is no bio and a target id is set. Otherwise
            // an empty bio falls back to the default text, and the edit icon appears only when
            // there is no target id.
            bioContainer.setVisibility(View.GONE);
            bioText.setVisibility(View.GONE);
            bioEditIcon.setVisibility(View.GONE);
        } else {
            bioContainer.setVisibility(View.VISIBLE);
            bioText.setText(TextUtils.isEmpty(userInfo.getBio()) ?
                    itemView.getContext().getString(R.string.default_bio) : userInfo.getBio());
            bioEditIcon.setVisibility(TextUtils.isEmpty(targetUserId) ? View.VISIBLE : View.GONE);
            bioEditIcon.setOnClickListener(this);
        }

        // formatReadTime treats the value as seconds.
        readTimeText.setText(formatReadTime(userInfo.getReadTime()));
        followerCountText.setText(String.valueOf(userInfo.getFollower()));
        followCountText.setText(String.valueOf(userInfo.getFollow()));
        // The follower and following views are wired whatever the target id. The other listeners
        // depend on the target id below.
        followerCountText.setOnClickListener(this);
        followingLabel.setOnClickListener(this);
        followCountText.setOnClickListener(this);
        followingCountText.setOnClickListener(this);
        // Without a target id, addFollowIcon shows instead of the follow button, and the
        // read-time, profile and bio views become clickable.
        if (TextUtils.isEmpty(targetUserId)) {
            addFollowIcon.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            readTimeText.setOnClickListener(this);
            readTimeLabel.setOnClickListener(this);
            editProfileView.setOnClickListener(this);
            bioText.setOnClickListener(this);
            bioContainer.setOnClickListener(this);
        } else {
            addFollowIcon.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(this);
            // Storing the id on the button lets onClick toggle the follow for that user without
            // keeping bind state in the holder.
            followButton.setTag(R.id.tag, targetUserId);
            // The follow button's appearance is set by the DataListener host from userInfo's
            // follow status.
            if (itemView.getContext() instanceof DataListener) {
                ((DataListener) itemView.getContext()).updateFollowButton(followButton, userInfo.getFollowStatus());
            }
        }
    }

    private void applyCoverPalette(Drawable drawable) {
        // Bitmap scaling runs on a background thread. Palette generation is then started from the
        // UI thread and runs asynchronously, and its listener updates the cover view.
        ThreadUtils.runInBackground(() -> {
            // Expects the loaded drawable to be a BitmapDrawable, because this cast throws for any
            // other type.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap scaledBitmap = DrawableUtils.scaleBitmap(bitmap, 70, 0.7f);
            ((Activity) itemView.getContext()).runOnUiThread(() -> {
                try {
                    Palette.generateAsync(scaledBitmap, palette -> {
                        // This is the per-channel threshold below which the palette colour counts
                        // as too dark.
                        int maxRgb = 25;
                        int defaultBgColor = itemView.getContext().getResources().getColor(R.color.cover_default_color);
                        int darkBgColor = palette.getDarkMutedColor(defaultBgColor);
                        int bgR = Color.red(darkBgColor);
                        int bgG = Color.green(darkBgColor);
                        int bgB = Color.blue(darkBgColor);
                        // Keeps the dark muted colour at alpha 243; for example, (40, 20, 10)
                        // becomes argb(243, 40, 20, 10).
                        int bgViewColor = Color.argb(243, bgR, bgG, bgB);
                        // The default colour is used only when all three channels are under 25, as
                        // with (10, 20, 15). A single brighter channel, as in (30, 5, 5), keeps
                        // the palette colour.
                        if (bgG < maxRgb && bgB < maxRgb && bgR < maxRgb) {
                            bgViewColor = defaultBgColor;
                        }
                        coverBackgroundView.setBackgroundColor(bgViewColor);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Splits the seconds into whole hours and leftover minutes and shows the unit letters at half
     * size. For example, 5430 gives hour 1 and min 90 - 60 = 30, shown as 1h30min.
     */
    private SpannableStringBuilder formatReadTime(long readTime) {
        SpannableStringBuilder spannableStringBuilder;
        try {
            int HOUR = 60 * 60;
            long hour = readTime / HOUR;
            long min = readTime / 60 - hour * 60;
            spannableStringBuilder = new SpannableStringBuilder(hour + "h");
            // Shrinks only the h that was just appended.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(min + "min");
            // Shrinks the last three characters, which are the min suffix.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), spannableStringBuilder.length() - 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            spannableStringBuilder = new SpannableStringBuilder("");
            e.printStackTrace();
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}
