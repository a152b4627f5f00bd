/*
 * Registers a one-shot ImagePanelLayoutListener on the panel's view tree, so the image row is
 * trimmed to fit after the next layout pass. A null panel registers nothing.
 */
package com.baidu.shucheng91.zone.personal.card;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LevelImageHelper {

    public static void scheduleImagePanelAutoAdjust(final View imagePanel, final LinearLayout images,
            final TextView levelNums, final CharSequence destText,
            final float extWidth) {
        if (imagePanel != null) {
            imagePanel.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ImagePanelLayoutListener(imagePanel, images, levelNums, destText, extWidth));
        }
    }

}
