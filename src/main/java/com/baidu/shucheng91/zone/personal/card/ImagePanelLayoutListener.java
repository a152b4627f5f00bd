/*
 * Acts as a one-shot layout listener that, once the panel is measured, checks whether a row of
 * images plus a trailing count label fits the panel's width. If it does not fit, the images past
 * the fitting count are hidden. The label width comes from destText when that is non-empty, else
 * from the label's current text. It is measured with the label's paint, plus extWidth and the
 * label's padding. The last image still shown gets a fixed drawable and a cleared tag.
 */
package com.baidu.shucheng91.zone.personal.card;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.util.DisplayUtil;

final class ImagePanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View imagePanel;
    final LinearLayout images;
    final TextView levelNums;
    final CharSequence destText;
    final float extWidth;

    ImagePanelLayoutListener(View imagePanel, LinearLayout images,
            TextView levelNums, CharSequence destText,
            float extWidth) {
        this.imagePanel = imagePanel;
        this.images = images;
        this.levelNums = levelNums;
        this.destText = destText;
        this.extWidth = extWidth;
    }

    @Override
    public void onGlobalLayout() {
        if (imagePanel != null) {
            // Removed before any checks, so later layout passes never run it again for this
            // registration.
            imagePanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (images != null && levelNums != null) {
                int contentWidth = imagePanel.getMeasuredWidth();
                int imagesWidth = images.getMeasuredWidth();
                int imagesPaddingLeft = images.getPaddingLeft();
                int imagesPaddingRight = images.getPaddingRight();
                int levelNumWidth = 0;
                // destText lets the width be measured for text that may not be on the label yet.
                CharSequence text = !TextUtils.isEmpty(destText)? destText : levelNums.getText();
                if (!TextUtils.isEmpty(text)) {
                    float desiredWidth = Layout.getDesiredWidth(text, levelNums.getPaint());
                    levelNumWidth = Math.round(desiredWidth + extWidth);
                }
                // Padding is added even when the text is empty and the measured width stayed 0.
                levelNumWidth = levelNumWidth + levelNums.getPaddingLeft() + levelNums.getPaddingRight();
                // Example: panel 300, images 200, label 110 gives 310, which is at least 300, so
                // trimming starts.
                if (imagesWidth + levelNumWidth >= contentWidth) {
                    // Continuing the example with 5 px image padding on each side: 300 - 5 - 5 -
                    // 110 = 180.
                    int newWidth = contentWidth - imagesPaddingLeft - imagesPaddingRight - levelNumWidth;
                    // Slots = (newWidth + 5dp) / 18dp, with integer division, never below 0. At
                    // density 1, newWidth 85 gives 90 / 18 = 5 images.
                    int canDisplayImageNum = Math.max(0, (newWidth + DisplayUtil.dpToPx(5.0F)) / DisplayUtil.dpToPx(18.0F));
                    int imageCount = images.getChildCount();
                    // When every child fits, nothing is hidden or changed.
                    if (imageCount > canDisplayImageNum) {
                        for (int i=canDisplayImageNum;i<imageCount;i++) {
                            images.getChildAt(i).setVisibility(View.GONE);
                        }
                        // The last slot stays visible but shows a fixed drawable. With zero slots
                        // the index is -1, getChildAt gives no ImageView, and nothing is set.
                        View child = images.getChildAt(canDisplayImageNum - 1);
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setTag(null);
                            imageView.setImageResource(2130837991);
                        }
                    }
                }
            }
        }
    }
}
