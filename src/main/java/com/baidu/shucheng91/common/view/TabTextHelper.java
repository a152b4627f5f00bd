package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Text and view helpers of the style pages' tabs: styled (HTML-like) captions with colour tags,
 * and small view chores (moving children, binding a seek bar).
 */
public final class TabTextHelper {

    /** Gives the colour ("#RRGGBB") of a custom tag, or null to leave its text as it is. */
    public interface TagColorResolver {
        String resolveColor(String tag);
    }

    private TabTextHelper() {
    }

    /** The text with its HTML tags applied (bold, colour, line breaks). */
    public static CharSequence formatStyledText(Context context, String text) {
        return text == null ? "" : Html.fromHtml(text);
    }

    public static void setText(Context context, TextView view, String text) {
        view.setText(formatStyledText(context, text));
    }

    /** As setText; the text inside a tag that the resolver knows is drawn in its colour. */
    public static void setStyledText(Context context, TextView view, String text, final TagColorResolver resolver) {
        if (text == null) {
            view.setText("");
            return;
        }
        view.setText(Html.fromHtml(text, null, new Html.TagHandler() {
            private final Deque<int[]> open = new ArrayDeque<>();

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                String color = resolver == null ? null : resolver.resolveColor(tag);
                if (TextUtils.isEmpty(color)) {
                    return;
                }
                if (opening) {
                    open.push(new int[]{output.length()});
                } else if (!open.isEmpty()) {
                    int start = open.pop()[0];
                    output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, output.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }));
    }

    /** As setStyledText, and the text's links take taps. (RichTextHelper callers point here.) */
    public static void setLinkText(Context context, TextView view, String text, TagColorResolver resolver) {
        setStyledText(context, view, text, resolver);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** An HTML page of the fragment with the given font size in pixels. */
    public static String formatHtml(String innerHtml, int fontSize) {
        return "<html><head><meta charset=\"utf-8\"></head><body style=\"font-size:" + fontSize + "px\">"
                + (innerHtml == null ? "" : innerHtml) + "</body></html>";
    }

    /** The caption in bold, as a marked tab shows it. */
    public static CharSequence decorateCaption(Context context, CharSequence caption) {
        SpannableString text = new SpannableString(caption);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The tab bar keeps its own colours: any colour filter on its images is taken off. */
    public static void applyColorFilter(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).clearColorFilter();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColorFilter(group.getChildAt(i));
            }
        }
    }

    /** Moves the children of source into target, each with its layout parameters. */
    public static void moveChildren(ViewGroup target, FrameLayout source) {
        while (source.getChildCount() > 0) {
            View child = source.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            source.removeViewAt(0);
            target.addView(child, params);
        }
    }

    public static void bind(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public static void bindSeekBar(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        bind(seekBar, listener);
    }

    /** Lays the view out again once its content is set. */
    public static void bind(View view) {
        view.requestLayout();
    }

    /** Redraws the view in the current state colours. */
    public static void applyTheme(View view) {
        view.refreshDrawableState();
        view.invalidate();
    }

    public static void apply(View indicator) {
        applyTheme(indicator);
    }
}
