/*
 * Turns bracketed emoji codes in comment text into inline images. A static ordered table maps each
 * code to a drawable. getEmojiResId looks a code up for type 1 only. buildEmojiText scans the
 * string with a regex, looks each match up, and puts a bitmap sized to the TextView's text size
 * over the matched characters. getEmojiMap returns one of two shared static maps by type, so every
 * caller sees and can change the same instances.
 */
package com.baidu.shucheng.ui.comment.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;
import com.nd.android.pandareader.R;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {

    /**
     * getEmojiMap returns this map for every type other than 1; nothing in this class adds entries
     * to it.
     */
    public static LinkedHashMap<String, Integer> fallbackEmojiMap = new LinkedHashMap<>();

    /**
     * LinkedHashMap keeps the insertion order of the static block, so callers that iterate the map
     * get the emoji in the order listed below.
     */
    public static LinkedHashMap<String, Integer> emojiResources = new LinkedHashMap<>();

    static {
        emojiResources.put("[顶]", R.drawable.emoji_thumbs_up);
        emojiResources.put("[踩]", R.drawable.emoji_thumbs_down);
        emojiResources.put("[秀儿]", R.drawable.emoji_show_off);
        emojiResources.put("[催更]", R.drawable.emoji_more_please);
        emojiResources.put("[好评]", R.drawable.emoji_good_review);
        emojiResources.put("[加油]", R.drawable.emoji_cheer);
        emojiResources.put("[开心]", R.drawable.emoji_happy);
        emojiResources.put("[调皮]", R.drawable.emoji_naughty);
        emojiResources.put("[喜欢]", R.drawable.emoji_like);
        emojiResources.put("[\u561a\u745f]", R.drawable.emoji_smug);
        emojiResources.put("[期待]", R.drawable.emoji_expect);
        emojiResources.put("[偷笑]", R.drawable.emoji_snicker);
        emojiResources.put("[大哭]", R.drawable.emoji_cry);
        emojiResources.put("[闭嘴]", R.drawable.emoji_zip_mouth);
        emojiResources.put("[可怜]", R.drawable.emoji_pitiful);
        emojiResources.put("[愤怒]", R.drawable.emoji_angry);
        emojiResources.put("[疑问]", R.drawable.emoji_question);
        emojiResources.put("[惊讶]", R.drawable.emoji_surprised);
        emojiResources.put("[机智]", R.drawable.emoji_clever);
        emojiResources.put("[白眼]", R.drawable.emoji_eye_roll);
        emojiResources.put("[捂脸]", R.drawable.emoji_facepalm);
        emojiResources.put("[吐了]", R.drawable.emoji_vomit);
        emojiResources.put("[沧桑]", R.drawable.emoji_weathered);
        emojiResources.put("[痛苦]", R.drawable.emoji_pain);
        emojiResources.put("[发困]", R.drawable.emoji_sleepy);
        emojiResources.put("[打call]", R.drawable.emoji_call);
        emojiResources.put("[礼物]", R.drawable.emoji_gift);
        emojiResources.put("[鲜花]", R.drawable.emoji_flower);
        emojiResources.put("[火]", R.drawable.emoji_fire);
        emojiResources.put("[扔鞋]", R.drawable.emoji_shoe);
        emojiResources.put("[地雷]", R.drawable.emoji_mine);
        emojiResources.put("[沙发]", R.drawable.emoji_sofa);
    }

    public static int getEmojiResId(int type, String text) {
        Integer integer;
        // Only type 1 consults the table; any other type yields -1 without a lookup.
        if (type != 1) {
            integer = null;
        } else {
            integer = emojiResources.get(text);
        }
        // A code missing from the table also yields -1, which buildEmojiText skips through its
        // resId > 0 check.
        return integer == null ? -1 : integer;
    }

    public static LinkedHashMap<String, Integer> getEmojiMap(int type) {
        return type != 1 ? fallbackEmojiMap : emojiResources;
    }

    public static SpannableString buildEmojiText(TextView textView, String text) {
        SpannableString spannedText = new SpannableString(text);
        Resources res = textView.getContext().getResources();
        // A code is "[" followed by one or more characters in the range 一 to 龥 or word characters,
        // then "]". So "[打call]" matches while "[]" and "[a b]" do not. A match that is not in the
        // table is left as plain text.
        Pattern pattern = Pattern.compile("\\[([一-龥\\w])+\\]");
        Matcher matcher = pattern.matcher(spannedText);
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            int resId = getEmojiResId(1, key);
            if (resId > 0) {
                // The image is made square at the text size in pixels, truncated to int: a 42.5px
                // font gives a 42x42 bitmap, so the emoji matches the glyph height.
                int scale = (int) textView.getTextSize();
                Bitmap image = BitmapFactory.decodeResource(res, resId);
                if (image != null) {
                    Bitmap resizedImage = Bitmap.createScaledBitmap(image, scale, scale, true);
                    ImageSpan span = new ImageSpan(textView.getContext(), resizedImage);
                    // The span covers exactly the matched code. In "好[顶]" the match starts at 1
                    // with length 3, so the image is drawn over characters 1 to 4 while the
                    // underlying text stays unchanged.
                    spannedText.setSpan(span, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannedText;
    }
}
