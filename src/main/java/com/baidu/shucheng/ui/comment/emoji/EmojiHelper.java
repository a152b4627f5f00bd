package com.baidu.shucheng.ui.comment.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps bracketed emoji keys such as "[顶]" to drawable resource ids and renders them inline in
 * text. Both maps keep insertion order, so iterating them gives a stable order.
 */
public class EmojiHelper {

    public static LinkedHashMap<String, Integer> fallbackEmojiMap = new LinkedHashMap<>();

    public static LinkedHashMap<String, Integer> emojiResources = new LinkedHashMap<>();

    static {
        emojiResources.put("[顶]", 2131231638);
        emojiResources.put("[踩]", 2131231629);
        emojiResources.put("[秀儿]", 2131231663);
        emojiResources.put("[催更]", 2131231631);
        emojiResources.put("[好评]", 2131231641);
        emojiResources.put("[加油]", 2131231645);
        emojiResources.put("[开心]", 2131231648);
        emojiResources.put("[调皮]", 2131231656);
        emojiResources.put("[喜欢]", 2131231662);
        emojiResources.put("[\u561a\u745f]", 2131231636);
        emojiResources.put("[期待]", 2131231653);
        emojiResources.put("[偷笑]", 2131231658);
        emojiResources.put("[大哭]", 2131231633);
        emojiResources.put("[闭嘴]", 2131231628);
        emojiResources.put("[可怜]", 2131231649);
        emojiResources.put("[愤怒]", 2131231640);
        emojiResources.put("[疑问]", 2131231664);
        emojiResources.put("[惊讶]", 2131231646);
        emojiResources.put("[机智]", 2131231647);
        emojiResources.put("[白眼]", 2131231627);
        emojiResources.put("[捂脸]", 2131231660);
        emojiResources.put("[吐了]", 2131231659);
        emojiResources.put("[沧桑]", 2131231630);
        emojiResources.put("[痛苦]", 2131231657);
        emojiResources.put("[发困]", 2131231639);
        emojiResources.put("[打call]", 2131231632);
        emojiResources.put("[礼物]", 2131231652);
        emojiResources.put("[鲜花]", 2131231661);
        emojiResources.put("[火]", 2131231642);
        emojiResources.put("[扔鞋]", 2131231654);
        emojiResources.put("[地雷]", 2131231637);
        emojiResources.put("[沙发]", 2131231655);
    }

    /**
     * Only type 1 is looked up. Any other type, or a key not in the map, gives -1. Callers treat
     * any id that is not positive as "no emoji".
     */
    public static int getEmojiResId(int type, String text) {
        Integer integer;
        if (type != 1) {
            integer = null;
        } else {
            integer = emojiResources.get(text);
        }
        return integer == null ? -1 : integer;
    }

    public static LinkedHashMap<String, Integer> getEmojiMap(int type) {
        // Type 1 selects emojiResources. Every other type selects fallbackEmojiMap.
        return type != 1 ? fallbackEmojiMap : emojiResources;
    }

    public static SpannableString buildEmojiText(TextView textView, String text) {
        SpannableString spannedText = new SpannableString(text);
        Resources res = textView.getContext().getResources();
        // Matches one or more CJK or word characters inside square brackets, so "[打call]" matches.
        // group() returns the whole match, brackets included, which is the form the map keys use.
        Pattern pattern = Pattern.compile("\\[([一-龥\\w])+\\]");
        Matcher matcher = pattern.matcher(spannedText);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            int resId = getEmojiResId(1, key);
            // Unknown bracketed words stay as plain text.
            if (resId > 0) {
                // The emoji is scaled to a square whose side is the text size in pixels, so it
                // lines up with the surrounding glyphs.
                int scale = (int) textView.getTextSize();
                Bitmap image = BitmapFactory.decodeResource(res, resId);
                if (image != null) {
                    Bitmap resizedImage = Bitmap.createScaledBitmap(image, scale, scale, true);
                    ImageSpan span = new ImageSpan(textView.getContext(), resizedImage);
                    // The span covers the whole key, so the bracketed text is drawn as the image.
                    spannedText.setSpan(span, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannedText;
    }
}
