package com.nd.android.pandareader.zone;

import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.baidu.shucheng.util.ThreadUtils;

/**
 * Sets a detail page text (the server's text may carry simple HTML) on its view, parsed off the
 * main thread; a title is set in bold.
 */
class TitleLoadTask {

    private final PyhDetailActivity activity;
    private final String text;
    private final TextView view;
    private final boolean bold;

    TitleLoadTask(PyhDetailActivity activity, String text, TextView view, boolean bold) {
        this.activity = activity;
        this.text = text;
        this.view = view;
        this.bold = bold;
    }

    void execute() {
        ThreadUtils.execute(() -> {
            final CharSequence shown = Html.fromHtml(text);
            activity.runOnUiThread(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                view.setText(shown);
                view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                view.setVisibility(android.view.View.VISIBLE);
            });
        });
    }
}
