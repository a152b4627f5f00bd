package com.baidu.shucheng91.zone.style.view;

import android.text.TextUtils;

/**
 * A form's icon text: an image URL alone, or "label1|imageUrl|label2" (any part may be empty).
 */
public class IconInfo {
    public String label1Text;
    public String iconUrl;
    public String label2Text;

    /** Null for empty text or any other number of parts. */
    public static IconInfo parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split("\\|", -1);
        IconInfo info = new IconInfo();
        if (parts.length == 1) {
            info.iconUrl = parts[0];
        } else if (parts.length == 3) {
            info.label1Text = parts[0];
            info.iconUrl = parts[1];
            info.label2Text = parts[2];
        } else {
            return null;
        }
        return info;
    }

    public boolean hasLabel1() {
        return !TextUtils.isEmpty(label1Text);
    }

    public boolean hasIcon() {
        return !TextUtils.isEmpty(iconUrl);
    }

    public boolean hasLabel2() {
        return !TextUtils.isEmpty(label2Text);
    }
}
